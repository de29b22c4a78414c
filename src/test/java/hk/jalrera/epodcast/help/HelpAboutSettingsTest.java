/*
 * Opens the help, about and settings screens as real activities through open and checks their
 * views and the intents their buttons start. Help mails feedback through a chooser carrying app
 * and device details. Help and about both return home on back and on their left button. About
 * opens its link rows, the store and the remote config banner. Settings writes the theme and font
 * size through Utils, and screens opened later read them. The fixture method runs before and after
 * each test, because the theme tests change AppCompat's night mode.
 */
package hk.jalrera.epodcast.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.options.AboutUsActivity;
import hk.jalrera.epodcast.options.SettingActivity;
import hk.jalrera.epodcast.series.SeriesActivity;
import hk.jalrera.epodcast.utils.RemoteConfigClass;
import hk.jalrera.epodcast.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help, about and settings, each opened as home's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutSettingsTest {

    /**
     * Used both to build launch intents and to read strings and stored settings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> screen) {
        // Each screen is started with an explicit intent for its own class and taken through
        // setup, as a launch from the menu would do.
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /**
     * AppCompat keeps every live activity in a static set and recreates them all when the night
     * mode changes; the set outlives each test's application, so only this test's screens stay in it.
     */
    @Before
    @After
    public void forgetOtherScreensAndResetNightMode() throws Exception {
        // The field is reached by reflection; if it is absent, getDeclaredField throws
        // NoSuchFieldException and every test here fails in this method.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Each test starts, and leaves, the default night mode at following the system, so no
        // theme choice leaks between tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void helpShowsItsTextAndFeedbackMailsTheDiagnostics() {
        HelpActivity help = open(HelpActivity.class);
        assertEquals(app.getString(R.string.HELP_TITLE), ((TextView) help.findViewById(R.id.screenName)).getText().toString());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText searches every view in the window for the body text, ignoring case;
        // exactly one match means the help text appears once.
        help.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.help_body_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        help.findViewById(R.id.feedback_support).performClick();
        // The feedback button wraps an ACTION_SEND mail in a chooser, so the mail intent is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@podcast-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each detail line is checked as a substring, and the body is passed as the failure
        // message so a miss prints the whole text.
        assertTrue(body, body.contains("App version: " + app.getString(R.string.version)));
        assertTrue(body, body.contains("Device model: " + Build.MANUFACTURER + " " + Build.MODEL));
        assertTrue(body, body.contains("OS version: " + Build.VERSION.RELEASE));
        assertTrue(body, body.contains("Patch version: " + DatabaseHelper.getDataBaseVersion()));
    }

    @Test
    public void backAndTheHomeButtonOfHelpAndAboutReturnHome() {
        // Both screens are tried with both exits, four runs in all; each run opens a new activity
        // because the previous one finishes.
        for (Class<? extends Activity> screen : new Class[]{HelpActivity.class, AboutUsActivity.class}) {
            for (boolean button : new boolean[]{false, true}) {
                Activity activity = open(screen);
                if (button) activity.findViewById(R.id.leftbutton).performClick();
                else activity.onBackPressed();
                Intent home = shadowOf(activity).getNextStartedActivity();
                // Home is reached by an implicit intent with the HOME action, which the package
                // manager must resolve to SeriesActivity.
                assertEquals("hk.jalrera.epodcast.HOME", home.getAction());
                assertEquals(SeriesActivity.class.getName(),
                        app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void aboutShowsTheVersionAndEachLinkOpensItsPageAndRateOpensTheStore() {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("Version " + app.getString(R.string.version), ((TextView) about.findViewById(R.id.abtversion)).getText().toString());
        Set<String> pages = new HashSet<>();
        // Each of the six rows must start ACTION_VIEW on a web address; the set must end with 6
        // entries, so no two rows share a page.
        for (int row : new int[]{R.id.abtLegRow, R.id.abtLegRowUS, R.id.abtJohnnyRow, R.id.abtLeVideos, R.id.abtbcgp, R.id.learnSoundsRight}) {
            about.findViewById(row).performClick();
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString(), page.getDataString().startsWith("http"));
            pages.add(page.getDataString());
        }
        assertEquals(6, pages.size());

        about.findViewById(R.id.about_rate).performClick();
        // Rate opens the store through the market scheme for the app's own package.
        assertEquals("market://details?id=hk.jalrera.epodcast", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBannerShowsTheRemoteConfigImageAndOpensItsLink() {
        AboutUsActivity about = open(AboutUsActivity.class);
        View banner = about.findViewById(R.id.iv_remoteImage);
        assertEquals(View.VISIBLE, banner.getVisibility());
        int width = about.getResources().getDisplayMetrics().widthPixels;
        // The banner's height is the screen width divided by 1.8, truncated: a 320 px wide screen
        // gives 177.
        assertEquals((int) (width / 1.8), banner.getLayoutParams().height);
        banner.performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link must equal RemoteConfigClass's redirect_url value; the value is checked as
        // non-empty so the equality proves something.
        String redirect = RemoteConfigClass.getInstance().getString("redirect_url");
        assertFalse(redirect.isEmpty());
        assertEquals(redirect, link.getDataString());
    }

    private static int night(Activity activity) {
        // Masks uiMode down to its night bits, giving UI_MODE_NIGHT_YES, NO or UNDEFINED.
        return activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void settingsSwitchesTheThemeAndItHoldsOnTheNextScreen() {
        SettingActivity settings = open(SettingActivity.class);
        // Clicking dark stores dark through Utils. The next screen opened reads that choice, so it
        // starts in night mode with dark checked.
        settings.findViewById(R.id.radioDark).performClick();
        assertEquals("dark", Utils.getSettingsThemeValue(app));
        SettingActivity next = open(SettingActivity.class);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(next));
        assertTrue(((RadioButton) next.findViewById(R.id.radioDark)).isChecked());

        next.findViewById(R.id.radioLight).performClick();
        assertEquals("light", Utils.getSettingsThemeValue(app));
        // A newly opened about screen shows that light applies across screens, not only to
        // settings.
        assertEquals(Configuration.UI_MODE_NIGHT_NO, night(open(AboutUsActivity.class)));

        next.findViewById(R.id.radioDefault).performClick();
        assertEquals("default", Utils.getSettingsThemeValue(app));
        // applyTheme reads the stored value, and for default it sets the default night mode to
        // follow the system.
        Utils.applyTheme(app);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theFontSizeBarChangesTheSampleAndTheTapescriptSize() {
        SettingActivity settings = open(SettingActivity.class);
        SeekBar bar = settings.findViewById(R.id.seekbar_fontSize);
        // The listener is called by hand around setProgress, in the order a drag produces: start
        // of touch, progress change from setProgress, then stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30);
        listener.onStopTrackingTouch(bar);
        // The sample size is compared in pixels, so 30 sp is converted with the screen's metrics.
        // The value must also be stored, and a newly opened settings screen must show it on the
        // bar.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, settings.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) settings.findViewById(R.id.tv_demoText)).getTextSize(), 0.01f);
        assertEquals(30, new Utils(app).getAudioScriptFontSize());
        assertEquals(30, ((SeekBar) open(SettingActivity.class).findViewById(R.id.seekbar_fontSize)).getProgress());
    }

    @Test
    public void aTouchOfTheFontSizeThumbWithoutAMoveKeepsTheSize() {
        // Storing 24 before the screen opens puts the bar there; a start and stop with no progress
        // change must keep 24 rather than reset it.
        new Utils(app).setAudioScriptFontSize(24);
        SettingActivity settings = open(SettingActivity.class);
        SeekBar bar = settings.findViewById(R.id.seekbar_fontSize);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onStopTrackingTouch(bar);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, settings.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) settings.findViewById(R.id.tv_demoText)).getTextSize(), 0.01f);
        assertEquals(24, new Utils(app).getAudioScriptFontSize());
    }

    @Test
    public void theDefaultThemeFollowsTheSystemAgainAfterDark() {
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.radioDark).performClick();
        // Going from dark straight to default must undo dark's night mode, not just store the word
        // default.
        settings.findViewById(R.id.radioDefault).performClick();
        assertEquals("default", Utils.getSettingsThemeValue(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }
}
