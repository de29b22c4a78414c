/*
 * Finds the lyric line that is playing at a given time. Line i is current when its start time is
 * at or before the time and the next line's start time is after it; the last line has no end. The
 * found index is cached in cachedLyricCurrentLines, and setLyric and setTime reset the cache to -1
 * so the next query scans again. Every query dereferences lyric, so setLyric must have been called
 * with a lyric first.
 */
package hk.jalrera.epodcast.player;

import hk.bellatix.bcapi.model.Lyric;
import hk.bellatix.bcapi.model.LyricLine;

import java.util.List;

public class LyricManagerImpl implements LyricManager {

    private Lyric lyric;
    private int time;

    /**
     * -1 marks the cache as stale; every real index is 0 or more.
     */
    private int cachedLyricCurrentLines = -1;

    
    /* (non-Javadoc)
     * @see hk.jalrera.epodcast.player.LyricManager#getCurrentLyric()
     */
    @Override
    public String getCurrentLyric() {
        int line = getLyricCurrentLines();
        // With an empty lyric the index is 0, and get(0) throws IndexOutOfBoundsException.
        return lyric.getLyrics().get(line).getText();
    }

    
    /* (non-Javadoc)
     * @see hk.jalrera.epodcast.player.LyricManager#getLyricCurrentLines()
     */
    @Override
    public int getLyricCurrentLines() {
        if (cachedLyricCurrentLines < 0) {
            cachedLyricCurrentLines = getRawLyricCurrentLines();
        }
        return cachedLyricCurrentLines;
    }

    /**
     * The start is inclusive and the end exclusive. For example, with lines starting at 1000 and
     * 4000, time 2500 falls in the first line and time 4000 falls in the second.
     */
    private boolean isCurrentLyric(LyricLine current, LyricLine next) {
        int currentStartTime = current.getTime();
        int currentEndTime;
        if (next != null)
            currentEndTime = next.getTime();
        else
            currentEndTime = Integer.MAX_VALUE;
        return (time >= currentStartTime && time < currentEndTime);
    }
    
    /**
     * Returns the first line that matches, so the result is right only when the lines are in
     * ascending time order, as both parsers leave them.
     */
    private int getRawLyricCurrentLines() {
        List<LyricLine> lines = lyric.getLyrics();
        for (int i = 0; i < lines.size(); i++) {
            // The last line has no successor, so null is passed to make its range open-ended.
            if (i == (lines.size() - 1)) {
                if (isCurrentLyric(lines.get(i), null)) { 
                    return i;
                }
            }
            else {
                if (isCurrentLyric(lines.get(i), lines.get(i + 1))) {
                    return i;
                }
            }
        }
        // Reached when the time is before the first line's start (for example 500 with the first
        // line at 1000) or when the list is empty. The 0 is cached like any other index.
        return 0;
    }
    
    /* (non-Javadoc)
     * @see hk.jalrera.epodcast.player.LyricManager#getLyricTotalLines()
     */
    @Override
    public int getLyricTotalLines() {
        return lyric.getLyrics().size();
    }
    
    /* (non-Javadoc)
     * @see hk.jalrera.epodcast.player.LyricManager#setLyric(hk.bellatix.bcapi.model.Lyric)
     */
    @Override
    public void setLyric(Lyric lyric) {
        this.lyric = lyric;
        cachedLyricCurrentLines = -1;
    }
    
    /* (non-Javadoc)
     * @see hk.jalrera.epodcast.player.LyricManager#setTime(int)
     */
    @Override
    public void setTime(int time) {
        this.time = time;
        cachedLyricCurrentLines = -1;
    }

    
    /* (non-Javadoc)
     * @see hk.jalrera.epodcast.player.LyricManager#getLyric()
     */
    @Override
    public Lyric getLyric() {
        return this.lyric;
    }
}
