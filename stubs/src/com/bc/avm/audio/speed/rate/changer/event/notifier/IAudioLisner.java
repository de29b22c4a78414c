package com.bc.avm.audio.speed.rate.changer.event.notifier;

/**
 * Stand-in for the speed-changer library's listener (the library can't be had): told of the
 * played seconds and of the end of playback.
 */
public interface IAudioLisner {
    void notifyEventPlaybackComplete();

    void notifyEventProgressChanged(int progress);
}
