/*
 * Reads LRC-style timed lyric text into a Lyric. parse reads all lines in the given charset,
 * passes each to addLyricLine, and then sorts the collected lines by time. A line can carry
 * several time tags such as [mm:ss.xx] or [hh:mm:ss.xx]; the text after the last tag is added once
 * for each tag, at that tag's offset in milliseconds. Separately, the tags [ti:...], [ar:...] and
 * [al:...] set the title, the artist and the album, and other names are ignored. An instance holds
 * the two compiled patterns, and the static parseLyric creates a new parser for each call.
 */
package hk.jalrera.lyric;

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
     * The groups are an optional two-digit hour, the minutes, the seconds, and a fraction of zero
     * to three digits. "[02:03.5]" leaves the hour group null, while "[01:02:03.5]" reads hour 1,
     * minute 2, second 3 and fraction 5.
     */
    private static final String TIME_PATTERN = "\\[([0-9]{2})?:?([0-9]{2}):([0-9]{2})\\.([0-9]{0,3})\\]";
    /**
     * The name must be lowercase letters, so a time tag such as [00:12.34] never matches here.
     */
    private static final String META_PATTERN = "\\[([a-z]+):([^\\]]+)\\]";

    private Pattern pattern;
    private Pattern metaPattern;
    
    private LyricParser() {
        this.pattern = Pattern.compile(TIME_PATTERN);
        this.metaPattern = Pattern.compile(META_PATTERN);
    }
    
    public static Lyric parseLyric(InputStream input, String encoding) throws IOException {
        LyricParser parser = new LyricParser();
        return parser.parse(input, encoding);
    }
    
    /**
     * 
     * Parse a lyric file from a given input stream.
     * 
     * @param input     input stream
     * @param encoding  encoding of the source
     * @return          Lyric object instance
     * @throws IOException      error reading the input stream
     */
    public Lyric parse(InputStream input, String encoding) throws IOException {
        Lyric lyric = new Lyric();
        List<String> lines = IOUtils.readLines(input, encoding);
        for (String line: lines) {
            addLyricLine(lyric, line);
        }
        // One line with several tags adds entries that can be out of order, so the lines are
        // sorted once all input has been read.
        Collections.sort(lyric.getLyrics());
        return lyric;
    }

    public void addLyricLine(Lyric lyric, String lyricLine) {
        List<Integer> positions = new ArrayList<Integer>();
        Matcher matcher = pattern.matcher(lyricLine);
        // Marks the end of the last time tag found; the lyric text starts there.
        int lastPosition = 0;
        while(matcher.find()) {
            // TIME_PATTERN always has four groups, so this check does not fire.
            if (matcher.groupCount() != 4)
                throw new AssertionError("matcher matched count not 3 or 4, impossible!");
            int hour;
            if (matcher.group(1) == null)
                hour = 0;
            else
                hour = Integer.parseInt(matcher.group(1));
            int minute = Integer.parseInt(matcher.group(2));
            int second = Integer.parseInt(matcher.group(3));
            String fraction = matcher.group(4);
            int ms = fraction.isEmpty() ? 0 : Integer.parseInt(fraction);
            // The fraction is scaled to milliseconds by its number of digits: "5" gives 500, "50"
            // gives 500 and "500" stays 500.
            if (fraction.length() == 1)
                ms = ms * 100;
            else if (fraction.length() == 2)
                ms = ms * 10;
            lastPosition = matcher.end();
            // For example, [01:02:03.5] gives 500 + 3000 + 120000 + 3600000 = 3723500. With
            // two-digit fields the largest value, about 99 hours, is near 356 million ms and fits
            // in an int.
            positions.add(ms + second * 1000 + minute * 1000 * 60 + hour * 1000 * 60 * 60);
        }
        // A line without any time tag, such as a metadata line, adds no lyric text.
        // "[00:12.50][01:05.00]Hello" adds "Hello" at 12500 and at 65000.
        if (positions.size() > 0) {
            String lyricString = lyricLine.substring(lastPosition);
            for (Integer position: positions) {
                lyric.addLyric(position, lyricString);
            }
        }
        // Metadata tags are searched on every line, including lines that also carry time tags.
        Matcher metaMatcher = metaPattern.matcher(lyricLine);
        while(metaMatcher.find()) {
            String name = metaMatcher.group(1);
            String value = metaMatcher.group(2);
            if ("ti".equals(name))
                lyric.setTitle(value);
            else if ("ar".equals(name))
                lyric.setArtist(value);
            else if ("al".equals(name))
                lyric.setAlbum(value);
        }
    }
}
