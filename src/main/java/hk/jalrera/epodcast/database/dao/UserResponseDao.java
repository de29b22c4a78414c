/*
 * Declares the userresponse table and clears an episode's answers through
 * DatabaseHelper.deleteEpisodeRows; nothing here reads or writes a response.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.Context;

import hk.jalrera.epodcast.database.DatabaseHelper;

/**
 * The user's answers to an episode's questions, one row per question.
 */
public class UserResponseDao {

    public static final String TABLE_NAME = "userresponse";
    public static final String KEY_EPISODE_ID = DatabaseHelper.KEY_EPISODE_ID;
    public static final String KEY_QUESTION_ID = "qid";
    public static final String KEY_RESPONSE = "response";

    /**
     * No key and no uniqueness constraint, so the table itself does not stop two rows for the same
     * episode and qid.
     */
    public static final String CREATE_USER_RESPONSE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_EPISODE_ID + " TEXT,"
            + KEY_QUESTION_ID + " TEXT,"
            + KEY_RESPONSE + " TEXT)";

    private Context _context = null;

    public UserResponseDao(Context context) {
        _context = context;
    }

    public void deleteUserResponseData(String episodeId) {
        DatabaseHelper.deleteEpisodeRows(_context, TABLE_NAME, episodeId);
    }
}
