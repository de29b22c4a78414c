/*
 * Playback actions a player screen offers: start, stop, and showing or seeking a position.
 */
package hk.jalrera.epodcast.player;

public interface EpisodePlayerView {

    void startAudio();

    void stopAudio();

    void setTime(int time, boolean fromUser);

}
