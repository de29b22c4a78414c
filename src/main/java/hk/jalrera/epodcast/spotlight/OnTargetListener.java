/*
 * Callbacks that Spotlight calls as it moves onto a target and off it.
 */
package hk.jalrera.epodcast.spotlight;

/** Told when its target is spotlighted and when the spotlight leaves it. */
public interface OnTargetListener {
    void onStarted();

    void onEnded();
}
