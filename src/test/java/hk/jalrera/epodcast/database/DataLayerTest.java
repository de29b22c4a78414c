/*
 * Exercises the database layer with fixture JSON from the test resources. storeCatalogue parses
 * catalogue.json into series and writes each series' episodes and then the series through the
 * DAOs. Each test then reads the data back through SeriesDao, EpisodeDao, RecentlyPlayedDao or raw
 * queries on DatabaseHelper. Every test calls storeCatalogue itself before reading anything.
 * Episode content from datalocalised.json fills the transcript, question and glossary tables. The
 * helpers rows, time and ids turn results into row counts, formatted play times and ordered id
 * lists for the assertions.
 */
package hk.jalrera.epodcast.database;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.preference.PreferenceManager;

import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.GlossaryDao;
import hk.jalrera.epodcast.database.dao.QuestionsDao;
import hk.jalrera.epodcast.database.dao.RecentlyPlayedDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.TapeScriptDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.utils.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer as the launcher, the downloader and the search screen use it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Passed to every DAO, to DatabaseHelper and to JsonParser in a test, so they all work on the
     * same application's database.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void catalogueIsStoredAndReadBack() throws Exception {
        // Storing twice checks that a repeated insert leaves two series and two S1 episodes rather
        // than duplicates, which the size and id assertions below rely on.
        storeCatalogue();
        storeCatalogue(); // the next launch refreshes the stored rows

        SeriesDao seriesDao = new SeriesDao(ctx);
        // getSeriesList returns each series with its episode list attached; in the fixture S1
        // comes first with episodes S1_01 and S1_02, and each episode carries the series icon.
        ArrayList<Series> list = seriesDao.getSeriesList();
        assertEquals(2, list.size());
        assertEquals("S1", list.get(0).getSeriesId());
        assertEquals(Arrays.asList("S1_01", "S1_02"), ids(list.get(0).getSeriesEpisodeList()));
        assertEquals("s1.png", list.get(0).getSeriesEpisodeList().get(0).getSeriesIcon());
        assertEquals(2, new SeriesDao().getSeriesList().size()); // Utils' no-context form

        // A known id gives the full series with cost and episode count as strings; an unknown id
        // gives null rather than throwing.
        Series kitchen = seriesDao.getSeriesById("S2");
        assertEquals("1.99", kitchen.getSeriesCost());
        assertEquals("1", kitchen.getSeriesNumberOfepisode());
        assertNull(seriesDao.getSeriesById("S9"));
        // The stored title is a JSON object keyed by language, so it is parsed before reading one
        // entry.
        assertEquals("Puerto", new JSONObject(seriesDao.getSeriesTitle("S1")).getString("spanish"));
        // numberOfEpisodes counts stored episode rows: 2 for S1 and 0 for an id that has none.
        assertEquals(2, seriesDao.numberOfEpisodes("S1"));
        assertEquals(0, seriesDao.numberOfEpisodes("S9"));
    }

    /** Screens hand a stored series on as the "searchResult" extra. */
    @Test
    public void storedSeriesTravelsInAParcel() throws Exception {
        storeCatalogue();
        Series series = new SeriesDao(ctx).getSeriesList().get(0);
        // The series is written into a Parcel and read back to check that its fields, float
        // version and nested episodes survive; setDataPosition(0) rewinds before reading, and
        // recycle returns the parcel to the pool.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(series, 0);
        parcel.setDataPosition(0);
        Series copy = parcel.readParcelable(Series.class.getClassLoader());
        parcel.recycle();
        assertEquals(series.getSeriesTitle(), copy.getSeriesTitle());
        // A delta of 0 demands that the version float come back exactly.
        assertEquals(1.0f, copy.getSeriesVersion(), 0);
        assertEquals("2", copy.getSeriesNumberOfepisode());
        assertEquals(Arrays.asList("S1_01", "S1_02"), ids(copy.getSeriesEpisodeList()));
        assertEquals("s1.png", copy.getSeriesEpisodeList().get(1).getSeriesIcon());
    }

    @Test
    public void episodeListsFollowTheCatalogue() throws Exception {
        storeCatalogue();
        EpisodeDao episodeDao = new EpisodeDao(ctx);
        assertEquals(Arrays.asList("S2_01"), ids(episodeDao.getEpisodeListBySeriesId("S2")));
        // S2_01 has no upload time, so it isn't among the latest
        assertEquals(Arrays.asList("S1_02", "S1_01"), ids(episodeDao.getLatestEpisodeList(null)));

        // After S2_01 is marked favourite it is the only favourite, and the returned episode
        // carries its series' title JSON.
        episodeDao.updateIsFavourite("S2_01", true);
        ArrayList<Episode> favourites = episodeDao.getEpisodeListByFav(null);
        assertEquals(Arrays.asList("S2_01"), ids(favourites));
        assertEquals("Daidokoro", new JSONObject(favourites.get(0).getSeriesTitle()).getString("japanese"));

        // addKeywordsOfTheEpisode takes an Activity, so a minimal one is built. Afterwards S1_01
        // is in the recently played list and its keywords are saved under playedKeywords in the
        // default shared preferences.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        episodeDao.addKeywordsOfTheEpisode("S1_01", activity);
        assertEquals(Arrays.asList("S1_01"), ids(episodeDao.getRecentlyPlayedList(null)));
        String played = PreferenceManager.getDefaultSharedPreferences(activity).getString("playedKeywords", "");
        assertTrue(played.contains("boats") && played.contains("harbour"));
        // The recommendations leave out the episode just played: of the three stored episodes, the
        // other two come back, and S2_01 among them has the keywords string food.
        ArrayList<Episode> recommended = episodeDao.getRecommendedEpisodeList();
        List<String> recommendedIds = ids(recommended);
        assertEquals(2, recommendedIds.size());
        assertFalse(recommendedIds.contains("S1_01"));
        assertEquals("food", recommended.get(recommendedIds.indexOf("S2_01")).getKeywords());

        // Later episodes add their keywords to those stored, each one once.
        episodeDao.addKeywordsOfTheEpisode("S2_01", activity);
        episodeDao.addKeywordsOfTheEpisode("S1_01", activity);
        // The saved keywords are one comma-joined string. After S1_01 (boats, harbour), S2_01
        // (food) and S1_01 again, splitting gives 3 words, so repeats are not appended.
        List<String> words = Arrays.asList(PreferenceManager.getDefaultSharedPreferences(activity).getString("playedKeywords", "").split(","));
        assertEquals(3, words.size());
        assertTrue(words.containsAll(Arrays.asList("boats", "harbour", "food")));
    }

    @Test
    public void episodeContentFillsItsTables() throws Exception {
        storeCatalogue();
        // Parsing the same content twice must replace rows, not add to them: each of the three
        // tables ends with 2 rows for S1_01.
        JsonParser.parseEpisodeAndQuestion(read("datalocalised.json"), ctx, new Episode());
        JsonParser.parseEpisodeAndQuestion(read("datalocalised.json"), ctx, new Episode()); // downloaded again

        assertEquals(2, rows(TapeScriptDao.TABLE_NAME, "S1_01"));
        assertEquals(2, rows(QuestionsDao.TABLE_NAME, "S1_01"));
        assertEquals(2, rows(GlossaryDao.TABLE_NAME, "S1_01"));
        // The question row with id S1_010 holds the four-letter text null in modelparagraph, not
        // an SQL NULL, since stringForQuery must return the string "null".
        SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
        assertEquals("null", DatabaseUtils.stringForQuery(db,
                "select modelparagraph from questions where id = ?", new String[]{"S1_010"}));
        // Closed here because each rows call and each later query opens its own database from a
        // new DatabaseHelper.
        db.close();
        EpisodeDao episodeDao = new EpisodeDao(ctx);
        // Parsing also writes the episode's media name and description into the episode table.
        assertEquals("S1_01.mp3", episodeDao.getMediaName("S1_01"));
        assertEquals("Boats in the morning.", episodeDao.getEpisodeListBySeriesId("S1").get(0).getEpisodeDescription());
    }

    @Test
    public void contentWithoutARequiredKeyIsRefused() throws Exception {
        storeCatalogue();
        // Dropping the rubric entry leaves a required key missing. The parse must throw
        // JSONException, leave no transcript or question rows, and leave the media name unset,
        // which getMediaName reports as the text null.
        String json = read("datalocalised.json").replace("\"rubric\": \"Write.\",", "");
        assertThrows(JSONException.class, () -> JsonParser.parseEpisodeAndQuestion(json, ctx, new Episode()));
        assertEquals(0, rows(TapeScriptDao.TABLE_NAME, "S1_01") + rows(QuestionsDao.TABLE_NAME, "S1_01"));
        assertEquals("null", new EpisodeDao(ctx).getMediaName("S1_01"));
    }

    @Test
    public void recentlyPlayedTimeShowsInTheList() throws Exception {
        storeCatalogue();
        RecentlyPlayedDao recentlyPlayedDao = new RecentlyPlayedDao(ctx);
        // Two plays are recorded, and the S2_01 play is a day later. The list comes back newest
        // first, and passing 1 leaves only the newest play.
        recentlyPlayedDao.setRecentlyPlayedTime("S1_02", "S1", "", time(2026, 1, 5, 21));
        recentlyPlayedDao.setRecentlyPlayedTime("S2_01", "S2", "", time(2026, 1, 6, 8));
        EpisodeDao episodeDao = new EpisodeDao(ctx);
        assertEquals(Arrays.asList("S2_01", "S1_02"), ids(episodeDao.getRecentlyPlayedList(null)));
        assertEquals(Arrays.asList("S2_01"), ids(episodeDao.getRecentlyPlayedList("1")));
    }

    /** Stores the catalogue as the launcher does: each series' episodes, then the series. */
    private void storeCatalogue() throws Exception {
        // Keeps the launcher's order for every parsed series: its episodes are stored first, then
        // the series itself.
        for (Series series : JsonParser.parseSearchResult(read("catalogue.json"), ctx)) {
            new EpisodeDao(ctx).insertEpisodeData(series);
            new SeriesDao(ctx).insertSeriesData(series);
        }
    }

    private String read(String name) throws Exception {
        // Fixtures are read from /data/ on the test classpath and decoded as UTF-8. A missing file
        // makes getResourceAsStream return null, so readAllBytes throws.
        try (InputStream in = getClass().getResourceAsStream("/data/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private long rows(String table, String episodeId) {
        SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
        try {
            // Counts the rows whose eid equals the episode id, and the finally block closes the
            // database even when the query throws.
            return DatabaseUtils.queryNumEntries(db, table, "eid = ?", new String[]{episodeId});
        } finally {
            db.close();
        }
    }

    /** A time in the form Utils.setRecentlyPlayedTime passes it. */
    private static String time(int year, int month, int day, int hour) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. Minutes are set to 0 while seconds keep
        // the current time's; hour 21 is written as 09:00 PM by the hh and aaa fields.
        calendar.set(year, month - 1, day, hour, 0);
        return new SimpleDateFormat("MMM d yyyy,hh:mm aaa", Locale.ENGLISH).format(calendar.getTime());
    }

    private static List<String> ids(List<Episode> episodes) {
        // Keeps the list's order, so comparing id lists also checks the order the DAO returned.
        List<String> ids = new ArrayList<>();
        for (Episode episode : episodes) {
            ids.add(episode.getEpisodeId());
        }
        return ids;
    }
}
