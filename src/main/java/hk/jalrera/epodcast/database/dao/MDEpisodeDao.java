/*
 * Reads and deletes one MD5 string per episode, in a two-column table whose episode id is the
 * primary key; each call opens its own database and closes it before returning.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.jalrera.epodcast.database.DatabaseHelper;

/**
 * The MD5 value of each episode's downloaded zip.
 */
public class MDEpisodeDao {

    public static final String TABLE_NAME = "mdepisode";
    public static final String KEY_EPISODE_ID = DatabaseHelper.KEY_EPISODE_ID;
    public static final String KEY_MD5 = "md5";

    /**
     * The primary key allows at most one hash per episode.
     */
    public static final String CREATE_MD_EPISODE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_EPISODE_ID + " TEXT primary key,"
            + KEY_MD5 + " TEXT)";

    private Context _context = null;

    public MDEpisodeDao(Context context) {
        _context = context;
    }

    public void deleteMD5Value(String episodeId) {
        DatabaseHelper.deleteEpisodeRows(_context, TABLE_NAME, episodeId);
    }

    /**
     * The stored value, or null when the episode has none.
     */
    public String getMDValue(String episodeId) {
        SQLiteDatabase db = new DatabaseHelper(_context).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{KEY_MD5}, KEY_EPISODE_ID + "=?",
                    new String[]{episodeId}, null, null, null);
            // moveToFirst is false when no row matches, which gives null; because of the primary
            // key there is never more than one row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor closes before the database, and both close even if the query throws.
            if (cursor != null)
                cursor.close();
            db.close();
        }
    }
}
