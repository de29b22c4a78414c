/*
 * Turns LRC-style timed text into a Lyric. parse reads every line in the given encoding and hands
 * each to addLyricLine. addLyricLine turns each bracketed time tag into a millisecond offset and
 * stores the text after the tags under each offset. It also takes title, artist and album from ti,
 * ar and al tags. Once all lines are in, the lyric list is sorted into time order. parseLyric is
 * the entry point; it builds a fresh parser with both patterns compiled.
 */
package hk.bellatix.bcapi.lyric;

import hk.bellatix.bcapi.model.Lyric;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class LyricParser {

    /**
     * Hours are an optional two-digit group ahead of the minutes, so both [mm:ss.f] and
     * [hh:mm:ss.f] match. The fraction may have zero to three digits.
     */
    private final static String TIME_PATTERN =
            "\\[([0-9]{2})?:?([0-9]{2}):([0-9]{2})\\.([0-9]{0,3})\\]";
    /**
     * Keys must be lowercase letters, so a time tag such as [01:02.50] never matches here.
     */
    private final static String META_PATTERN = "\\[([a-z]+):([^\\]]+)\\]";
    private Pattern pattern;
    private Pattern metaPattern;

    private LyricParser() {
        pattern = Pattern.compile(TIME_PATTERN);
        metaPattern = Pattern.compile(META_PATTERN);
    }

    public static Lyric parseLyric(InputStream input, String encoding) throws IOException {
        LyricParser parser = new LyricParser();
        return parser.parse(input, encoding);
    }

    public void addLyricLine(Lyric lyric, String line) {
        List<Integer> indexes = new ArrayList<Integer>();

        Matcher matcher = pattern.matcher(line);
        // Ends up at the end of the last time tag, so the text after all of a line's tags is
        // shared by every timestamp on it.
        int end = 0;
        while (matcher.find()) {

            if (matcher.groupCount() != 4) {
                throw new AssertionError("matcher matched count not 3 or 4, impossible!");
            }
            int tmpH = matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1));
            int tmpM = Integer.parseInt(matcher.group(2));
            int tmpS = Integer.parseInt(matcher.group(3));
            // fraction digits are scaled by their count to milliseconds
            String msStr = matcher.group(4);
            int tmpMS = msStr.isEmpty() ? 0 : Integer.parseInt(msStr);
            // Example: [01:02.5] gives minutes 1, seconds 2 and fraction "5" scaled to 500, so
            // 62500 ms; [01:02.50] scales 50 by 10 and gives the same 62500. An empty fraction
            // counts as 0.
            tmpMS = msStr.length() == 1 ? tmpMS * 100 : msStr.length() == 2 ? tmpMS * 10 : tmpMS;
            end = matcher.end();
            indexes.add((tmpH * 1000 * 60 * 60) + (tmpMS + tmpS * 1000 + tmpM * 1000 * 60));
        }

        // A line with no time tag adds nothing, while a line with several tags adds the same text
        // once per tag.
        if (indexes.size() > 0) {
            String lyricStr = line.substring(end);
            for (Integer index : indexes) {
                lyric.addLyric(index, lyricStr);
            }
        }

        // parse meta data
        Matcher metaMatcher = metaPattern.matcher(line);
        while (metaMatcher.find()) {
            String key = metaMatcher.group(1);
            String value = metaMatcher.group(2);
            // Unknown keys are ignored, and a repeated key overwrites the earlier value.
            if ("ti".equals(key)) {
                lyric.setTitle(value);
            } else if ("ar".equals(key)) {
                lyric.setArtist(value);
            } else if ("al".equals(key)) {
                lyric.setAlbum(value);
            }
        }
    }

    public Lyric parse(InputStream input, String encoding) throws IOException {
        Lyric result = new Lyric();
        List<String> lines = IOUtils.readLines(input, encoding);
        for (String line : lines) {
            addLyricLine(result, line);
        }
        // Collections.sort is stable, so entries with equal times keep their file order. Empty
        // input yields a Lyric with no entries.
        Collections.sort(result.getLyrics());
        return result;
    }

}
