/*
 * Plain holder with public fields that are read and written directly, one instance per series.
 */
package hk.jalrera.epodcast.model;

/**
 * Episodes watched in one series, stored as a Gson list in the preferences. episode_id holds the
 * watched episode ids separated by commas.
 */
public class FirebaseEpisodeWatched {
    public String series_id;
    public String episode_id;
    public int episode_watched_count;
    public int total_count;
}
