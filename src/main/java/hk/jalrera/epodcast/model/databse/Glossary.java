/*
 * Plain bean for one glossary word with its definition and example, tied to an episode by
 * episodeId; all fields start null.
 */
package hk.jalrera.epodcast.model.databse;

/**
 * One glossary word of an episode, from its content file.
 */
public class Glossary {
    private String id;
    private String episodeId;
    private String word;
    private String def;
    private String example;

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

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }
}
