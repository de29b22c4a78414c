/*
 * Turns server JSON into model objects and, for one episode, stores them in the database.
 * parseEpisodeAndQuestion fills a given Episode from its downloaded JSON, builds its glossary,
 * tapescript segments and questions, and writes them through four DAOs only after everything has
 * parsed. parseSearchResult builds a list of Series, each with its Episodes, from a search
 * response and takes keywords and an upload time out of each episode's English description. Most
 * text fields that are empty after trimming are stored as the literal string "null", while
 * required keys that are missing throw. checkForDot removes one trailing period from keyword text.
 */
package hk.jalrera.epodcast.utils;

import android.content.Context;
import android.util.Log;

import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.GlossaryDao;
import hk.jalrera.epodcast.database.dao.QuestionsDao;
import hk.jalrera.epodcast.database.dao.TapeScriptDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.model.databse.Glossary;
import hk.jalrera.epodcast.model.databse.Questions;
import hk.jalrera.epodcast.model.databse.TapeScript;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parsing methods; the constants below are the JSON key names that
 * parseEpisodeAndQuestion reads.
 */
public class JsonParser {

    private static final String TAG = "JsonParser";

    // Variables for Episode Model
    private static final String EPISODE_ID = "eid";
    private static final String EPISODE_DESCRIPTION = "description";
    private static final String EPISODE_MEDIAFILE = "mediafile";
    private static final String EPISODE_GLOSSARY = "glossary";
    private static final String EPISODE_TAPESCRIPT = "tapescript";

    // Variables for TapeScript Model
    private static final String EPISODE_TAPESCRIPT_TEXT = "text";
    private static final String EPISODE_TAPESCRIPT_GLOSSARY = "glossary";
    private static final String EPISODE_TAPESCRIPT_MEDIA_START = "mediastart";
    private static final String EPISODE_TAPESCRIPT_MEDIA_STOP = "mediastop";


    // Glossary Model
    private static final String GLOSSARY_DEF = "def";
    private static final String GLOSSARY_EXAMPLE = "example";
    private static final String GLOSSARY_ID = "id";
    private static final String GLOSSARY_IMAGE = "image";
    private static final String GLOSSARY_POS = "pos";
    private static final String GLOSSARY_TRANS = "trans";
    private static final String GLOSSARY_WORD = "word";


    /**
     * Mutates episodeModel in place. Every database write comes after all parsing, so an exception
     * anywhere in the parse leaves the database untouched.
     */
    public static void parseEpisodeAndQuestion(String response, Context context, Episode episodeModel) throws Exception {
        Log.i(TAG, "parseEpisodeAndQuestion()");
        JSONObject episodeAllData = new JSONObject(response);

        // getString throws JSONException if "eid" is missing; an id that is blank after trimming
        // throws a plain Exception, because every glossary, tapescript and question row is keyed
        // by it.
        if(episodeAllData.getString(EPISODE_ID).trim().length() > 0)
            episodeModel.setEpisodeId(episodeAllData.getString(EPISODE_ID).trim());
        else
            throw new Exception();

        if(episodeAllData.getString(EPISODE_DESCRIPTION).trim().length() > 0)
            episodeModel.setEpisodeDescription(episodeAllData.getString(EPISODE_DESCRIPTION).trim());
        else
            episodeModel.setEpisodeDescription("null");

        // A media file name is required too, while a blank description is only replaced by "null".
        if(episodeAllData.getString(EPISODE_MEDIAFILE).trim().length() > 0)
            episodeModel.setEpisodeMediaFile(episodeAllData.getString(EPISODE_MEDIAFILE).trim());
        else
            throw new Exception();

        ArrayList<Glossary> glossaryList = new ArrayList<>();

        // optJSONArray yields null when the key is absent or not an array; glossaryList then
        // becomes null and the glossary insert at the end is skipped.
        JSONArray episodeGlossary = episodeAllData.optJSONArray(EPISODE_GLOSSARY);

        if(episodeGlossary != null) {
            for (int i = 0; i < episodeGlossary.length(); i++) {
                JSONObject glossaryJSONModel = episodeGlossary.getJSONObject(i);
                Glossary glossaryModel = new Glossary();

                // The id is required and throws if missing; definition, example and word default
                // to "null".
                glossaryModel.setId(glossaryJSONModel.getString(GLOSSARY_ID));
                glossaryModel.setDef(glossaryJSONModel.optString(GLOSSARY_DEF, "null"));
                glossaryModel.setExample(glossaryJSONModel.optString(GLOSSARY_EXAMPLE, "null"));
                glossaryModel.setEpisodeId(episodeModel.getEpisodeId());
                glossaryModel.setWord(glossaryJSONModel.optString(GLOSSARY_WORD, "null"));

                glossaryList.add(glossaryModel);
            }
        } else {
            glossaryList = null;
        }

        ArrayList<TapeScript> tapeScriptList = new ArrayList<>();
        // Android's getString returns an array value as its JSON text, so this parses whether
        // "tapescript" holds an array or a string containing one.
        JSONArray tapeScriptJSON = new JSONArray(episodeAllData.getString(EPISODE_TAPESCRIPT));

        for (int j = 0; j < tapeScriptJSON.length(); j++) {
            // Checked once per segment so that an interrupted download thread stops before any
            // database write.
            if(Thread.currentThread().isInterrupted()){
                throw new Exception();
            }
            TapeScript tapeScriptModel = new TapeScript();
            JSONObject tapeScriptJSONObject = tapeScriptJSON.getJSONObject(j);

            // The episode id is read again for every segment; it was already validated above, so a
            // blank value cannot reach here.
            if(episodeAllData.getString(EPISODE_ID).trim().length() > 0) {
                tapeScriptModel.setEpisodeId(episodeAllData.getString(EPISODE_ID).trim());
            } else {
                throw new Exception();
            }

            // Start and stop times are required integers; a missing or non-numeric value throws.
            tapeScriptModel.setStartTime(tapeScriptJSONObject.getInt(EPISODE_TAPESCRIPT_MEDIA_START));
            tapeScriptModel.setEndTime(tapeScriptJSONObject.getInt(EPISODE_TAPESCRIPT_MEDIA_STOP));

            // "text" must be a JSON object, and it is stored as its serialized JSON text rather
            // than being split into fields.
            JSONObject textJSON = tapeScriptJSONObject.getJSONObject(EPISODE_TAPESCRIPT_TEXT);

            if(textJSON.toString().trim().length() > 0) {
                tapeScriptModel.setEpisodeTranscript(textJSON.toString().trim());
            } else {
                throw new Exception();
            }

            // The segment's own glossary array is kept as JSON text, or as "null" when it is
            // absent.
            JSONArray glossaryJSON = tapeScriptJSONObject.optJSONArray(EPISODE_GLOSSARY);

            if(glossaryJSON != null) {
                tapeScriptModel.setGlossary(glossaryJSON.toString());
            } else {
                tapeScriptModel.setGlossary("null");
            }
            tapeScriptList.add(tapeScriptModel);
        }

        ArrayList<Questions> questionList = new ArrayList<>();
        // The "questions" array is required; a missing key throws and nothing is stored.
        JSONArray questionJSONArray = episodeAllData.getJSONArray("questions");

        for (int k = 0; k < questionJSONArray.length(); k++) {
            if(Thread.currentThread().isInterrupted()){
                throw new Exception();
            }
            Questions questionsModel = new Questions();
            JSONObject questionJSONObject = questionJSONArray.getJSONObject(k);
            // The id is the episode id with the index appended, e.g. episode "E12" and index 3
            // give "E123".
            questionsModel.setId(episodeModel.getEpisodeId() + k);

            // When "answers" is present it must be an array; a non-empty array is stored as its
            // JSON text and an empty one as "null". When the key is absent, no answers value is
            // set.
            if(questionJSONObject.has("answers")) {
                JSONArray answersJSON = questionJSONObject.getJSONArray("answers");
                if (answersJSON.length() > 0) {
                    questionsModel.setAnswers(questionJSONObject.getString("answers").trim());
                } else {
                    questionsModel.setAnswers("null");
                }
            }

            if(questionJSONObject.has("options")) {
                JSONArray optionJSON = questionJSONObject.getJSONArray("options");
                if (optionJSON.length() > 0) {
                    questionsModel.setOptions(questionJSONObject.getString("options").trim());
                } else {
                    questionsModel.setOptions("null");
                }
            }

            // Unlike answers, options and questionBody, the key "optionsLayout" is required here
            // and throws if missing.
            if(questionJSONObject.getString("optionsLayout").trim().length() > 0) {
                questionsModel.setOptionLayout(questionJSONObject.getString("optionsLayout").trim());
            } else {
                questionsModel.setOptionLayout("null");
            }

            if(questionJSONObject.has("questionBody")) {
                JSONArray questionBodyJSON = questionJSONObject.getJSONArray("questionBody");
                if (questionBodyJSON.length() > 0) {
                    questionsModel.setQuestionBody(questionJSONObject.getString("questionBody").trim());
                } else {
                    questionsModel.setQuestionBody("null");
                }
            }

            if(questionJSONObject.getString("questionLayout").trim().length() > 0) {
                questionsModel.setQuestionLayout(questionJSONObject.getString("questionLayout").trim());
            } else {
                questionsModel.setQuestionLayout("null");
            }

            if(questionJSONObject.getString("responseType").trim().length() > 0) {
                questionsModel.setResponseType(questionJSONObject.getString("responseType").trim());
            } else {
                questionsModel.setResponseType("null");
            }

            if(questionJSONObject.getString("rubric").trim().length() > 0) {
                questionsModel.setQuestionRubric(questionJSONObject.getString("rubric").trim());
            } else {
                questionsModel.setQuestionRubric("null");
            }

            if(questionJSONObject.getString("type").trim().length() > 0) {
                questionsModel.setQuestionType(questionJSONObject.getString("type").trim());
            } else {
                questionsModel.setQuestionType("null");
            }

            if(questionJSONObject.getString("modelParagraph").trim().length() > 0) {
                questionsModel.setModelParagraph(questionJSONObject.getString("modelParagraph").trim());
            } else {
                questionsModel.setModelParagraph("null");
            }

            // Runs once per question, so the session time is only reset when the episode has at
            // least one question.
            episodeModel.setSessionTime(0);
            questionsModel.setEpisodeId(episodeModel.getEpisodeId());
            questionList.add(questionsModel);
        }

        // Writes in the order questions, episode, tapescripts, glossary; a failure partway leaves
        // the earlier writes in place.
        QuestionsDao questionsDao = new QuestionsDao(context);
        questionsDao.insertQuestionList(questionList);

        EpisodeDao episodeDao = new EpisodeDao(context);
        episodeDao.updateEpisodes(episodeModel);

        TapeScriptDao tapeScriptDao = new TapeScriptDao(context);
        tapeScriptDao.insertTapeScriptList(tapeScriptList);

        if(glossaryList != null) {
            GlossaryDao glossaryDao = new GlossaryDao(context);
            glossaryDao.insertGlossaryList(glossaryList);
        }
    }

    /**
     * Every series needs all ten listed keys and an "episodes" array, and every episode needs id,
     * name, media, size, version and description. A missing key throws and the whole result is
     * lost.
     */
    public static ArrayList<Series> parseSearchResult(String response , Context context) throws JSONException , Exception{
        JSONObject mainJSONObject = new JSONObject(response);
        JSONArray seriesjSONArray = mainJSONObject.getJSONArray("series");
        ArrayList<Series> seriesArrayList = new ArrayList<>();
        for (int i = 0; i < seriesjSONArray.length(); i++) {

            Series seriesModel = new Series();
            JSONObject seriesJSONModel = seriesjSONArray.getJSONObject(i);
            // Series Guid
            if(seriesJSONModel.getString("guid").trim().length() > 0)
                seriesModel.setSeriesId(seriesJSONModel.getString("guid").trim());
            else
                seriesModel.setSeriesId("null");

            // Series Title
            if(seriesJSONModel.getString("title").trim().length() > 0)
                seriesModel.setSeriesTitle(seriesJSONModel.getString("title").trim());
            else
                seriesModel.setSeriesTitle("null");

            // Series Description
            if(seriesJSONModel.getString("description").trim().length() > 0)
                seriesModel.setSeriesDescription(seriesJSONModel.getString("description").trim());
            else
                seriesModel.setSeriesDescription("null");

            // Series Cost
            if(seriesJSONModel.getString("cost").trim().length() > 0)
                seriesModel.setSeriesCost(seriesJSONModel.getString("cost").trim());
            else
                seriesModel.setSeriesCost("null");

            // Series Level
            if(seriesJSONModel.getString("level").trim().length() > 0)
                seriesModel.setSeriesLevel(seriesJSONModel.getString("level").trim());
            else
                seriesModel.setSeriesLevel("null");

            // Series Version
            if(seriesJSONModel.getString("version").trim().length() > 0)
                seriesModel.setSeriesVersion(Float.parseFloat(seriesJSONModel.getString("version").trim()));
            else
                seriesModel.setSeriesVersion(0.0f);

            // Series Media
            if(seriesJSONModel.getString("media").trim().length() > 0)
                seriesModel.setSeriesMediaType(seriesJSONModel.getString("media").trim());
            else
                seriesModel.setSeriesMediaType("null");

            // Series Icon
            if(seriesJSONModel.getString("icon").trim().length() > 0)
                seriesModel.setSeriesIcon(seriesJSONModel.getString("icon").trim());
            else
                seriesModel.setSeriesIcon("null");

            // Series Length
            if(seriesJSONModel.getString("length").trim().length() > 0)
                seriesModel.setSeriesLength(seriesJSONModel.getString("length").trim());
            else
                seriesModel.setSeriesLength("null");

            // Series No. of Episodes
            if(seriesJSONModel.getString("noofepisodes").trim().length() > 0)
                seriesModel.setSeriesNumberOfepisode(seriesJSONModel.getString("noofepisodes").trim());
            else
                seriesModel.setSeriesNumberOfepisode("null");

            ArrayList<Episode> episodeArrayList = new ArrayList<>();
            JSONArray episodeJSONArray = seriesJSONModel.getJSONArray("episodes");
            for (int j = 0; j < episodeJSONArray.length(); j++) {

                Episode episodeModel = new Episode();
                JSONObject episodeJSON = episodeJSONArray.getJSONObject(j);

                // Series Episode Id
                if(episodeJSON.getString("id").trim().length() > 0)
                    episodeModel.setEpisodeId(episodeJSON.getString("id").trim());
                else
                    episodeModel.setEpisodeId("null");

                // Series Episode Name
                if(episodeJSON.getString("name").trim().length() > 0)
                    episodeModel.setEpisodeName(episodeJSON.getString("name").trim());
                else
                    episodeModel.setEpisodeName("null");

                // Series Episode Media Type
                if(episodeJSON.getString("media").trim().length() > 0)
                    episodeModel.setEpisodeMediaType(episodeJSON.getString("media").trim());
                else
                    episodeModel.setEpisodeMediaType("null");

                // Series Episode Size
                if(episodeJSON.getString("size").trim().length() > 0)
                    episodeModel.setEpisodeSize(episodeJSON.getString("size").trim());
                else
                    episodeModel.setEpisodeSize("null");

                // Series Episode Version
                if(episodeJSON.getString("version").trim().length() > 0)
                    episodeModel.setEpisodeVersion(episodeJSON.getString("version").trim());
                else
                    episodeModel.setEpisodeVersion("null");

                // The content URL is optional and is set only when the key exists.
                if (episodeJSON.has("contenturl")) {
                    episodeModel.setContentUrl(episodeJSON.getString("contenturl").trim());
                }
                // Series Episode Description
                if(episodeJSON.getString("description").trim().length() > 0) {
                    // The raw description text is stored first; the keyword and upload-time
                    // extraction that follows is best effort, since any exception there is caught.
                    episodeModel.setEpisodeDescription((episodeJSON.getString("description").trim()));
                    try {
                        // Needs "description" to be an object with an "english" string; a plain
                        // string description throws here and is caught, so no keywords or upload
                        // time are set.
                        String englishDescription = episodeJSON.getJSONObject("description").getString("english");
                        if (englishDescription.contains("(#:#:#:#)")) {
                            // Takes the text after the first marker, e.g. "Intro(#:#:#:#)news,
                            // sport.@@T" gives keywords "news, sport" and upload text "T". A
                            // marker at the very end leaves no second element, and the index
                            // throws into the catch.
                            String keywords = englishDescription.split("\\(#:#:#:#\\)")[1];
                            if (keywords != null && keywords.contains("@@")) {
                                String descArr[] = keywords.split("@@");
                                if (descArr != null && descArr.length > 0)
                                    episodeModel.setKeywords(checkForDot(descArr[0]).trim());

                                if (descArr != null && descArr.length > 1)
                                    episodeModel.setUploadTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(descArr[1]).getTime());
                            } else if (keywords != null) {
                                episodeModel.setKeywords(checkForDot(keywords).trim());
                            }
                        } else {
                            // Without the marker, no keywords are set; only the upload time after
                            // "@@" is read.
                            if (englishDescription.contains("@@")) {
                                String descArr[] = englishDescription.split("@@");
                                if (descArr != null && descArr.length > 1)
                                    episodeModel.setUploadTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.getDefault()).parse(descArr[1]).getTime());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else
                    episodeModel.setEpisodeDescription("null");

                episodeArrayList.add(episodeModel);
            }

            seriesModel.setSeriesEpisodeList(episodeArrayList);
            seriesArrayList.add(seriesModel);
        }

        return seriesArrayList;
    }
    /**
     * Removes exactly one trailing period, e.g. "news, sport." gives "news, sport" and "a.." gives
     * "a.". It does not trim first, so "word. " keeps its period; null and empty input come back
     * unchanged.
     */
    public static String checkForDot(String descArr) {
        if (descArr == null) return descArr;
        if (descArr.length() > 0 && descArr.charAt(descArr.length() - 1) == '.') {
            return descArr.substring(0, descArr.length() - 1);
        } else {
            return descArr;
        }
    }
}
