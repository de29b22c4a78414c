/*
 * Binds Episode items to series_row views that the list recycles. A reused row is refilled rather
 * than inflated again, so every branch must reset whatever an earlier episode set on it.
 */
package hk.jalrera.epodcast.episode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Episode;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Rows of a series' episodes: the thumbnail (its URL in the image's tag, for the ThumbnailAdapter
 * wrapper) and the title.
 */
public class EpisodeAdapter extends ArrayAdapter<Episode> {

	public EpisodeAdapter(Context context, List<Episode> episodes) {
		super(context, 0, episodes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.series_row, null);
		}
		Episode episode = getItem(position);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		// Both branches set the visibility because a recycled row may still show another episode's
		// image. A non-empty URL shows the placeholder until the image is loaded elsewhere; an
		// empty or null URL hides the image.
		if (!StringUtils.isEmpty(episode.getIconUrl())) {
			image.setImageResource(R.drawable.placeholder);
			image.setTag(episode.getIconUrl());
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		TextView title = (TextView) row.findViewById(R.id.title);
		// defaultString turns a null title into "", so a recycled row never keeps the previous
		// episode's title.
		title.setText(StringUtils.defaultString(episode.getTitle()));
		return row;
	}
}
