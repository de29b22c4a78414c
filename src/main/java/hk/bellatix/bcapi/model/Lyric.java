/*
 * Collects timed text lines in the order they are added, alongside three optional tag strings.
 * addLyric appends to the same list object that getLyrics hands out, so later additions show up in
 * a list a caller already holds.
 */
package hk.bellatix.bcapi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Timed lines of a script or lyric, with the title, artist and album tags of an LRC file.
 * getLyrics returns the live list, which callers sort.
 */
public class Lyric implements Serializable {

    private static final long serialVersionUID = -6384527261570123290L;

    /**
     * Starts empty and is never replaced, so a list taken from getLyrics stays current after later
     * addLyric calls.
     */
    private List<LyricLine> lyrics = new ArrayList<LyricLine>();

    /**
     * Null until setTitle runs; artist and album work the same way.
     */
    private String title;

    private String artist;

    private String album;

    /**
     * Appends without checking time or text, so two lines with the same time are both kept, in the
     * order added.
     */
    public void addLyric(int time, String text) {
        lyrics.add(new LyricLine(time, text));
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public List<LyricLine> getLyrics() {
        return lyrics;
    }

    public String getTitle() {
        return title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
