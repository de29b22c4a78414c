/*
 * Creates and upgrades the app's SQLite schema from statements that the DAO classes publish. It
 * also offers two shared helpers for the per-episode tables, a transactional replace and a delete,
 * each of which opens a fresh helper and closes the database when done. The constructor stores the
 * application context in a static field, so helpers built later with a null context still reach
 * the same database.
 */
package hk.jalrera.epodcast.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.GlossaryDao;
import hk.jalrera.epodcast.database.dao.MDEpisodeDao;
import hk.jalrera.epodcast.database.dao.QuestionsDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.SettingsDao;
import hk.jalrera.epodcast.database.dao.TapeScriptDao;
import hk.jalrera.epodcast.database.dao.UserResponseDao;

import java.util.HashSet;
import java.util.List;

/**
 * Opens the app's database. Each DAO names its table and columns; this class creates them. A DAO
 * made without a context (SeriesDao(), EpisodeDao()) opens the database through the application
 * context kept from the last helper that was given one.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "epodcast.db";
    /**
     * Version 1 had the episode table without the six columns that EpisodeDao's ALTER statements
     * add; onUpgrade adds them in the order that the positional reads expect.
     */
    private static final int DATABASE_VERSION = 2;

    /** Column of the episode id in every table that holds an episode's downloaded data. */
    public static final String KEY_EPISODE_ID = "eid";

    /**
     * Static and application-scoped, so it outlives any activity; null until a helper is first
     * built with a context.
     */
    private static Context applicationContext;

    public DatabaseHelper(Context context) {
        super(keepContext(context), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs before super() uses the context. A null argument reuses the stored context, and if none
     * was ever stored the helper gets null.
     */
    private static Context keepContext(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
        return applicationContext;
    }

    public static int getDataBaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // On a fresh install only onCreate runs, never onUpgrade, so this statement must already
        // include the columns the upgrade adds.
        db.execSQL(EpisodeDao.CREATE_EPISODE_TABLE);
        db.execSQL(SeriesDao.CREATE_SERIES_TABLE);
        db.execSQL(SettingsDao.CREATE_SETTINGS_TABLE);
        db.execSQL(TapeScriptDao.CREATE_TAPESCRIPT_TABLE);
        db.execSQL(QuestionsDao.CREATE_QUESTIONS_TABLE);
        db.execSQL(GlossaryDao.CREATE_GLOSSARY_TABLE);
        db.execSQL(UserResponseDao.CREATE_USER_RESPONSE_TABLE);
        db.execSQL(MDEpisodeDao.CREATE_MD_EPISODE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database already at version 2 skips this block; each ALTER fails if its column already
        // exists.
        if (oldVersion < 2) {
            db.execSQL(EpisodeDao.ALTER_EPISODE_TABLE);
            db.execSQL(EpisodeDao.ALTER_EPISODE_TABLE_ADD_ISPLAYED);
            db.execSQL(EpisodeDao.ALTER_EPISODE_TABLE_ADD_LASTPLAYED);
            db.execSQL(EpisodeDao.ALTER_EPISODE_TABLE_ADD_UPLOADTIME);
            db.execSQL(EpisodeDao.ALTER_EPISODE_TABLE_ADD_ISFAV);
            db.execSQL(EpisodeDao.ALTER_EPISODE_TABLE_ADD_KEYWORDS);
        }
    }

    /**
     * Stores rows of an episode's downloaded data in one transaction. The rows stored before for
     * each episode in the list are dropped first, so a downloaded again episode holds only its
     * new rows.
     */
    public static void replaceEpisodeRows(Context context, String table, List<ContentValues> rows) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            // Everything below either commits or rolls back as one unit.
            db.beginTransaction();
            HashSet<String> cleared = new HashSet<>();
            for (ContentValues row : rows) {
                String episodeId = row.getAsString(KEY_EPISODE_ID);
                // Deletes each episode's old rows once, before its first new row. For rows of
                // episodes A, A, B it deletes A, inserts A twice, then deletes B and inserts B, so
                // a second delete never wipes the first A row.
                if (cleared.add(episodeId)) {
                    db.delete(table, KEY_EPISODE_ID + "=?", new String[]{episodeId});
                }
                // insertOrThrow raises on a constraint failure such as a duplicate primary key;
                // the transaction is then never marked successful, and the earlier deletes are
                // undone too.
                db.insertOrThrow(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran and otherwise rolls back; the database
            // is closed either way.
            db.endTransaction();
            db.close();
        }
    }

    /** Deletes the rows of one episode from the table; returns how many went. */
    public static int deleteEpisodeRows(Context context, String table, String episodeId) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            // An episode with no rows deletes nothing and returns 0.
            return db.delete(table, KEY_EPISODE_ID + "=?", new String[]{episodeId});
        } finally {
            db.close();
        }
    }
}
