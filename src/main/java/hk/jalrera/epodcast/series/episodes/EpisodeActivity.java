/*
 * A single static series id, shared by every reader and writer.
 */
package hk.jalrera.epodcast.series.episodes;

/**
 * Holds the id of the series whose episodes the launcher is storing.
 */
public class EpisodeActivity {
    public static String seriesId;
}
