/*
 * Keeps one process-wide instance built on the application context. DisplayImage shows the stub,
 * starts a Glide load into the image view, and hides the stub only once the image is ready.
 */
package hk.jalrera.epodcast.lazyimageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads an image from a URL into an ImageView through Glide, which caches it in memory and on
 * disk. The stub image shows until the image has loaded.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // The application context outlives any activity passed in, so the static instance does not
        // keep that activity alive.
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        // The first caller's context builds the instance; later calls ignore their argument.
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * The container and the device type are kept for the callers' signature; Glide sizes the image
     * to the view.
     */
    public void DisplayImage(String url, LinearLayout container, ImageView image, final ImageView stub, int deviceType) {
        if (stub != null) {
            stub.setVisibility(View.VISIBLE);
        }
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its own failure handling; the stub stays
                // visible after a failed load.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (stub != null) {
                    stub.setVisibility(View.GONE);
                }
                // Returning false again so that Glide still sets the loaded image on the view.
                return false;
            }
        }).into(image);
    }
}
