/*
 * Checks which line index LyricManagerImpl selects for each playback time, in milliseconds, on a
 * three-line Lyric.
 */
package hk.jalrera.epodcast.player;

import static org.junit.Assert.assertEquals;

import hk.bellatix.bcapi.model.Lyric;

import org.junit.Test;

/** The time-to-line rule that the transcript's highlight follows. */
public class LyricManagerImplTest {

    @Test
    public void aLineRunsFromItsTimeUpToTheNextLineAndTheLastOneToTheEnd() {
        Lyric lyric = new Lyric();
        lyric.addLyric(1000, "one");
        lyric.addLyric(2500, "two");
        lyric.addLyric(5000, "three");
        LyricManagerImpl manager = new LyricManagerImpl();
        manager.setLyric(lyric);
        int[][] cases = { { 0, 0 }, { 1000, 0 }, { 2499, 0 }, { 2500, 1 }, { 4999, 1 }, { 5000, 2 }, { 99000, 2 } };
        for (int[] c : cases) {
            manager.setTime(c[0]);
            assertEquals("at " + c[0], c[1], manager.getLyricCurrentLines());
        }
        assertEquals("three", manager.getCurrentLyric());
        assertEquals(3, manager.getLyricTotalLines());
    }
}
