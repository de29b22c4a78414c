/*
 * Plain bean for one transcript line, which TapeScriptDao stores as one row per instance in list
 * order. The start and end times are ints written unchanged to INTEGER columns.
 */
package hk.jalrera.epodcast.model.databse;

/**
 * One line of an episode's transcript: media start and stop times, the text as JSON keyed by
 * locale, and the line's glossary as JSON array text (or "null").
 */
public class TapeScript {
    private String episodeId;
    private int startTime;
    private int endTime;
    private String episodeTranscript;
    /**
     * A missing glossary may be the text "null" rather than a Java null, so checks for none must
     * compare the text as well.
     */
    private String glossary;

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getEpisodeTranscript() {
        return episodeTranscript;
    }

    public void setEpisodeTranscript(String episodeTranscript) {
        this.episodeTranscript = episodeTranscript;
    }

    public String getGlossary() {
        return glossary;
    }

    public void setGlossary(String glossary) {
        this.glossary = glossary;
    }
}
