/*
 * Maps Glossary objects to rows of a glossary table keyed by episode id and passes them to
 * DatabaseHelper, which replaces each episode's earlier rows in one transaction. Deletion by
 * episode goes through the same helper.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.ContentValues;
import android.content.Context;

import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.model.databse.Glossary;

import java.util.ArrayList;

/**
 * Stores the glossary words of downloaded episodes.
 */
public class GlossaryDao {

    public static final String TABLE_NAME = "glossary";
    public static final String KEY_ID = "id";
    public static final String KEY_EPISODE_ID = DatabaseHelper.KEY_EPISODE_ID;
    public static final String KEY_WORD = "word";
    public static final String KEY_DEF = "def";
    public static final String KEY_EXAMPLE = "example";

    /**
     * No column is a primary key, so repeated ids or words are stored as separate rows; the
     * per-episode delete in the replace stops an episode from piling up copies.
     */
    public static final String CREATE_GLOSSARY_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ID + " TEXT,"
            + KEY_EPISODE_ID + " TEXT,"
            + KEY_WORD + " TEXT,"
            + KEY_DEF + " TEXT,"
            + KEY_EXAMPLE + " TEXT)";

    /**
     * Passed to every DatabaseHelper call; a null context falls back to the one the helper last
     * stored.
     */
    private Context _context = null;

    public GlossaryDao(Context context) {
        _context = context;
    }

    /**
     * Stores the words in place of the words stored before for their episodes.
     */
    public void insertGlossaryList(ArrayList<Glossary> glossaryList) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Glossary glossary : glossaryList) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, glossary.getId());
            values.put(KEY_EPISODE_ID, glossary.getEpisodeId());
            values.put(KEY_WORD, glossary.getWord());
            values.put(KEY_DEF, glossary.getDef());
            values.put(KEY_EXAMPLE, glossary.getExample());
            rows.add(values);
        }
        // An empty list still opens the database but changes nothing.
        DatabaseHelper.replaceEpisodeRows(_context, TABLE_NAME, rows);
    }

    public void deleteGlossaryData(String episodeId) {
        // The deleted row count is discarded.
        DatabaseHelper.deleteEpisodeRows(_context, TABLE_NAME, episodeId);
    }
}
