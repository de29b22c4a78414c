/*
 * Stand-in for the speed-changer library's event notifier (the library can't be had). The last
 * notifier made is the one that the playing side reaches through the static calls, which hand the
 * event to its listener on the calling thread.
 */
package com.bc.avm.audio.speed.rate.changer.event.notifier;

public class AudioEventNotifier {
    private static AudioEventNotifier current;
    private final IAudioLisner listener;

    public AudioEventNotifier(IAudioLisner listener) {
        this.listener = listener;
        current = this;
    }

    public static void progressChanged(int seconds) {
        AudioEventNotifier notifier = current;
        if (notifier != null) notifier.listener.notifyEventProgressChanged(seconds);
    }

    public static void playbackComplete() {
        AudioEventNotifier notifier = current;
        if (notifier != null) notifier.listener.notifyEventPlaybackComplete();
    }
}
