/*
 * Keeps the settings row of the database. getCurrentLanguage reads the language of row 1, while
 * updateCurrentLanguage writes under whatever id the Settings carries, so callers must pass id 1
 * for the reader to see the value. Both methods open and close their own connection.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.model.databse.Settings;

/**
 * Reads and writes the settings table, whose row with id 1 holds the current language.
 */
public class SettingsDao {

    public static final String TABLE_NAME = "settings";
    public static final String KEY_ID = "id";
    public static final String KEY_CURRENT_LANGUAGE = "currentLanguage";

    public static final String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ID + " INTEGER primary key,"
            + KEY_CURRENT_LANGUAGE + " TEXT)";

    /**
     * The only row id that getCurrentLanguage reads.
     */
    private static final int CURRENT_SETTINGS_ID = 1;

    private Context _context = null;

    public SettingsDao(Context context) {
        _context = context;
    }

    /**
     * The language of row 1, or null before one was stored.
     */
    public String getCurrentLanguage() {
        SQLiteDatabase db = new DatabaseHelper(_context).getReadableDatabase();
        Cursor cursor = null;
        try {
            // The id is bound as the text "1". SQLite applies the INTEGER key's affinity to that
            // argument, so it compares equal to the stored number 1.
            cursor = db.query(TABLE_NAME, new String[]{KEY_CURRENT_LANGUAGE}, KEY_ID + "=?",
                    new String[]{String.valueOf(CURRENT_SETTINGS_ID)}, null, null, null);
            // moveToFirst is false on an empty result, which gives null; a stored NULL language
            // also comes back as null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
    }

    /**
     * Writes the settings row with the id of the given settings, adding it if it isn't stored yet.
     */
    public void updateCurrentLanguage(Settings settings) throws Exception {
        SQLiteDatabase db = new DatabaseHelper(_context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, settings.getId());
            values.put(KEY_CURRENT_LANGUAGE, settings.getCurrentLanguage());
            // replaceOrThrow runs INSERT OR REPLACE: an existing row with the same id is removed
            // and the new one inserted, so the language is always overwritten. A failure raises
            // SQLException instead of returning -1.
            db.replaceOrThrow(TABLE_NAME, null, values);
        } finally {
            db.close();
        }
    }
}
