/*
 * Stand-in for the speed-changer library's listener (the library can't be had): told of the
 * played seconds and of the end of playback.
 */
package com.bc.avm.audio.speed.rate.changer.event.notifier;

public interface IAudioLisner {
    void notifyEventPlaybackComplete();

    void notifyEventProgressChanged(int progress);
}
