package hk.jalrera.epodcast.series;

import android.widget.BaseAdapter;

/**
 * An adapter that lists series in a list or grid view (SeriesAdapter). The network and ad
 * listeners tell it apart from the episode adapter and leave it alone.
 */
public abstract class SeriesListViewAdapter extends BaseAdapter {
}
