/*
 * Serializable full view of one episode: title, quiz text, audio link and the timed scripts. The
 * scripts are held as a Lyric, the same type LyricParser.parseLyric returns.
 */
package hk.bellatix.bcapi.model;

import java.io.Serializable;

public class EpisodeDetail implements Serializable {

    private static final long serialVersionUID = 8573308029163210175L;

    /**
     * The boxed id stays null until setId is called, unlike the int ids on the other models.
     */
    private Integer id;
    private String title;
    private String quiz;
    private String audioUrl;

    private Lyric scripts;

    public String getAudioUrl() {
        return audioUrl;
    }

    public Integer getId() {
        return id;
    }

    public String getQuiz() {
        return quiz;
    }

    public Lyric getScripts() {
        return scripts;
    }

    public String getTitle() {
        return title;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public void setQuiz(String quiz) {
        this.quiz = quiz;
    }
    public void setScripts(Lyric scripts) {
        this.scripts = scripts;
    }
    public void setTitle(String title) {
        this.title = title;
    }

}
