/*
 * Writes and clears the last-played timestamp on existing episode rows rather than in a table of
 * its own. Both paths build ContentValues and run a single UPDATE through update, which opens and
 * closes the database on each call.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hk.jalrera.epodcast.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keeps when each episode was last played, in the episode table's lastPlayedTime column (epoch
 * milliseconds), which EpisodeDao.getRecentlyPlayedList orders by.
 */
public class RecentlyPlayedDao {

    /** The form in which Utils.setRecentlyPlayedTime passes the time. */
    private static final String TIME_PATTERN = "MMM d yyyy,hh:mm aaa";

    private Context _context = null;

    public RecentlyPlayedDao(Context context) {
        _context = context;
    }

    /**
     * Stores the time (for example "Mar 5 2024,09:30 PM") as the episode's last played time. The
     * date isn't stored: the list orders by the time alone. Throws when the time has another form.
     */
    public void setRecentlyPlayedTime(String episodeId, String seriesId, String date, String time) throws Exception {
        // Locale.ENGLISH lets English month and AM/PM names parse whatever the device language.
        // The twelve-hour field plus marker reads 09:30 PM as 21:30, and the result is
        // milliseconds since the epoch in the device's time zone.
        long playedTime = new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).parse(time).getTime();
        ContentValues values = new ContentValues();
        values.put(EpisodeDao.KEY_EPISODE_LAST_PLAYED_TIME, playedTime);
        // Matches episode and series together; when no row matches, nothing is written and no
        // error is raised.
        update(values, EpisodeDao.KEY_EPISODE_ID + "=? AND " + EpisodeDao.KEY_SERIES_ID + "=?",
                new String[]{episodeId, seriesId});
    }

    /**
     * Takes the episode off the recently played list.
     */
    public void deleteRecentlyPlayedEpisodeList(String episodeId) {
        ContentValues values = new ContentValues();
        // Only the played time is nulled; the episode row itself stays.
        values.putNull(EpisodeDao.KEY_EPISODE_LAST_PLAYED_TIME);
        // Matches on episode id alone, so the time is cleared for that id in every series.
        update(values, EpisodeDao.KEY_EPISODE_ID + "=?", new String[]{episodeId});
    }

    private void update(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = new DatabaseHelper(_context).getWritableDatabase();
        try {
            // The count of affected rows is ignored.
            db.update(EpisodeDao.TABLE_NAME, values, whereClause, whereArgs);
        } finally {
            db.close();
        }
    }
}
