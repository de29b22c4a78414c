/*
 * Robolectric tests of Utils: each one drives its static helpers, or one instance, against the
 * runner's Application. Results are then checked through the DAOs, AppCompatDelegate, the file
 * system, the preferences file or Utils' own getters. setUp saves the default locale and SDK_INT,
 * which some tests change. tearDown puts them back along with GlobalApplication.isToSetOldPath,
 * because all three are static and would otherwise carry into later tests. The series() helper
 * builds the Series values that the new-episode test stores and compares.
 */
package hk.jalrera.epodcast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.SettingsDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Path below a storage root, appended both to the public Downloads folder and to the app's
     * external files folder, so the two roots can be compared with the same suffix.
     */
    private static final String ASSETS = "/Android/data/hk.jalrera.epodcast/files/assets";
    private Application app;
    private Locale locale;
    private int sdk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        sdk = Build.VERSION.SDK_INT;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // SDK_INT is a final static field, so it is written through reflection both here and in
        // the path test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        GlobalApplication.isToSetOldPath = false;
    }

    @Test
    public void settingsRowTakesTheDeviceLanguage() {
        // The asserts expect each setDefaultSetting call to replace the stored language, not only
        // to fill an empty row: es_ES gives "spanish", then ja_JP gives "japanese".
        SettingsDao settings = new SettingsDao(app);
        Locale.setDefault(new Locale("es", "ES"));
        Utils.setDefaultSetting(app);
        assertEquals("spanish", settings.getCurrentLanguage());
        Locale.setDefault(Locale.JAPAN);
        Utils.setDefaultSetting(app);
        assertEquals("japanese", settings.getCurrentLanguage());
        // Languages without content fall back to English.
        Locale.setDefault(Locale.FRANCE);
        Utils.setDefaultSetting(app);
        assertEquals("english", settings.getCurrentLanguage());
    }

    @Test
    public void themeModeFollowsTheSettingsPreference() {
        // Before any theme value is stored, the mode is expected to follow the system; "dark" then
        // maps to MODE_NIGHT_YES and "light" to MODE_NIGHT_NO.
        Utils.applyTheme(app);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        Utils.setSettingsThemeValue(app, "dark");
        Utils.applyTheme(app);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Utils.setSettingsThemeValue(app, "light");
        Utils.applyTheme(app);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void episodesLiveUnderTheAppFolderOrTheOldDownloadsFolder() {
        File oldSeries = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + ASSETS, "S1");
        // mkdirs returns true only when it creates the folder, so this also shows the old folder
        // was not there before the test.
        assertTrue(oldSeries.mkdirs());
        // Android 11+: the app's own folder, to which episodes of the old folder are moved.
        GlobalApplication.isToSetOldPath = true;
        // One call both gives the root and moves the old folder's series into it: S1 is expected
        // under the new root and gone from Downloads.
        String root = Utils.getRootDirectoryPathFORJEllyBeanAbove().toString();
        assertEquals(app.getExternalFilesDir(null) + ASSETS, root);
        assertTrue(new File(root, "S1").isDirectory());
        assertFalse(oldSeries.exists());
        // Below Android 11, with episodes kept in the old folder: the Downloads folder.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        // With SDK_INT forced to Q (29) and the flag still set, the expected root is the Downloads
        // path again.
        assertEquals(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + ASSETS,
                Utils.getRootDirectoryPathFORJEllyBeanAbove().toString());
    }

    @Test
    public void newEpisodesAreTheCatalogueIdsMissingFromTheStoredSeries() throws Exception {
        // The series is written to both the series and episode tables, so S1 with E1 and E2 is the
        // stored state the later checks compare against.
        Series stored = series("S1", "E1", "E2");
        new SeriesDao(app).insertSeriesData(stored);
        new EpisodeDao(app).insertEpisodeData(stored);
        Utils utils = new Utils(app);
        utils.checkForNewEpisodes(series("S1", "E1", "E2"), app);
        // Identical ids give null, not an empty set.
        assertNull(utils.getNewEpisodesSet("S1"));
        utils.checkForNewEpisodes(series("S1", "E1", "E2", "E3", "E4"), app);
        assertEquals(new HashSet<>(Arrays.asList("E3", "E4")), utils.getNewEpisodesSet("S1"));
        // More new episodes are written to the preferences file too, so they last past a restart.
        utils.checkForNewEpisodes(series("S1", "E1", "E2", "E3", "E4", "E5"), app);
        // Reads the raw XML of the preferences file named after the package, so the check does not
        // go through Utils' own getter.
        File prefs = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + ".xml");
        assertTrue(new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains("E5"));
        // A series not stored yet has no new episodes.
        utils.checkForNewEpisodes(series("S2", "E5"), app);
        assertNull(utils.getNewEpisodesSet("S2"));
    }

    @Test
    public void ratingPromptIsAnsweredOncePerAppVersion() throws Exception {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.showRateDialog(activity, "{\"english\":\"Series\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click queued on the main looper before the rated answer is read.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(Utils.isApplicationAlreadyRated(activity));

        Utils.showRateDialog(activity, "{\"english\":\"Series\"}");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(Utils.isApplicationAlreadyRated(activity));

        // A new version asks again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        assertFalse(Utils.isApplicationAlreadyRated(activity));
    }

    /**
     * Builds a Series whose title is JSON keyed by language and whose episode count is the number
     * of ids as text; series("S1", "E1", "E2") gives count "2".
     */
    private static Series series(String id, String... episodeIds) {
        Series series = new Series();
        series.setSeriesId(id);
        series.setSeriesTitle("{\"english\":\"" + id + "\"}");
        ArrayList<Episode> episodes = new ArrayList<>();
        for (String episodeId : episodeIds) {
            Episode episode = new Episode();
            episode.setEpisodeId(episodeId);
            episode.setSeriesId(id);
            episodes.add(episode);
        }
        series.setSeriesEpisodeList(episodes);
        series.setSeriesNumberOfepisode(String.valueOf(episodeIds.length));
        return series;
    }
}
