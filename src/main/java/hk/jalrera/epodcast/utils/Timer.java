/*
 * Measures elapsed whole seconds on the elapsedRealtime clock, which keeps counting while the
 * device sleeps; stop() without a running start changes nothing.
 */
package hk.jalrera.epodcast.utils;

import android.os.SystemClock;

/**
 * Stopwatch for the time spent on a media stretch: start() begins a stretch, stop() ends it, and
 * the elapsed time is that of the last stretch (up to now while it still runs).
 */
public class Timer {

    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public void stop() {
        if (running) {
            stopTime = SystemClock.elapsedRealtime();
            running = false;
        }
    }

    public long getElapsedTimeSecs() {
        long end = running ? SystemClock.elapsedRealtime() : stopTime;
        // Integer division truncates: 2999 ms gives 2 seconds.
        return (end - startTime) / 1000;
    }
}
