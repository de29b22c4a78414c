/*
 * Stand-in for the thumbnail library's adapter: wraps a ListAdapter and, in each row, loads the
 * image whose URL is the tag of each ImageView named by imageIds, through the cache.
 */
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.cache.SimpleWebImageCache;

public class ThumbnailAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
    private final int[] imageIds;

    public ThumbnailAdapter(Activity activity, ListAdapter wrapped,
            SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache, int[] imageIds) {
        this.wrapped = wrapped;
        this.cache = cache;
        this.imageIds = imageIds;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        for (int id : imageIds) {
            View image = row.findViewById(id);
            if (image instanceof ImageView && image.getTag() instanceof String
                    && !((String) image.getTag()).isEmpty()) {
                cache.handleImageView((ImageView) image, (String) image.getTag());
            }
        }
        return row;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }
}
