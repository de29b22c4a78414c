/*
 * Turns TapeScript lines into rows of the tapescript table and hands them to DatabaseHelper, which
 * does the replacing and deleting of an episode's rows. The table has no key, so an episode's
 * lines are tied together only by the episode-id column, whose name is shared with DatabaseHelper.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.ContentValues;
import android.content.Context;

import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.model.databse.TapeScript;

import java.util.ArrayList;

/**
 * Stores the transcript lines of downloaded episodes, one row per line.
 */
public class TapeScriptDao {

    public static final String TABLE_NAME = "tapescript";
    /**
     * Reuses DatabaseHelper's episode-id column name rather than defining one here.
     */
    public static final String KEY_EPISODE_ID = DatabaseHelper.KEY_EPISODE_ID;
    public static final String KEY_START_TIME = "starttime";
    public static final String KEY_END_TIME = "endtime";
    public static final String KEY_TRANSCRIPT = "transcript";
    public static final String KEY_GLOSSARY = "glossary";

    public static final String CREATE_TAPESCRIPT_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_EPISODE_ID + " TEXT,"
            + KEY_START_TIME + " INTEGER,"
            + KEY_END_TIME + " INTEGER,"
            + KEY_TRANSCRIPT + " TEXT,"
            + KEY_GLOSSARY + " TEXT)";

    private Context _context = null;

    public TapeScriptDao(Context context) {
        _context = context;
    }

    /**
     * Stores the lines in list order in place of the lines stored before for their episodes.
     */
    public void insertTapeScriptList(ArrayList<TapeScript> tapeScriptList) {
        // All ContentValues are built before DatabaseHelper is called, so a getter that throws
        // leaves the stored lines untouched. An empty list is passed on as an empty list.
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (TapeScript tapeScript : tapeScriptList) {
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_ID, tapeScript.getEpisodeId());
            values.put(KEY_START_TIME, tapeScript.getStartTime());
            values.put(KEY_END_TIME, tapeScript.getEndTime());
            values.put(KEY_TRANSCRIPT, tapeScript.getEpisodeTranscript());
            values.put(KEY_GLOSSARY, tapeScript.getGlossary());
            rows.add(values);
        }
        // Row order follows list order, which keeps the lines in the order they were given.
        DatabaseHelper.replaceEpisodeRows(_context, TABLE_NAME, rows);
    }

    public void deleteTapeScriptData(String episodeId) {
        DatabaseHelper.deleteEpisodeRows(_context, TABLE_NAME, episodeId);
    }
}
