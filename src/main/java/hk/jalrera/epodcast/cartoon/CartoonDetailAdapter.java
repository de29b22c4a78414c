/*
 * Grid adapter for a cartoon's pages that draws each item's thumbnail from a local file. Besides
 * ArrayAdapter's own list, it keeps a second list, detailItems, which the add override extends in
 * step so the full list can be handed to another screen.
 */
package hk.jalrera.epodcast.cartoon;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import hk.jalrera.epodcast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CartoonDetailAdapter extends ArrayAdapter<CartoonDetailItem> {
    private static final String TAG = "CartoonDetailAdapter";
    /**
     * Grows only through the add override and the list constructor; other ArrayAdapter changes
     * such as remove or clear do not reach it.
     */
    private List<CartoonDetailItem> detailItems = new ArrayList<CartoonDetailItem>();

    public CartoonDetailAdapter(Context context) {
        super(context, 0, new ArrayList<CartoonDetailItem>());
    }

    public CartoonDetailAdapter(Context context, List<CartoonDetailItem> items) {
        super(context, 0, items);
        detailItems.addAll(items);
    }

    public List<CartoonDetailItem> getDetailItems() {
        return detailItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when no recycled view is offered; a recycled row is
            // rebound below like a new one.
            row = inflater.inflate(R.layout.cartoon_detail_row, null);
        }
        
        ImageView image = (ImageView) row.findViewById(R.id.image);
        CartoonDetailItem detailItem = getItem(position);
        String imageFile = detailItem.getThumbnail();
        // The loading task stores an empty path for an image it had no URL for, so such a row
        // hides its image instead of decoding. Otherwise the file is decoded each time the row is
        // bound.
        if (StringUtils.isBlank(imageFile)) {
            image.setVisibility(View.GONE);
        } else {
            Drawable drawable = BitmapDrawable.createFromPath(imageFile);
            image.setImageDrawable(drawable);
            image.setVisibility(View.VISIBLE);
        }
        

        return row;
    }

    @Override
    public void add(CartoonDetailItem object) {
        detailItems.add(object);
        super.add(object);
    }
}
