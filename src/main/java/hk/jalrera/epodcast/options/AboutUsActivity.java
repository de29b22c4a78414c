/*
 * Shows the About screen: a custom header with a back button, the version text, an HTML body with
 * clickable links, a rate button, rows that open store pages and websites, and a banner image
 * whose source and click target come from remote config. onCreate builds the layout, logs whether
 * the app is already rated, syncs the stored language with the device language and sends every
 * registered row to onClick. onClick dispatches on the view id to open an external link and log
 * analytics events. Lifecycle callbacks set the shared Constants.isAppInforeground flag on resume
 * and clear it on pause, and they open a Flurry session in onStart that onStop closes.
 */
package hk.jalrera.epodcast.options;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.SettingsDao;
import hk.jalrera.epodcast.model.databse.Settings;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.NetworkUtil;
import hk.jalrera.epodcast.utils.RemoteConfigClass;
import hk.jalrera.epodcast.utils.Utils;

import java.util.Locale;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = AboutUsActivity.class.getSimpleName();
    /**
     * Language name picked in onCreate from the device language: "english", "spanish" or
     * "japanese", with "english" as the fallback.
     */
    String locale = null;
    /**
     * Static, so it is shared by all instances; onCreate sets it before logFirebaseRateApppEvent
     * reads it.
     */
    private static boolean isAppRated ;
    private LinearLayout ll_remoteLayout;
    private ImageView iv_remoteImage;
    private TextView tv_remoteTitle;
    private TextView tv_remoteBtnText;

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        finish();
        Utils.navigate(this, "hk.jalrera.epodcast.HOME", "AboutUs");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Opens a Flurry session that onStop closes, so events logged in onResume fall inside a
        // session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared foreground flag that onResume sets, so it stays false while this
        // screen is paused.
        Constants.isAppInforeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.isAppInforeground = true;
        // Runs on every resume, so coming back from an external link logs the screen view again.
        GTMUtility.pushOpenScreenEvent(this, "About Us");
        FlurryAgent.logEvent("Load About Page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // custom transition effect
        this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        // The default action bar is hidden because the layout supplies its own header, with a back
        // button and the screen name.
        getSupportActionBar().hide();

        // With true, the content is laid out inside the system bars instead of drawing behind
        // them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        this.setContentView(R.layout.about_us);

        // Fires the in-app messaging trigger for this screen, so campaigns tied to that event can
        // show here.
        FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_aboutus_screen");

        Log.i(TAG, "onCreate()");

        // Must run before logFirebaseRateApppEvent, which reports this value.
        isAppRated=Utils.isApplicationAlreadyRated(this);
        logFirebaseRateApppEvent();
        // Maps the device's three-letter language code to a name. For example, "spa" gives
        // "spanish", while any unlisted code such as "fra" stays "english".
        String lan = Locale.getDefault().getISO3Language();
        locale = "english";
        if (lan.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (lan.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (lan.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        }
        SettingsDao sdao = new SettingsDao(this);
        String currentLocale = sdao.getCurrentLanguage();
        // Writes to storage only when the stored language differs, always targeting settings row
        // id 1. A failed update is printed and ignored, so the screen still loads.
        if (!locale.equalsIgnoreCase(currentLocale)) {
            Settings setting = new Settings();
            setting.setId(1);
            setting.setCurrentLanguage(locale);
            try {
                sdao.updateCurrentLanguage(setting);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // add button listeners
        Button leftbutton = (Button) findViewById(R.id.leftbutton);
        leftbutton.setOnClickListener(this);
        ((TextView) (this.findViewById(R.id.screenName)))
                .setText(this.getResources().getString(R.string.ABOUT_US_TITLE));

        ((TableRow) this.findViewById(R.id.abtLegRow)).setOnClickListener(this);
        ((TableRow) this.findViewById(R.id.abtLegRowUS)).setOnClickListener(this);
        ((TableRow) this.findViewById(R.id.abtJohnnyRow)).setOnClickListener(this);
        ((TableRow) this.findViewById(R.id.abtLeVideos)).setOnClickListener(this);
        ((TableRow) this.findViewById(R.id.abtPodcastRow)).setOnClickListener(this);
        ((TableRow) this.findViewById(R.id.abtbcgp)).setOnClickListener(this);
        ((TableRow) this.findViewById(R.id.learnSoundsRight)).setOnClickListener(this);

        // show the app version
        ((TextView) this.findViewById(R.id.abtversion))
                .setText(this.getResources().getString(R.string.versionTitle)
                        + " " + getResources().getString(R.string.version));

        // The WebView gets a dark background but is then hidden; the body text is shown in the
        // TextView instead.
        WebView v = (WebView) this.findViewById(R.id.web_view);
        v.setBackgroundColor(Color.rgb(65, 65, 65));

        TextView textv = (TextView) findViewById(R.id.abt_body);
        // Html.fromHtml below turns the string's tags into spans, and LinkMovementMethod is what
        // makes those link spans respond to taps.
        v.setVisibility(View.GONE);

        // html tags to show hyperlinks
        textv.setText(Html.fromHtml(getResources().getString(
                R.string.ABOUT_US_TEXT)));

        // make hyperlinks clickable
        textv.setMovementMethod(LinkMovementMethod.getInstance());

        // redirect to the store page on app rating click
        Button btnAboutRate = (Button) findViewById(R.id.about_rate);
        btnAboutRate.setOnClickListener(this);

        // Runs last, after the content view is set, because it looks up the banner image in that
        // layout.
        setRemoteConfigParam();

    }

    /**
     * Sizes the banner to the full screen width, opens the remote redirect URL when the banner is
     * tapped, and loads the banner image only when a network is available.
     */
    private void setRemoteConfigParam() {

        DisplayMetrics mertrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mertrics);
        int width = mertrics.widthPixels;
        iv_remoteImage=findViewById(R.id.iv_remoteImage);
        // Height is the width divided by 1.8, truncated to an int. For example, 1080 px wide gives
        // 600 px high, and 720 gives 400.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams
                (width,(int) (width/1.8));
        iv_remoteImage.setLayoutParams(linearParams);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The redirect URL is read when the banner is tapped, not when the listener is set, so a
        // value activated later is picked up. The same URL is then logged as the ad event.
        iv_remoteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteConfigClass.getInstance().getString("redirect_url")));
                startActivity(browserIntent);
                sendFirebaseEventForAd(RemoteConfigClass.getInstance().getString("redirect_url"));
            }
        });
        // When online, the image first loads from the currently held config value. It then fetches
        // and activates new values and, on success, reloads from FirebaseRemoteConfig. A failed
        // fetch leaves the first image in place. When offline, the banner is hidden.
        if(NetworkUtil.isConnected(this)){
            iv_remoteImage.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(RemoteConfigClass.getInstance().getString("image_url"))
                    .into(iv_remoteImage);
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Log.d(TAG, "Config params updated: " + updated);
                                iv_remoteImage.setVisibility(View.VISIBLE);
                                Glide.with(AboutUsActivity.this)
                                        .load(mFirebaseRemoteConfig.getString("image_url"))
                                        .into(iv_remoteImage);
                            }
                        }
                    });
        }else {
            iv_remoteImage.setVisibility(View.GONE);
        }
    }

    private void logFirebaseRateApppEvent() {
        // Reports the rated state as an int under "value": 1 if rated, 0 if not.
        int ratedApp=isAppRated? 1:0;
        Bundle bundle = new Bundle();
        bundle.putInt("value",ratedApp);
        FirebaseAnalytics.getInstance(this).logEvent("rate_the_app", bundle);

    }

    /**
     * Picks the action by the tapped view's id. Most cases open an external address with
     * ACTION_VIEW and then log the click to Firebase, to the tag manager, or to both.
     */
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            // Opens this app's store listing, then logs the tap as a screen event, an outbound
            // event and a button click.
            case R.id.about_rate:
                openAppInPlayStore();
                logFirebaseEvent("rate the app");
                GTMUtility.pushOpenScreenEvent(this, "Rate the App");
                GTMUtility.aboutUsOutBoundEvent(this, "Rate the app",
                        "About Us");
                GTMUtility.aboutUsBtnClick(this, "about_rate", "About Us");
                break;
            // Goes to the same home destination as onBackPressed, but without calling finish.
            case R.id.leftbutton:
                Utils.navigate(this, "hk.jalrera.epodcast.HOME", "AboutUs");
                break;

            case R.id.abtLegRow:
                Log.d(TAG, "LEG link clicked");
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=bc.leg"));
                startActivity(i);
                logFirebaseEvent("learn english grammar app");
                GTMUtility.pushOpenScreenEvent(this, "About Us");
                GTMUtility.aboutUsOutBoundEvent(this,
                        "LearnEnglish Grammar (UK edition)", "About Us");
                break;
            case R.id.abtLegRowUS:
                Log.d(TAG, "LEG US link clicked");
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://ad.apps.fm/xlaZTAVayB69fnE4Bdo8g15KLoEjTszcQMJsV6-2VnHFDLXitVHB6BlL95nuoNYfbN-hzwdaouj3XVJyXIszWOT6nojgL98Vih02304KBLvwmGoCp43dyUyi8sCzsPeK"));
                startActivity(i);
                GTMUtility.aboutUsOutBoundEvent(this,
                        "LearnEnglish Grammar (US edition)", "About Us");
                break;
            case R.id.abtJohnnyRow:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ubl.spellmaster&hl=en"));
                startActivity(i);
                logFirebaseEvent("johnny grammar's word challenge app");
                GTMUtility.aboutUsOutBoundEvent(this,
                        "Johnny Grammar's Word Challenge", "About Us");
                break;
            case R.id.abtLeVideos:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bc.big"));
                startActivity(i);
                logFirebaseEvent("learn english videos app");
                GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Videos",
                        "About Us");
                break;
            case R.id.abtbcgp:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=British+Council"));
                startActivity(i);
                logFirebaseEvent("british council google play page");
                GTMUtility.aboutUsBtnClick(this, "about_moreapps", "About Us");
                break;
            case R.id.moreaboutenglish:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://bit.ly/1dc3KZ6"));
                startActivity(i);
                break;
            case R.id.moreongreatcampaign:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://bit.ly/1kH20H9"));
                startActivity(i);
                break;

            case R.id.bcwebsite:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.britishcouncil.org/?utm_source=mobile-app&utm_medium=LEEP-Android&utm_campaign=app-about-us-page"));
                startActivity(i);
                logFirebaseEvent("british council website");
                GTMUtility.aboutUsOutBoundEvent(this,
                        "Visit the British Council website", "About Us");
                GTMUtility.aboutUsBtnClick(this,
                        "about_aboutbritishcouncil", "About Us");
                break;
            case R.id.learnenglishonline:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://learnenglish.britishcouncil.org/?utm_source=app&utm_medium=about-us_screen&utm_campaign=LEPodcasts-Android-app-about-us-screen"));
                startActivity(i);
                logFirebaseEvent("learnenglish online");
                GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Online",
                        "About Us");
                GTMUtility.aboutUsBtnClick(this,
                        "about_learnenglishonline", "About Us");
                break;
            // Opens the social page through openFacebookIntent, which falls back to the web, and
            // logs the tap to Flurry, Firebase and the tag manager.
            case R.id.joinusonfacebook:
                this.openFacebookIntent(this);
                FlurryAgent.logEvent("Press FB button in About Us");
                logFirebaseEvent("join us on facebook");
                GTMUtility.aboutUsOutBoundEvent(this, "Join us on Facebook",
                        "About Us");
                GTMUtility.aboutUsBtnClick(this, "about_facebook", "About Us");
                break;

            case R.id.learnSoundsRight:
                Log.d(TAG, "Learn sounds right link");
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.britishcouncil.phonemicchart&referrer=utm_source%3Dmobile-app%26utm_medium%3DLEEP-Android%26utm_campaign%3Dapp-about-us-page%26anid%3Dadmob"));
                startActivity(i);
                GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Sounds Right", "About Us");
                break;
        }
    }

    // log Firebase analytics event for About Us Activity
    private void logFirebaseEvent(String buttonNameClicked) {
        // Every click logged here shares the "about_us" event name; the button is told apart only
        // by the "button_clicked" parameter.
        Bundle bundle = new Bundle();
        bundle.putString("button_clicked", buttonNameClicked);
        FirebaseAnalytics.getInstance(this).logEvent("about_us", bundle);
        Log.e("Firebase event", "about_us");
    }

    /**
     * Tries the native app's URI scheme first. Any exception from that start, for example
     * ActivityNotFoundException when no installed app handles the scheme, falls back to opening
     * the web page.
     */
    private void openFacebookIntent(Context context) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("fb://page/112763675418812"));
            startActivity(intent);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.facebook.com/LearnEnglish.BritishCouncil"));
            startActivity(intent);
        }

    }

    /**
     * Logs a banner tap under its own event name, with the tapped URL as the "ad_url" parameter.
     */
    private void sendFirebaseEventForAd(String adUrl){
        Bundle bundle = new Bundle();
        bundle.putString("ad_url", adUrl);
        FirebaseAnalytics.getInstance(this).logEvent("british_council_advertisment_clicked", bundle);
    }

    /**
     * Builds the store address from getPackageName, so it always points at this app's own listing.
     * If no app handles the market: scheme, it opens the same listing over http.
     */
    private void openAppInPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + this.getPackageName())));
        }
    }
}
