/*
 * Holds a lyric and a playback time in milliseconds and reports which line is current for that
 * time and how many lines there are.
 */
package hk.jalrera.epodcast.player;

import hk.bellatix.bcapi.model.Lyric;

public interface LyricManager {

    public abstract String getCurrentLyric();

    public abstract int getLyricCurrentLines();

    public abstract int getLyricTotalLines();

    public abstract void setLyric(Lyric lyric);

    public abstract void setTime(int time);

    public abstract Lyric getLyric();

}
