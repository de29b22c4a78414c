/*
 * Plain bean for one exercise question. Every field, the layouts, types and rubric included, is
 * kept as the raw string it was read as, so any parsing of the JSON array text happens in the code
 * that uses it. It has no behaviour, and all fields start null.
 */
package hk.jalrera.epodcast.model.databse;

/**
 * One exercise question of an episode. Its id is the episode id followed by the question's index;
 * answers, options and questionBody hold JSON array text.
 */
public class Questions {
    /**
     * Built from the episode id with the question's index appended, so the questions of one
     * episode share that prefix.
     */
    private String id;
    private String episodeId;
    /**
     * JSON array text, not a parsed list.
     */
    private String answers;
    /**
     * JSON array text, not a parsed list.
     */
    private String options;
    private String optionLayout;
    /**
     * JSON array text as well; the layout fields next to it are plain strings.
     */
    private String questionBody;
    private String questionLayout;
    private String responseType;
    private String questionRubric;
    private String questionType;
    private String modelParagraph;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getOptionLayout() {
        return optionLayout;
    }

    public void setOptionLayout(String optionLayout) {
        this.optionLayout = optionLayout;
    }

    public String getQuestionBody() {
        return questionBody;
    }

    public void setQuestionBody(String questionBody) {
        this.questionBody = questionBody;
    }

    public String getQuestionLayout() {
        return questionLayout;
    }

    public void setQuestionLayout(String questionLayout) {
        this.questionLayout = questionLayout;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getQuestionRubric() {
        return questionRubric;
    }

    public void setQuestionRubric(String questionRubric) {
        this.questionRubric = questionRubric;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getModelParagraph() {
        return modelParagraph;
    }

    public void setModelParagraph(String modelParagraph) {
        this.modelParagraph = modelParagraph;
    }
}
