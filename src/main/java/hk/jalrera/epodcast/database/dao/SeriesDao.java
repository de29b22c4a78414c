/*
 * Maps Series objects to rows of the series table and back, opening a new DatabaseHelper
 * connection in each call and closing it in a finally block, so no connection outlives its method.
 * insertSeriesData writes with an update-then-insert step. All readers except getAllSeriesId share
 * readSeries to turn rows into Series. getSeriesList then asks EpisodeDao to attach each series'
 * episodes. updateSeriesProgressStatus is the only writer of the progress column. numberOfEpisodes
 * counts rows in EpisodeDao's table rather than reading the stored episode-count column.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.model.Series;

import java.util.ArrayList;

/**
 * Reads and writes rows of the series table. EpisodeDao's joins read its sid, title and icon
 * columns, so no column here may share a name with an episode column that EpisodeDao looks up by
 * name.
 */
public class SeriesDao {

    public static final String TABLE_NAME = "series";
    public static final String KEY_SERIES_ID = "sid";
    public static final String KEY_SERIES_TITLE = "title";
    public static final String KEY_SERIES_DESCRIPTION = "description";
    public static final String KEY_SERIES_COST = "cost";
    public static final String KEY_SERIES_LEVEL = "level";
    public static final String KEY_SERIES_VERSION = "version";
    public static final String KEY_SERIES_MEDIA_TYPE = "mediatype";
    public static final String KEY_SERIES_ICON = "icon";
    public static final String KEY_SERIES_LENGTH = "length";
    public static final String KEY_SERIES_NUMBER_OF_EPISODES = "noofepisodes";
    public static final String KEY_SERIES_PROGRESS_STATUS = "progressstatus";

    /**
     * The sid primary key makes a second insert of the same id fail, which is why insertSeriesData
     * updates first. version is REAL to match the float that readSeries reads back with getFloat,
     * and progressstatus is the only INTEGER column.
     */
    public static final String CREATE_SERIES_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_SERIES_ID + " TEXT primary key,"
            + KEY_SERIES_TITLE + " TEXT,"
            + KEY_SERIES_DESCRIPTION + " TEXT,"
            + KEY_SERIES_COST + " TEXT,"
            + KEY_SERIES_LEVEL + " TEXT,"
            + KEY_SERIES_VERSION + " REAL,"
            + KEY_SERIES_MEDIA_TYPE + " TEXT,"
            + KEY_SERIES_ICON + " TEXT,"
            + KEY_SERIES_LENGTH + " TEXT,"
            + KEY_SERIES_NUMBER_OF_EPISODES + " TEXT,"
            + KEY_SERIES_PROGRESS_STATUS + " INTEGER)";

    /**
     * Null for SeriesDao(): DatabaseHelper then opens the database with the application context
     * it kept.
     */
    private Context _context = null;

    public SeriesDao() {
    }

    public SeriesDao(Context context) {
        _context = context;
    }

    /**
     * Stores a series from the catalogue. A stored series has its catalogue fields refreshed and
     * keeps its progress status. Its episodes are stored by EpisodeDao.insertEpisodeData.
     */
    public void insertSeriesData(Series series) throws Exception {
        // Each call opens its own connection and closes it in finally even when the write throws,
        // so the caller is left holding nothing.
        SQLiteDatabase db = new DatabaseHelper(_context).getWritableDatabase();
        try {
            // Progress status is left out of these values, so an update keeps the stored status,
            // and a first insert leaves the column NULL until updateSeriesProgressStatus writes
            // it.
            ContentValues values = new ContentValues();
            values.put(KEY_SERIES_ID, series.getSeriesId());
            values.put(KEY_SERIES_TITLE, series.getSeriesTitle());
            values.put(KEY_SERIES_DESCRIPTION, series.getSeriesDescription());
            values.put(KEY_SERIES_COST, series.getSeriesCost());
            values.put(KEY_SERIES_LEVEL, series.getSeriesLevel());
            values.put(KEY_SERIES_VERSION, series.getSeriesVersion());
            values.put(KEY_SERIES_MEDIA_TYPE, series.getSeriesMediaType());
            values.put(KEY_SERIES_ICON, series.getSeriesIcon());
            values.put(KEY_SERIES_LENGTH, series.getSeriesLength());
            values.put(KEY_SERIES_NUMBER_OF_EPISODES, series.getSeriesNumberOfepisode());
            // update returns how many rows it changed. With 1 the stored row is refreshed and no
            // insert runs; with 0 the id isn't stored yet and the same values are inserted.
            // insertOrThrow raises SQLException instead of returning -1 when the insert fails.
            if (db.update(TABLE_NAME, values, KEY_SERIES_ID + "=?", new String[]{series.getSeriesId()}) == 0) {
                db.insertOrThrow(TABLE_NAME, null, values);
            }
        } finally {
            db.close();
        }
    }

    /**
     * All stored series in the order they were first stored, each with its episodes.
     */
    public ArrayList<Series> getSeriesList() throws Exception {
        // A null selection reads every row. Each series then costs one more EpisodeDao query, so 5
        // series make 6 reads in total.
        ArrayList<Series> list = readSeries(null, null);
        EpisodeDao episodeDao = new EpisodeDao(_context);
        for (Series series : list) {
            // Replaces the empty list that every new Series starts with by the episodes EpisodeDao
            // returns for this id.
            series.setSeriesEpisodeList(episodeDao.getEpisodeListBySeriesId(series.getSeriesId(), series));
        }
        return list;
    }

    /**
     * The stored series, with only their ids set.
     */
    public ArrayList<Series> getAllSeriesId() throws Exception {
        ArrayList<Series> list = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(_context).getReadableDatabase();
        Cursor cursor = null;
        try {
            // Only the id column is fetched, so index 0 is the sid, and every other field of each
            // Series keeps its default: null for the strings, 0 for the version.
            cursor = db.query(TABLE_NAME, new String[]{KEY_SERIES_ID}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                Series series = new Series();
                series.setSeriesId(cursor.getString(0));
                list.add(series);
            }
        } finally {
            // The cursor is still null if query threw, hence the check; the database is closed
            // either way.
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * The stored series without its episodes, or null when none has this id.
     */
    public Series getSeriesById(String seriesId) throws Exception {
        // The id is bound as an argument, not spliced into the SQL. Because sid is the primary
        // key, at most one row matches, so get(0) is that row.
        ArrayList<Series> list = readSeries(KEY_SERIES_ID + "=?", new String[]{seriesId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The title as stored (JSON text keyed by locale name), or null when no series has this id.
     */
    public String getSeriesTitle(String seriesId) throws Exception {
        // Reads the whole row through getSeriesById only to return its title.
        Series series = getSeriesById(seriesId);
        return series != null ? series.getSeriesTitle() : null;
    }

    /**
     * How many episodes of the series are stored; 0 before its first catalogue was saved.
     */
    public int numberOfEpisodes(String seriesId) throws Exception {
        SQLiteDatabase db = new DatabaseHelper(_context).getReadableDatabase();
        try {
            // The count uses EpisodeDao's table and series-id column with the id bound, so an
            // unknown id gives 0. The long count is cast to int.
            return (int) DatabaseUtils.queryNumEntries(db, EpisodeDao.TABLE_NAME,
                    EpisodeDao.KEY_SERIES_ID + "=?", new String[]{seriesId});
        } finally {
            db.close();
        }
    }

    /**
     * Stores the combined progress of the series' episodes (1 unplayed, 2 started, 3 played).
     */
    public void updateSeriesProgressStatus(String seriesId, int status) throws Exception {
        SQLiteDatabase db = new DatabaseHelper(_context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SERIES_PROGRESS_STATUS, status);
            // When no row has this id, update changes nothing and adds nothing, so the status of a
            // series not yet stored is not kept.
            db.update(TABLE_NAME, values, KEY_SERIES_ID + "=?", new String[]{seriesId});
        } finally {
            db.close();
        }
    }

    /**
     * Builds a Series from each row matching the optional selection; a null selection and null
     * args read the whole table. Columns are found by name with getColumnIndexOrThrow, so a
     * renamed or dropped column raises IllegalArgumentException instead of filling the wrong
     * field. Progress status is not read back into the Series.
     */
    private ArrayList<Series> readSeries(String selection, String[] selectionArgs) {
        ArrayList<Series> list = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(_context).getReadableDatabase();
        Cursor cursor = null;
        try {
            // A null projection selects every column, so all the columns looked up below are
            // present.
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                Series series = new Series();
                series.setSeriesId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_ID)));
                series.setSeriesTitle(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_TITLE)));
                series.setSeriesDescription(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_DESCRIPTION)));
                series.setSeriesCost(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_COST)));
                series.setSeriesLevel(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_LEVEL)));
                series.setSeriesVersion(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_SERIES_VERSION)));
                series.setSeriesMediaType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_MEDIA_TYPE)));
                series.setSeriesIcon(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_ICON)));
                series.setSeriesLength(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_LENGTH)));
                series.setSeriesNumberOfepisode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIES_NUMBER_OF_EPISODES)));
                list.add(series);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return list;
    }
}
