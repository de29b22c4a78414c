/*
 * Stores and reads podcast episode rows in one local SQLite table, keyed by episode id and grouped
 * by series id. Each method builds a fresh DatabaseHelper from the context given at construction,
 * opens the database, does one job and closes it in a finally block, so no connection or cursor is
 * held between calls. insertEpisodeData merges server data into the table: it creates rows with
 * default local state and refreshes only server-side text on rows that already exist. The
 * single-column updaters then change progress, download, install, played and favourite state, and
 * the list readers map rows to Episode objects by column position, some joined with the series
 * table for its title and icon. Keywords of played episodes are gathered in default shared
 * preferences rather than in the table.
 */
package hk.jalrera.epodcast.database.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Holds only a context. All other state lives in the database or in shared preferences, so an
 * instance can be created for each call.
 */
public class EpisodeDao {

    private final static String TAG = "EpisodeDao";

    public static final String TABLE_NAME = "episode";
    /**
     * Primary key. Every per-episode read and update matches on this column, so at most one row is
     * ever affected.
     */
    public static final String KEY_EPISODE_ID = "eid";
    public static final String KEY_SERIES_ID = "sid";
    public static final String KEY_EPISODE_NAME = "ename";
    public static final String KEY_EPISODE_TYPE = "etype";
    /**
     * Playback state of an episode. New rows get 1, and getAllEpisodeProgress folds the values of
     * a series into 1, 2 or 3.
     */
    public static final String KEY_EPISODE_PROGRESS = "progress";
    /**
     * Local download state. New rows get 2, the value the scope-storage reset also writes for
     * every row.
     */
    public static final String KEY_EPISODE_DOWNLOAD_STATUS = "edownldstat";
    public static final String KEY_EPISODE_DOWNLOAD_STATUS_NETWORK = "edlstatus";
    public static final String KEY_EPISODE_INSTALL_STATUS_NETWORK = "einsstatus";
    public static final String KEY_EPISODE_DESCRIPTION = "desc";
    /**
     * Name of the local media file. New rows store the four-letter text "null" rather than SQL
     * NULL, so getMediaName returns that text until updateEpisodes writes a real name.
     */
    public static final String KEY_EPISODE_MEDIA_FILE = "media";
    /**
     * getEpisodeSessionTime and updateEpisodeSessionTime convert to and from milliseconds.
     * updateEpisodeMediaSessionTime writes its value unconverted.
     */
    public static final String KEY_SESSION_TIME = "sessiontime"; //in seconds
    /**
     * Declared TEXT and passed through as a string; it is never parsed here.
     */
    public static final String KEY_EPISODE_SIZE = "episodesize";
    public static final String KEY_EPISODE_VERSION = "episodeversion";
    public static final String KEY_EPISODE_CONTENT_URL = "contentUrl";
    /**
     * Booleans put through ContentValues are stored as 1 or 0.
     */
    public static final String KEY_EPISODE_IS_PLAYED = "isPlayed";
    /**
     * Epoch milliseconds of the last play. The value stays NULL until updateIsPLayedAndPlayedTime
     * runs, which keeps never-played rows out of getRecentlyPlayedList.
     */
    public static final String KEY_EPISODE_LAST_PLAYED_TIME = "lastPlayedTime";
    /**
     * Zero is treated as unknown. The update branch of insertEpisodeData won't overwrite a stored
     * value with 0, and getLatestEpisodeList skips rows holding 0.
     */
    public static final String KEY_EPISODE_UPLOAD_TIME = "uploadTime";
    public static final String KEY_EPISODE_IS_FAVORITE = "isFavorite";
    /**
     * Comma-separated text, which addKeywordsOfTheEpisode splits on commas with surrounding
     * whitespace removed.
     */
    public static final String KEY_EPISODE_KEYWORDS = "keywords";


    /**
     * Column order is part of the contract, because the list readers fetch columns 0 to 13 by
     * position (for example, 8 is sessiontime and 13 is contentUrl). A new column must go after
     * these, and existing columns must not be reordered.
     */
    public static final String CREATE_EPISODE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_EPISODE_ID + " TEXT primary key unique,"
            + KEY_SERIES_ID + " TEXT,"
            + KEY_EPISODE_NAME + " TEXT,"
            + KEY_EPISODE_TYPE + " TEXT,"
            + KEY_EPISODE_PROGRESS + " INTEGER,"
            + KEY_EPISODE_DOWNLOAD_STATUS + " INTEGER,"
            + KEY_EPISODE_DESCRIPTION + " TEXT,"
            + KEY_EPISODE_MEDIA_FILE + " TEXT, "
            + KEY_SESSION_TIME + " INTEGER, "
            + KEY_EPISODE_SIZE + " TEXT, "
            + KEY_EPISODE_VERSION + " TEXT, "
            + KEY_EPISODE_INSTALL_STATUS_NETWORK + " INTEGER, "
            + KEY_EPISODE_DOWNLOAD_STATUS_NETWORK + " INTEGER,"
            + KEY_EPISODE_CONTENT_URL + " VARCHAR,"
            + KEY_EPISODE_IS_PLAYED + " INTEGER ,"
            + KEY_EPISODE_LAST_PLAYED_TIME + " INTEGER, "
            + KEY_EPISODE_UPLOAD_TIME + " INTEGER, "
            + KEY_EPISODE_IS_FAVORITE + " INTEGER ,"
            + KEY_EPISODE_KEYWORDS + " VARCHAR )";

    /**
     * Each ALTER statement adds one column to an episode table created before that column existed.
     * SQLite appends the new column after the existing ones.
     */
    public static final String ALTER_EPISODE_TABLE = "ALTER TABLE "
            + TABLE_NAME + " ADD " + KEY_EPISODE_CONTENT_URL + " VARCHAR ;";

    public static final String ALTER_EPISODE_TABLE_ADD_ISPLAYED = "ALTER TABLE "
            + TABLE_NAME + " ADD " + KEY_EPISODE_IS_PLAYED + " INTEGER;";

    public static final String ALTER_EPISODE_TABLE_ADD_LASTPLAYED = "ALTER TABLE "
            + TABLE_NAME + " ADD " + KEY_EPISODE_LAST_PLAYED_TIME + " INTEGER;";

    public static final String ALTER_EPISODE_TABLE_ADD_UPLOADTIME = "ALTER TABLE "
            + TABLE_NAME + " ADD " + KEY_EPISODE_UPLOAD_TIME + " INTEGER;";

    public static final String ALTER_EPISODE_TABLE_ADD_ISFAV = "ALTER TABLE "
            + TABLE_NAME + " ADD " + KEY_EPISODE_IS_FAVORITE + " INTEGER;";

    public static final String ALTER_EPISODE_TABLE_ADD_KEYWORDS = "ALTER TABLE "
            + TABLE_NAME + " ADD " + KEY_EPISODE_KEYWORDS + " VARCHAR ;";

    /**
     * Passed to every DatabaseHelper. It is null when the no-argument constructor is used.
     */
    private Context _context = null;

    /**
     * Leaves _context null. getEpisodeListBySeriesId then skips its series lookup, while every
     * other method hands null to DatabaseHelper.
     */
    public EpisodeDao() {
    }

    public EpisodeDao(Context context) {
        _context = context;
    }

    /**
     * Merges the series' episodes into the table one at a time over a single writable connection.
     * Existing rows get only refreshed text fields, so local progress, download status, media file
     * and played and favourite flags survive a refresh. New rows get the full value set with
     * default local state. An empty episode list just opens and closes the database.
     */
    public void insertEpisodeData(Series series) throws Exception {
        SQLiteDatabase sqLiteDb = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(this._context);
            sqLiteDb = databaseHelper.getWritableDatabase();

            // One ContentValues is reused across iterations. Every key below is put again on each
            // pass, which overwrites what the previous episode left, including after the update
            // branch swaps in a smaller instance.
            ContentValues values = new ContentValues();
            ArrayList<Episode> episodeList = series.getSeriesEpisodeList();
            for (int i = 0; i < episodeList.size(); i++) {

                Episode episode = episodeList.get(i);

                values.put(KEY_EPISODE_ID, episode.getEpisodeId());
                values.put(KEY_SERIES_ID, series.getSeriesId());
                values.put(KEY_EPISODE_NAME, episode.getEpisodeName());
                values.put(KEY_EPISODE_TYPE, episode.getEpisodeMediaType());
                // Defaults for a new row: progress 1, download status 2 and both network statuses
                // 1.
                values.put(KEY_EPISODE_PROGRESS, 1);
                values.put(KEY_EPISODE_DOWNLOAD_STATUS, 2);
                values.put(KEY_EPISODE_DESCRIPTION, episode.getEpisodeDescription());
                // This stores the literal text "null", not SQL NULL.
                values.put(KEY_EPISODE_MEDIA_FILE, "null");
                values.put(KEY_SESSION_TIME, episode.getSessionTime());
                values.put(KEY_EPISODE_SIZE, episode.getEpisodeSize());
                values.put(KEY_EPISODE_VERSION, episode.getEpisodeVersion());
                values.put(KEY_EPISODE_INSTALL_STATUS_NETWORK, 1);
                values.put(KEY_EPISODE_DOWNLOAD_STATUS_NETWORK, 1);
                values.put(KEY_EPISODE_CONTENT_URL, episode.getContentUrl());
                values.put(KEY_EPISODE_KEYWORDS, episode.getKeywords());
                values.put(KEY_EPISODE_UPLOAD_TIME, episode.getUploadTime());

                // The model's played and favourite flags are written only when the row is new,
                // because the update branch below drops them.
                values.put(KEY_EPISODE_IS_PLAYED, episode.isPlayed());
                values.put(KEY_EPISODE_IS_FAVORITE, episode.isFavorite());
                boolean episodeExists = false;
                // Existence is checked with a separate query rather than from the write result,
                // because the two branches write different column sets.
                Cursor cursor = sqLiteDb.rawQuery("select * from " + TABLE_NAME + " where " +
                        KEY_EPISODE_ID + " = ?", new String[]{String.valueOf(episode.getEpisodeId())});
                try {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            episodeExists = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the cursor inside the loop stops one open cursor per episode from
                    // piling up over a long list.
                    cursor.close();
                }

                // Reassigning values discards the full set built above, so only server-owned text
                // is refreshed. An upload time of 0 or null keywords mean the server sent nothing,
                // and the stored values are kept.
                if (episodeExists) {
                    Log.d("UpdateBlock", "UpdateBlock--------------------------" + values);
                    values = new ContentValues();
                    values.put(KEY_EPISODE_CONTENT_URL, episode.getContentUrl());
                    values.put(KEY_EPISODE_DESCRIPTION, episode.getEpisodeDescription());
                    if (episode.getUploadTime() != 0)
                        values.put(KEY_EPISODE_UPLOAD_TIME, episode.getUploadTime());
                    if (episode.getKeywords() != null)
                        values.put(KEY_EPISODE_KEYWORDS, episode.getKeywords());

                    sqLiteDb.update(TABLE_NAME, values,
                            KEY_EPISODE_ID + " = ?", new String[]{String.valueOf(episode.getEpisodeId())});
                } else {
                    Log.d("UpdateBlock", "insertBlock--------------------------" + values);
                    // With CONFLICT_IGNORE, a clash on the primary key leaves the existing row in
                    // place and returns -1 instead of throwing.
                    sqLiteDb.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }

                // Re-reads the row only to log its name (column 2) and content URL (column 13).
                // Nothing is changed here.
                cursor = sqLiteDb.rawQuery("select * from " + TABLE_NAME + " where " +
                        KEY_EPISODE_ID + " = ?", new String[]{String.valueOf(episode.getEpisodeId())});
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Log.d("EpisodeURL", "URL=============================episode name== " + cursor.getString(2) + "   URL == " + cursor.getString(13));
                    } else {
                        Log.d("EpisodeURL", "URL============================= no data ******************");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

        } finally {
            // Closes the connection even when an insert or update throws. The exception still
            // reaches the caller.
            sqLiteDb.close();
        }
    }


    //get all episodes of the series
    public ArrayList<Episode> getEpisodeListBySeriesId(String seriesId) throws Exception {
        // The series is looked up first only to copy its icon onto each episode. A failed lookup
        // is swallowed, and the episodes come back without an icon.
        ArrayList<Episode> list = new ArrayList<Episode>();
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        Series series = null;
        if (_context != null) {
            SeriesDao seriesDao = new SeriesDao(_context);
            try {
                series = seriesDao.getSeriesById(seriesId);
            } catch (Exception e) {
                series = null;
            }
        }
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            // Rows are ordered by eid as TEXT, so ids sort character by character: "10" comes
            // before "9".
            cursor = sqLiteDb.query(TABLE_NAME, null, KEY_SERIES_ID + "=?", new String[]{seriesId}, null, null, KEY_EPISODE_ID);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Episode episode = new Episode();
                episode.setEpisodeId(cursor.getString(0));
                episode.setSeriesId(cursor.getString(1));
                episode.setEpisodeName(cursor.getString(2));
                episode.setEpisodeMediaType(cursor.getString(3));
                episode.setEpisodeProgress(cursor.getInt(4));
                episode.setEpisodeDownloadStatus(cursor.getInt(5));
                episode.setEpisodeDescription(cursor.getString(6));
                episode.setEpisodeMediaFile(cursor.getString(7));
                // Session time is read as a string and parsed. A NULL or non-numeric value throws,
                // and the catch below turns that into a failure of the whole call.
                episode.setSessionTime(Integer.parseInt(cursor.getString(8)));
                episode.setEpisodeSize(cursor.getString(9));
                episode.setEpisodeVersion(cursor.getString(10));
                episode.setEpisodeInstallStatusFromNetwork(cursor.getInt(11));
                episode.setEpisodeDownloadStatusFromNetwork(cursor.getInt(12));
                episode.setContentUrl(cursor.getString(13));

                // Favourite is read by column name rather than position. A stored 1 gives true,
                // and both 0 and NULL (which getInt reads as 0) give false.
                int isFav = cursor.getInt(cursor.getColumnIndex(KEY_EPISODE_IS_FAVORITE));
                episode.setFavorite(isFav != 0);
                if (series != null)
                    episode.setSeriesIcon(series.getSeriesIcon());
                list.add(episode);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Any failure is rethrown as a new Exception with no message or cause.
            throw new Exception();
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return list;
    }

    //get all episodes of the series
    public ArrayList<Episode> getEpisodeListBySeriesId(String seriesId, Series series) throws Exception {
        // Same mapping as the one-argument version, but the caller supplies the series, which
        // saves the SeriesDao lookup. Rows are chosen by seriesId while the icon comes from
        // series, and nothing checks that the two match.
        ArrayList<Episode> list = new ArrayList<Episode>();
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;

        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            cursor = sqLiteDb.query(TABLE_NAME, null, KEY_SERIES_ID + "=?", new String[]{seriesId}, null, null, KEY_EPISODE_ID);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Episode episode = new Episode();
                episode.setEpisodeId(cursor.getString(0));
                episode.setSeriesId(cursor.getString(1));
                episode.setEpisodeName(cursor.getString(2));
                episode.setEpisodeMediaType(cursor.getString(3));
                episode.setEpisodeProgress(cursor.getInt(4));
                episode.setEpisodeDownloadStatus(cursor.getInt(5));
                episode.setEpisodeDescription(cursor.getString(6));
                episode.setEpisodeMediaFile(cursor.getString(7));
                episode.setSessionTime(Integer.parseInt(cursor.getString(8)));
                episode.setEpisodeSize(cursor.getString(9));
                episode.setEpisodeVersion(cursor.getString(10));
                episode.setEpisodeInstallStatusFromNetwork(cursor.getInt(11));
                episode.setEpisodeDownloadStatusFromNetwork(cursor.getInt(12));
                episode.setContentUrl(cursor.getString(13));
                int isFav = cursor.getInt(cursor.getColumnIndex(KEY_EPISODE_IS_FAVORITE));
                episode.setFavorite(isFav != 0);
                if (series != null)
                    episode.setSeriesIcon(series.getSeriesIcon());
                list.add(episode);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return list;
    }

    /**
     * Returns only the ids, in the same eid text order as getEpisodeListBySeriesId. The query
     * fetches every column, but only column 0 is read.
     */
    public ArrayList<String> getEpisodeIdListBySeriesId(String seriesId) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            cursor = sqLiteDb.query(TABLE_NAME, null, KEY_SERIES_ID + "=?", new String[]{seriesId}, null, null, KEY_EPISODE_ID);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return list;
    }

    /**
     * Overwrites the description and media file of the row whose id matches, leaving other columns
     * untouched. An unknown id changes nothing and raises no error.
     */
    public void updateEpisodes(Episode episode) {
        Log.i(TAG, "updateEpisodes()");
        SQLiteDatabase db = null;

        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_DESCRIPTION, episode.getEpisodeDescription());
            values.put(KEY_EPISODE_MEDIA_FILE, episode.getEpisodeMediaFile());
            db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episode.getEpisodeId()});
        } finally {
            db.close();
        }
    }

    /**
     * Returns true when a row was changed. Since eid is the primary key, at most one row can
     * match, so false means the id is unknown.
     */
    public boolean updateEpisodeDownloadStatus(String episodeId, int downloadStatus) throws Exception {
        Log.i(TAG, "updateEpisodeDownloadStatus()");
        Log.d("episodeId :: " + episodeId, "status :: " + downloadStatus);

        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_DOWNLOAD_STATUS, downloadStatus);
            int row = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
            return (row > 0 ? true : false);
        } finally {
            db.close();
        }

    }

    /**
     * Writes the value read by getAllEpisodeProgress. No range is enforced, though that method
     * treats only 1 and 3 specially.
     */
    public void updateEpisodeProgressStatus(String episodeId, int playbackProgress) throws Exception {
        Log.i(TAG, "updateEpisodeProgressStatus()");
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_PROGRESS, playbackProgress);
            db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
        } finally {
            db.close();
        }
    }

    /**
     * Writes the same column as updateEpisodeInstallStatus, but returns nothing and lets
     * exceptions through.
     */
    public void setEpisodeInstallStatusFromNetwork(String episodeId, int episodeInstallStatus) throws Exception {
        Log.i(TAG, "setEpisodeInstallStatusFromNetwork()");
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_INSTALL_STATUS_NETWORK, episodeInstallStatus);
            db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
        } finally {
            db.close();
        }
    }

    /**
     * Writes the same column as updateEpisodeDownloadStatusFromNetwork, without reporting the row
     * count.
     */
    public void setEpisodeDownloadStatusFromNetwork(String episodeId, int episodeDownloadStatus) throws Exception {
        Log.i(TAG, "setEpisodeDownloadStatusFromNetwork()");
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_DOWNLOAD_STATUS_NETWORK, episodeDownloadStatus);
            db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
        } finally {
            db.close();
        }
    }

    /**
     * The loop keeps the last row, which with a unique eid is the only one. An unknown id or a
     * NULL name yields an empty string, never null.
     */
    public String getEpisodeTitle(String episodeId) throws Exception {
        Log.i(TAG, "getEpisodeTitle()");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String episodeName = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{KEY_EPISODE_NAME}, KEY_EPISODE_ID + "=?", new String[]{episodeId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                episodeName = cursor.getString(0);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            db.close();
        }
        return episodeName != null ? episodeName : "";
    }

    /**
     * Unlike getEpisodeTitle, this returns null for an unknown id or a NULL column. A row that
     * updateEpisodes has not touched returns the text "null" written at insert.
     */
    public String getMediaName(String episodeId) throws Exception {
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        String name = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            cursor = sqLiteDb.query(TABLE_NAME, new String[]{KEY_EPISODE_MEDIA_FILE}, KEY_EPISODE_ID + "=?", new String[]{episodeId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                name = cursor.getString(0);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return name;
    }

    /**
     * Returns an empty string for an unknown id or a NULL type, as getEpisodeTitle does.
     */
    public String getEpisodeMediaType(String episodeId) throws Exception {
        Log.i(TAG, "getEpisodeMediaType()");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String episodeMediaType = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{KEY_EPISODE_TYPE}, KEY_EPISODE_ID + "=?", new String[]{episodeId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                episodeMediaType = cursor.getString(0);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            db.close();
        }
        return episodeMediaType != null ? episodeMediaType : "";
    }


    /**
     * Returns milliseconds from a column held in seconds; for example, 90 stored gives 90000. An
     * unknown id gives 0, and stored values above 2147483 seconds overflow int when multiplied.
     */
    public int getEpisodeSessionTime(String episodeId) throws Exception {
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        int sessionTime = 0;

        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            cursor = sqLiteDb.query(TABLE_NAME, new String[]{KEY_SESSION_TIME}, KEY_EPISODE_ID + "=?", new String[]{episodeId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sessionTime = cursor.getInt(0);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            sqLiteDb.close();
        }

        return (sessionTime * 1000);//database is in seconds
    }

    /**
     * Takes milliseconds and stores whole seconds. Integer division truncates, so 90500 becomes 90
     * and anything under 1000 becomes 0.
     */
    public void updateEpisodeSessionTime(String episodeId, int sessionTime) throws Exception {
        Log.i(TAG, "updateEpisodeDownloadStatus()");
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SESSION_TIME, sessionTime / 1000); // converting milliseconds to seconds
            db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
        } finally {
            db.close();
        }
    }

    /**
     * Folds the progress values of a series into one status: 1 if every row is 1, otherwise 3 if
     * every row is 3, otherwise 2. For example, [1,1] gives 1, [3,3] gives 3, and [1,3] or [2]
     * gives 2. A series with no rows keeps both flags true and returns 1, because isUnplayed is
     * tested first.
     */
    public int getAllEpisodeProgress(String seriesId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean isUnplayed = true;
        boolean isPlayed = true;
        int status = 1;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{KEY_EPISODE_PROGRESS}, KEY_SERIES_ID + "=?", new String[]{seriesId}, null, null, null);
            cursor.moveToFirst();
            Log.i(TAG, "getAllEpisodeProgress()" + cursor.getCount());
            while (!cursor.isAfterLast()) {
                // Each flag is cleared by the first row that breaks it and is never set again, so
                // a single pass decides both.
                if (cursor.getInt(0) != 1 && isUnplayed) {
                    isUnplayed = false;
                }
                if (cursor.getInt(0) != 3 && isPlayed) {
                    isPlayed = false;
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            db.close();
        }
        if (isUnplayed) {
            status = 1;
        } else if (isPlayed) {
            status = 3;
        } else {
            status = 2;
        }
        return status;
    }

    /**
     * Writes sessionTime exactly as given, without the millisecond conversion, into a column that
     * getEpisodeSessionTime reads as seconds.
     */
    public void updateEpisodeMediaSessionTime(String episodeId, int sessionTime) throws Exception {
        Log.i(TAG, "updateEpisodeProgressStatus()");
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SESSION_TIME, sessionTime);
            db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
        } finally {
            db.close();
        }
    }

    /**
     * Unlike the other updaters, this catches any exception in the try and reports it as false.
     * Callers therefore see true for a changed row and false for everything else.
     */
    public boolean updateEpisodeInstallStatus(String episodeId, int episodeInstallStatus) throws Exception {
        Log.i(TAG, "updateEpisodeInstallStatus()");
        int row = 0;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_INSTALL_STATUS_NETWORK, episodeInstallStatus);
            row = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
            return (row > 0 ? true : false);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            db.close();
        }

    }

    /**
     * Returns whether a row with this id was changed.
     */
    public boolean updateEpisodeDownloadStatusFromNetwork(String episodeId, int episodeDownloadStatus) throws Exception {
        Log.i(TAG, "updateEpisodeDownloadStatusFromNetwork()");
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_DOWNLOAD_STATUS_NETWORK, episodeDownloadStatus);
            int row = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
            return (row > 0 ? true : false);
        } finally {
            db.close();
        }

    }


    /**
     * Returns 0 when no row matches, which callers cannot tell apart from a stored 0 or NULL.
     */
    public int getEpisodeInstallStatus(String episodeId) throws Exception {
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        int status = 0;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            cursor = sqLiteDb.query(TABLE_NAME, new String[]{KEY_EPISODE_INSTALL_STATUS_NETWORK}, KEY_EPISODE_ID + "=?", new String[]{episodeId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                status = cursor.getInt(0);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return status;
    }

    /**
     * As with getEpisodeInstallStatus, an unknown id and a stored 0 or NULL all return 0.
     */
    public int getEpisodeDownloadStatusFromNetwork(String episodeId) throws Exception {
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        int status = 0;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            cursor = sqLiteDb.query(TABLE_NAME, new String[]{KEY_EPISODE_DOWNLOAD_STATUS_NETWORK}, KEY_EPISODE_ID + "=?", new String[]{episodeId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                status = cursor.getInt(0);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return status;
    }

    /**
     * Mark all episodes as un-downloaded after the scope-storage change
     *
     * @return true if any row was updated
     */
    public boolean updateEpisodesDownloadStatusForScopeStorageChange() throws Exception {
        SQLiteDatabase db = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_DOWNLOAD_STATUS, 2); // Un-downloaded
            // A null where clause updates every row. On an empty table the count is 0 and false is
            // returned.
            int row = db.update(TABLE_NAME, values, null, null);
            return (row > 0 ? true : false);
        } finally {
            db.close();
        }
    }

    /**
     * Returns favourited episodes joined with their series, each tagged with category
     * save_for_later. A null limit means no limit; otherwise the text is appended after LIMIT as
     * is, so "5" ends the query with "LIMIT 5".
     */
    public ArrayList<Episode> getEpisodeListByFav(String limit) throws Exception {
        if (limit == null) limit = "";
        else limit = "LIMIT " + limit;
        ArrayList<Episode> list = new ArrayList<Episode>();
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            // isFavorite is stored as 1 or 0, and comparing it with '1' matches 1 through the
            // column's INTEGER affinity. With select * over the join, the episode columns come
            // first, so positions 0 to 13 still refer to the episode table.
            cursor = sqLiteDb.rawQuery("Select * from episode INNER JOIN series on series.sid=episode.sid WHERE isFavorite =" + "'1' " + limit, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Episode episode = new Episode();
                episode.setEpisodeId(cursor.getString(0));
                episode.setSeriesId(cursor.getString(1));
                episode.setEpisodeName(cursor.getString(2));
                episode.setEpisodeMediaType(cursor.getString(3));
                episode.setEpisodeProgress(cursor.getInt(4));
                episode.setEpisodeDownloadStatus(cursor.getInt(5));
                episode.setEpisodeDescription(cursor.getString(6));
                episode.setEpisodeMediaFile(cursor.getString(7));
                episode.setSessionTime(Integer.parseInt(cursor.getString(8)));
                episode.setEpisodeSize(cursor.getString(9));
                episode.setEpisodeVersion(cursor.getString(10));
                episode.setEpisodeInstallStatusFromNetwork(cursor.getInt(11));
                episode.setEpisodeDownloadStatusFromNetwork(cursor.getInt(12));
                episode.setContentUrl(cursor.getString(13));

                int isFav = cursor.getInt(cursor.getColumnIndex(KEY_EPISODE_IS_FAVORITE));
                episode.setFavorite(isFav != 0);

                // The series title and icon are read from the joined series row by column name.
                episode.setSeriesTitle(cursor.getString(cursor.getColumnIndex("title")));
                episode.setSeriesIcon(cursor.getString(cursor.getColumnIndex("icon")));
                episode.setCategory("save_for_later");
                list.add(episode);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return list;
    }

    /**
     * Returns played episodes, most recent play first, joined with their series and tagged
     * recently_played. The limit works as in getEpisodeListByFav.
     */
    public ArrayList<Episode> getRecentlyPlayedList(String limit) throws Exception {
        if (limit == null) limit = "";
        else limit = "LIMIT " + limit;
        ArrayList<Episode> list = new ArrayList<Episode>();
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            // NOTNULL is SQLite's postfix form of IS NOT NULL. Only updateIsPLayedAndPlayedTime
            // fills lastPlayedTime, so only rows it has touched appear.
            cursor = sqLiteDb.rawQuery("Select * from episode INNER JOIN series on series.sid=episode.sid WHERE lastPlayedTime NOTNULL ORDER by lastPlayedTime desc " + limit, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Episode episode = new Episode();
                episode.setEpisodeId(cursor.getString(0));
                episode.setSeriesId(cursor.getString(1));
                episode.setEpisodeName(cursor.getString(2));
                episode.setEpisodeMediaType(cursor.getString(3));
                episode.setEpisodeProgress(cursor.getInt(4));
                episode.setEpisodeDownloadStatus(cursor.getInt(5));
                episode.setEpisodeDescription(cursor.getString(6));
                episode.setEpisodeMediaFile(cursor.getString(7));
                episode.setSessionTime(Integer.parseInt(cursor.getString(8)));
                episode.setEpisodeSize(cursor.getString(9));
                episode.setEpisodeVersion(cursor.getString(10));
                episode.setEpisodeInstallStatusFromNetwork(cursor.getInt(11));
                episode.setEpisodeDownloadStatusFromNetwork(cursor.getInt(12));
                episode.setContentUrl(cursor.getString(13));

                episode.setSeriesTitle(cursor.getString(cursor.getColumnIndex("title")));
                episode.setSeriesIcon(cursor.getString(cursor.getColumnIndex("icon")));

                int isFav = cursor.getInt(cursor.getColumnIndex(KEY_EPISODE_IS_FAVORITE));
                episode.setFavorite(isFav != 0);
                episode.setCategory("recently_played");

                list.add(episode);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            cursor.close();
            sqLiteDb.close();
        }
        return list;
    }

    /**
     * Returns episodes with a known upload time, newest first, joined with their series and tagged
     * latest. The limit works as in getEpisodeListByFav.
     */
    public ArrayList<Episode> getLatestEpisodeList(String limit) throws Exception {
        if (limit == null) limit = "";
        else limit = "LIMIT " + limit;
        ArrayList<Episode> list = new ArrayList<Episode>();
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            // Upload time 0 is excluded because it marks an unknown value, the same meaning the
            // update branch of insertEpisodeData relies on when it declines to write 0.
            cursor = sqLiteDb.rawQuery("Select * from episode INNER JOIN series on series.sid=episode.sid WHERE uploadTime NOTNULL AND uploadTime <> 0 ORDER by episode.uploadTime desc " + limit, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Episode episode = new Episode();
                episode.setEpisodeId(cursor.getString(0));
                episode.setSeriesId(cursor.getString(1));
                episode.setEpisodeName(cursor.getString(2));
                episode.setEpisodeMediaType(cursor.getString(3));
                episode.setEpisodeProgress(cursor.getInt(4));
                episode.setEpisodeDownloadStatus(cursor.getInt(5));
                episode.setEpisodeDescription(cursor.getString(6));
                episode.setEpisodeMediaFile(cursor.getString(7));
                episode.setSessionTime(Integer.parseInt(cursor.getString(8)));
                episode.setEpisodeSize(cursor.getString(9));
                episode.setEpisodeVersion(cursor.getString(10));
                episode.setEpisodeInstallStatusFromNetwork(cursor.getInt(11));
                episode.setEpisodeDownloadStatusFromNetwork(cursor.getInt(12));
                episode.setContentUrl(cursor.getString(13));

                episode.setSeriesTitle(cursor.getString(cursor.getColumnIndex("title")));
                episode.setSeriesIcon(cursor.getString(cursor.getColumnIndex("icon")));


                int isFav = cursor.getInt(cursor.getColumnIndex(KEY_EPISODE_IS_FAVORITE));
                episode.setFavorite(isFav != 0);
                episode.setCategory("latest");

                list.add(episode);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            if (cursor != null)
                cursor.close();
            sqLiteDb.close();
        }
        return list;
    }

    /**
     * Returns episodes not marked played across all series, in no set order and without a limit.
     * Unlike the other joined lists, it also loads keywords and sets no category.
     */
    public ArrayList<Episode> getRecommendedEpisodeList() throws Exception {
        ArrayList<Episode> list = new ArrayList<>();
        SQLiteDatabase sqLiteDb = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            sqLiteDb = databaseHelper.getReadableDatabase();
            // A NULL isPlayed means no value was ever stored, so such rows count as unplayed
            // alongside stored 0.
            cursor = sqLiteDb.rawQuery("Select * from episode INNER JOIN series on series.sid=episode.sid WHERE isPlayed ='0' OR isPlayed is null", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Episode episode = new Episode();
                episode.setEpisodeId(cursor.getString(0));
                episode.setSeriesId(cursor.getString(1));
                episode.setEpisodeName(cursor.getString(2));
                episode.setEpisodeMediaType(cursor.getString(3));
                episode.setEpisodeProgress(cursor.getInt(4));
                episode.setEpisodeDownloadStatus(cursor.getInt(5));
                episode.setEpisodeDescription(cursor.getString(6));
                episode.setEpisodeMediaFile(cursor.getString(7));
                episode.setSessionTime(Integer.parseInt(cursor.getString(8)));
                episode.setEpisodeSize(cursor.getString(9));
                episode.setEpisodeVersion(cursor.getString(10));
                episode.setEpisodeInstallStatusFromNetwork(cursor.getInt(11));
                episode.setEpisodeDownloadStatusFromNetwork(cursor.getInt(12));
                episode.setContentUrl(cursor.getString(13));
                episode.setSeriesTitle(cursor.getString(cursor.getColumnIndex("title")));
                episode.setSeriesIcon(cursor.getString(cursor.getColumnIndex("icon")));
                int isFav = cursor.getInt(cursor.getColumnIndex(KEY_EPISODE_IS_FAVORITE));
                episode.setFavorite(isFav != 0);
                episode.setKeywords(cursor.getString(cursor.getColumnIndex(KEY_EPISODE_KEYWORDS)));

                list.add(episode);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            if (cursor != null)
                cursor.close();
            sqLiteDb.close();
        }
        return list;
    }


    /**
     * Merges the episode's keywords into the playedKeywords preference, then marks the episode
     * played. The database is opened through _context, while preferences come from activity.
     */
    public void addKeywordsOfTheEpisode(String episodeId, Activity activity) {
        Log.i(TAG, "getEpisodeTitle()");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String keywords = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{KEY_EPISODE_KEYWORDS}, KEY_EPISODE_ID + "=?"
                    , new String[]{episodeId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                keywords = cursor.getString(0);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }

        // Null or empty keywords skip the preference update, including when the id has no row, but
        // the episode is still marked played below.
        if (keywords != null && !keywords.isEmpty()) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            String playedKeywords = "";

            String keywordList = sharedPref.getString("playedKeywords", "");
            // The HashSet drops duplicates. For example, stored "news,sport" plus episode keywords
            // "sport, music" gives three words, joined in the set's iteration order rather than
            // insertion order.
            HashSet<String> arrKeyWords = new HashSet<>();

            if (!keywordList.isEmpty()) {
                // The stored list is split on bare commas because the join below writes it without
                // spaces.
                String[] keywordArray = keywordList.split(",");
                if (keywordArray != null && keywordArray.length > 0) {
                    Collections.addAll(arrKeyWords, keywordArray);
                }
            }
            // Episode keywords are split on commas with surrounding whitespace removed, so "news ,
            // sport" gives news and sport.
            String[] keywordsArray = keywords.split("\\s*,\\s*");
            if (keywordsArray != null && keywordsArray.length > 0) {
                Collections.addAll(arrKeyWords, keywordsArray);
            }

            // The words are joined with commas, as they are split above, e.g. "news" and "sport"
            // give "news,sport".
            for (String word : arrKeyWords) {
                playedKeywords += (playedKeywords.isEmpty() ? "" : ",") + word;
            }
            SharedPreferences.Editor spEdit = sharedPref.edit();
            spEdit.putString("playedKeywords", playedKeywords);
            // commit writes the preference synchronously before the played update starts.
            spEdit.commit();
        }

        // Marking the episode played runs after the keyword merge. A failure here is only printed
        // and is not reported to the caller.
        try {
            updateIsPLayedAndPlayedTime(episodeId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sets isPlayed to 1 and lastPlayedTime to the current epoch milliseconds in one update. These
     * values place the row in getRecentlyPlayedList and keep it out of getRecommendedEpisodeList.
     * Returns true when the id matched.
     */
    public boolean updateIsPLayedAndPlayedTime(String episodeId) throws Exception {
        Log.i(TAG, "updateEpisodeDownloadStatusFromNetwork()");
        SQLiteDatabase db = null;
        int row = 0;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_IS_PLAYED, true);
            values.put(KEY_EPISODE_LAST_PLAYED_TIME, System.currentTimeMillis());
            row = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
            return (row > 0 ? true : false);
        } finally {
            db.close();
        }
    }

    /**
     * Stores isFav as 1 or 0. getEpisodeListByFav matches this against '1', and the readers turn
     * it back into a boolean with != 0.
     */
    public boolean updateIsFavourite(String episodeId, boolean isFav) throws Exception {
        Log.i(TAG, "updateEpisodeIsFav()");
        SQLiteDatabase db = null;
        int row = 0;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(_context);
            db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_EPISODE_IS_FAVORITE, isFav);
            row = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[]{episodeId});
            return (row > 0 ? true : false);
        } finally {
            db.close();
        }

    }
}
