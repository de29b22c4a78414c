/*
 * Stand-in for the thumbnail library's bus: hands loaded images to their ImageViews on the main
 * thread, unless the view was recycled for another URL meanwhile.
 */
package com.commonsware.cwac.thumbnail;

import android.os.Handler;
import android.os.Looper;

public class ThumbnailBus {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void send(final ThumbnailMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (message.url.equals(message.view.getTag())) {
                    message.view.setImageBitmap(message.bitmap);
                }
            }
        });
    }
}
