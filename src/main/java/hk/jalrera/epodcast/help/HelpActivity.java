/*
 * Shows the help screen: static help images, a Home button and a feedback button that opens an
 * email chooser with a prefilled device report. On creation it maps the device language to one of
 * three app locales, with English as the default, and writes that locale to settings when it
 * differs from the stored one. The entry animation depends on the "FromScreen" intent extra.
 * Resume and pause set and clear the shared foreground flag, and start and stop open and close a
 * Flurry session.
 */
package hk.jalrera.epodcast.help;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.flurry.android.FlurryAgent;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.database.dao.SettingsDao;
import hk.jalrera.epodcast.model.databse.Settings;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.Utils;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity {
    private static final String TAG = HelpActivity.class.getSimpleName();
    /**
     * App locale name chosen in onCreate; the local variable of the same name there holds the raw
     * ISO 639-2 code.
     */
    String locale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();

        // Passing true keeps the layout inside the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);

        this.setContentView(R.layout.help);
        FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_help_screen");
        // Maps "eng", "spa" and "jpn" to app locale names; any other code, for example "fra",
        // keeps the default "english".
        String locale = java.util.Locale.getDefault().getISO3Language();
        this.locale="english";
        if (locale.equalsIgnoreCase("eng")) {
            this.locale="english";
        }else if (locale.equalsIgnoreCase("spa")) {
            this.locale="spanish";
        } else if (locale.equalsIgnoreCase("jpn")) {
            this.locale="japanese";
        }


        // Updates the settings row with id 1 only when the stored language differs; if the update
        // fails, the error is printed and the screen still opens.
        SettingsDao settingsDao=new SettingsDao(this);
        String prefLang= settingsDao.getCurrentLanguage();
        if(!this.locale.equalsIgnoreCase(prefLang)){
            Settings settings=new Settings();
            settings.setId(1);
            settings.setCurrentLanguage(this.locale);
            try {
                settingsDao.updateCurrentLanguage(settings);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Intent it=this.getIntent();
        // A missing extra makes getStringExtra return null, so equalsIgnoreCase throws and the
        // catch applies the push-up animation. "HelpContent" slides in from the right, and any
        // other value keeps the default transition.
        try {
            String fromScreen=it.getStringExtra("FromScreen");
            if(fromScreen.equalsIgnoreCase("HelpContent"))
                overridePendingTransition(R.anim.slide_right, R.anim.push_right_out);
        }catch (Exception e){
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }

        // Sets the images in code rather than leaving them to the layout.
        ImageView glosaryView = (ImageView) this.findViewById(R.id.glosary_help);
        ImageView audioscriptView=(ImageView) this.findViewById(R.id.tapescript_help);

        ImageView excerciseView=(ImageView)this.findViewById(R.id.activity_help);
        ImageView copyScriptView=(ImageView)this.findViewById(R.id.iv_copyAudioscript);
        ImageView editHelpView=(ImageView)this.findViewById(R.id.edit_help);
        glosaryView.setImageResource(R.drawable.glossary);
        audioscriptView.setImageResource(R.drawable.audio_script);
        excerciseView.setImageResource(R.drawable.excercise_help);
        editHelpView.setImageResource(R.drawable.edit_help);
        copyScriptView.setImageResource(R.drawable.copy_script);

        Button backButton = (Button) this.findViewById(R.id.leftbutton);
        backButton.setText(this.getResources().getString(R.string.home));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.navigate(HelpActivity.this, "hk.jalrera.epodcast.HOME", "Help");

            }
        });
        TextView screenName = (TextView) this.findViewById(R.id.screenName);
        screenName.setText(this.getResources().getString(R.string.HELP_TITLE));

        // Opens the email chooser and records a screen event for feedback.
        Button feedbackandsupport = (Button) this.findViewById(R.id.feedback_support);
        feedbackandsupport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendEmail();
                GTMUtility.pushOpenScreenEvent(HelpActivity.this, "FeedBack & Support");
            }
        });
    }

    /**
     * ACTION_SEND with type message/rfc822 limits the chooser to apps that handle mail, prefilled
     * with the subject, recipient and device report.
     */
    private void sendEmail() {

        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
        String[] recipients = {"feedback@podcast-app.example"};
        Email.putExtra(Intent.EXTRA_EMAIL, recipients);
        Email.putExtra(Intent.EXTRA_TEXT, getEmailText());
        Email.setType("message/rfc822");
        startActivity(Intent.createChooser(Email, ""));

    }

    private String getEmailText() {
        // Leaves blank lines for the user's text, then appends the app version, device maker and
        // model, OS release, database version and display name of the default locale.
        String body = "My feedback: \n\n\n\n" + "App version: " + getResources().getString(R.string.version);
        body = body + "\nDevice model: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        body = body + "\nOS version: " + android.os.Build.VERSION.RELEASE;
        body = body + "\nPatch version: " + DatabaseHelper.getDataBaseVersion();
        body = body + "\nDevice language: " + java.util.Locale.getDefault().getDisplayName();
        return body;
    }

    /**
     * Back goes to the home screen through Utils.navigate instead of finishing the activity by
     * default.
     */
    @Override
    public void onBackPressed() {
        Utils.navigate(HelpActivity.this, "hk.jalrera.epodcast.HOME", "Help");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the Flurry session that onStop ends with onEndSession.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static flag shared across the app; it is true only between onResume and onPause of
        // this screen.
        Constants.isAppInforeground = true;
        GTMUtility.pushOpenScreenEvent(this, "Help");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constants.isAppInforeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
