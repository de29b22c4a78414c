/*
 * Feeds the same sample.lrc resource to two LRC parsers of the same simple name and expects one
 * identical result, so the two must stay in step.
 */
package hk.jalrera.lyric;

import static org.junit.Assert.assertEquals;

import hk.bellatix.bcapi.model.Lyric;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** Both LRC parsers of the tree read the same file. */
public class LyricParsersTest {

    /**
     * The expected entries in the order the parsers return them; the same text appears at both
     * 3500 and 12000, so repeated lines must each be kept.
     */
    private static final String EXPECTED = "[[1050: Good morning.], [3500: Lovely day, isn't it?], "
            + "[7000: Yes, very.], [12000: Lovely day, isn't it?], [3600250: See you.]]";

    /**
     * Opens a fresh stream on each call, because a parser reads it to the end; the resource is
     * looked up from the root of the test classpath.
     */
    private static InputStream sample() {
        return LyricParsersTest.class.getResourceAsStream("/sample.lrc");
    }

    private static void assertSample(Lyric lyric) {
        assertEquals(EXPECTED, lyric.getLyrics().toString());
        assertEquals("Morning Walk", lyric.getTitle());
        assertEquals("The Readers", lyric.getArtist());
        assertEquals("Listening Practice", lyric.getAlbum());
    }

    @Test
    public void lyricParserReadsTimedLinesAndTags() throws IOException {
        assertSample(LyricParser.parseLyric(sample(), "UTF-8"));
    }

    @Test
    public void bcapiLyricParserReadsTimedLinesAndTags() throws IOException {
        // Named in full because this parser shares its simple name with the LyricParser of this
        // test's own package.
        assertSample(hk.bellatix.bcapi.lyric.LyricParser.parseLyric(sample(), "UTF-8"));
    }
}
