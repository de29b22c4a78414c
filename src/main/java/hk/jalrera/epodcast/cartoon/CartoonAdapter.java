/*
 * Turns Cartoon items into list rows. A row with an icon URL shows a placeholder image tagged with
 * that URL, for a wrapping adapter to load later; a row without one hides the image.
 */
package hk.jalrera.epodcast.cartoon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Cartoon;

import org.apache.commons.lang.StringUtils;

/**
 * Rows of the cartoon list: the thumbnail (its URL in the image's tag, for the ThumbnailAdapter
 * wrapper) and the title.
 */
public class CartoonAdapter extends ArrayAdapter<Cartoon> {

    public CartoonAdapter(Context context) {
        // Resource id 0 is never used, because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated only when no recycled row is offered; recycled rows are refilled below.
            row = LayoutInflater.from(getContext()).inflate(R.layout.series_row, null);
        }
        Cartoon cartoon = getItem(position);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        if (!StringUtils.isEmpty(cartoon.getIconUrl())) {
            // Reset on every bind so a recycled row doesn't keep the previous cartoon's picture.
            image.setImageResource(R.drawable.placeholder);
            image.setTag(cartoon.getIconUrl());
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView title = (TextView) row.findViewById(R.id.title);
        // A null title is shown as an empty string.
        title.setText(StringUtils.defaultString(cartoon.getTitle()));
        return row;
    }
}
