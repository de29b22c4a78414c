/*
 * Stand-in for the web image cache: keeps up to maxSize images in memory (and their bytes in
 * cacheDir when one is given), fetches the missing ones on the executor (a small pool when null)
 * and sends each through the bus to the ImageView that asked for it.
 */
package com.commonsware.cwac.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SimpleWebImageCache<B extends ThumbnailBus, M extends ThumbnailMessage> {

    private static final String TAG = "SimpleWebImageCache";

    private final File cacheDir;
    private final Executor executor;
    private final LruCache<String, Bitmap> images;
    private final B bus;

    public SimpleWebImageCache(File cacheDir, Executor executor, int maxSize, B bus) {
        this.cacheDir = cacheDir;
        this.executor = executor != null ? executor : Executors.newFixedThreadPool(2);
        this.images = new LruCache<String, Bitmap>(maxSize);
        this.bus = bus;
    }

    /** Shows the image of url in view: at once when cached, else once it is fetched. */
    public void handleImageView(final ImageView view, final String url) {
        Bitmap cached = images.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = bytes(url);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        images.put(url, bitmap);
                        bus.send(new ThumbnailMessage(url, view, bitmap));
                    }
                } catch (IOException e) {
                    Log.w(TAG, "error loading " + url, e);
                }
            }
        });
    }

    private byte[] bytes(String url) throws IOException {
        File file = cacheDir == null ? null : new File(cacheDir, URLEncoder.encode(url, "UTF-8"));
        if (file != null && file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        byte[] data;
        try (InputStream in = new URL(url).openStream()) {
            data = in.readAllBytes();
        }
        if (file != null) {
            Files.write(file.toPath(), data);
        }
        return data;
    }
}
