/*
 * Stand-in for the thumbnail library's message: an image loaded for the ImageView that asked for
 * it by URL.
 */
package com.commonsware.cwac.thumbnail;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ThumbnailMessage {

    final String url;
    final ImageView view;
    final Bitmap bitmap;

    public ThumbnailMessage(String url, ImageView view, Bitmap bitmap) {
        this.url = url;
        this.view = view;
        this.bitmap = bitmap;
    }
}
