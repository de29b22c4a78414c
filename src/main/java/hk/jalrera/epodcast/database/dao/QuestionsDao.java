/*
 * Flattens each Questions object into one row of eleven text columns and passes the batch to
 * DatabaseHelper, which swaps out the episodes' old questions in one transaction. Deletion by
 * episode goes through the same helper.
 */
package hk.jalrera.epodcast.database.dao;

import android.content.ContentValues;
import android.content.Context;

import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.model.databse.Questions;

import java.util.ArrayList;

/**
 * Stores the exercise questions of downloaded episodes. A question's id is its episode id
 * followed by its index.
 */
public class QuestionsDao {

    public static final String TABLE_NAME = "questions";
    public static final String KEY_ID = "id";
    public static final String KEY_EPISODE_ID = DatabaseHelper.KEY_EPISODE_ID;
    public static final String KEY_ANSWERS = "answers";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_OPTION_LAYOUT = "optionlayout";
    public static final String KEY_QUESTION_BODY = "questionbody";
    public static final String KEY_QUESTION_LAYOUT = "questionlayout";
    public static final String KEY_RESPONSE_TYPE = "responsetype";
    public static final String KEY_RUBRIC = "rubric";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MODEL_PARAGRAPH = "modelparagraph";

    /**
     * id is the primary key. Two questions with the same id in one batch, or an id already stored
     * under another episode, make insertOrThrow fail and roll back the whole batch.
     */
    public static final String CREATE_QUESTIONS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ID + " TEXT primary key,"
            + KEY_EPISODE_ID + " TEXT,"
            + KEY_ANSWERS + " TEXT,"
            + KEY_OPTIONS + " TEXT,"
            + KEY_OPTION_LAYOUT + " TEXT,"
            + KEY_QUESTION_BODY + " TEXT,"
            + KEY_QUESTION_LAYOUT + " TEXT,"
            + KEY_RESPONSE_TYPE + " TEXT,"
            + KEY_RUBRIC + " TEXT,"
            + KEY_TYPE + " TEXT,"
            + KEY_MODEL_PARAGRAPH + " TEXT)";

    private Context _context = null;

    public QuestionsDao(Context context) {
        _context = context;
    }

    /**
     * Stores the questions in place of the questions stored before for their episodes.
     */
    public void insertQuestionList(ArrayList<Questions> questionList) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Questions questions : questionList) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, questions.getId());
            values.put(KEY_EPISODE_ID, questions.getEpisodeId());
            values.put(KEY_ANSWERS, questions.getAnswers());
            values.put(KEY_OPTIONS, questions.getOptions());
            values.put(KEY_OPTION_LAYOUT, questions.getOptionLayout());
            values.put(KEY_QUESTION_BODY, questions.getQuestionBody());
            values.put(KEY_QUESTION_LAYOUT, questions.getQuestionLayout());
            values.put(KEY_RESPONSE_TYPE, questions.getResponseType());
            // The rubric and type columns are filled from getQuestionRubric and getQuestionType.
            values.put(KEY_RUBRIC, questions.getQuestionRubric());
            values.put(KEY_TYPE, questions.getQuestionType());
            values.put(KEY_MODEL_PARAGRAPH, questions.getModelParagraph());
            rows.add(values);
        }
        // Old rows of the same episode are deleted first, so reloading an episode doesn't clash
        // with the ids it already stored.
        DatabaseHelper.replaceEpisodeRows(_context, TABLE_NAME, rows);
    }

    /**
     * Deletes the episode's questions.
     */
    public void deleteEpisodeData(String episodeId) {
        // Removes every question whose eid matches, whatever its id.
        DatabaseHelper.deleteEpisodeRows(_context, TABLE_NAME, episodeId);
    }
}
