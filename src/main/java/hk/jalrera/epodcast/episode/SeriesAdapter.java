/*
 * Turns Series objects into series_row views for the series list, which SeriesListActivity wraps
 * in a thumbnail adapter. A row whose series has an icon URL shows a placeholder and carries the
 * URL as the image tag for the wrapper to use; a row without one hides the image.
 */
package hk.jalrera.epodcast.episode;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Series;

import org.apache.commons.lang.StringUtils;

public class SeriesAdapter extends ArrayAdapter<Series> {

	private static final String TAG = "SeriesAdapter";

	public SeriesAdapter(Context context) {
		// The resource id is 0 because getView inflates series_row itself rather than relying on
		// ArrayAdapter's default view.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows are reused, so every view state set below must be set again on each call.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.series_row, null);
		}

		Series series = this.getItem(position);
		assert series != null : "series cannot be null";

		ImageView image = (ImageView) row.findViewById(R.id.image);
		// VISIBLE is restored explicitly because a recycled row may have been set to GONE for an
		// earlier series with no icon.
		if (!StringUtils.isEmpty(series.getIconUrl())) {
			image.setImageResource(R.drawable.placeholder);
			image.setTag(series.getIconUrl());
			image.setVisibility(android.view.View.VISIBLE);
		} else {
			image.setVisibility(android.view.View.GONE);
		}
		Log.d(TAG, String.format("list item: %d - %s", position, series.getTitle()));
		TextView title = (TextView) row.findViewById(R.id.title);
		// defaultString shows an empty title instead of "null" when a series has no title.
		title.setText(StringUtils.defaultString(series.getTitle()));

		return row;
	}

}
