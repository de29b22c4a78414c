/*
 * Fills a grid with one thumbnail per series. Each image is looked up as a drawable resource named
 * after the lower-cased series id. Cells are recycled through a ViewHolder stored as the view's
 * tag. Tapping a thumbnail opens SeriesDetailActivity with that series as a parcelable extra and
 * the screen type "mycontentRow".
 */
package hk.jalrera.epodcast.series;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.model.Series;

import java.util.ArrayList;

public class SeriesAdapter extends SeriesListViewAdapter {

    private static final String TAG = "SeriesAdapter";
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Series> seriesList;

    /**
     * The inflater is fetched once from the activity. The list is kept by reference, so later
     * changes to that same list show up in getCount.
     */
    public SeriesAdapter(Activity activity, ArrayList<Series> seriesList) {
        this.activity = activity;
        this.seriesList = seriesList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // There is one grid cell for each series in the list.
        return seriesList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        inflater.inflate(R.layout.series_grid_view, null);

        final ViewHolder holder;

        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // ImageView is cached in the tag. Otherwise the cached holder is reused and the layout is
        // not searched again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.series_grid_view, null);
            holder.seriesThumbnail = (ImageView) convertView.findViewById(R.id.series_thumbnail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.seriesThumbnail != null) {
            // Thumbnail drawable is named after the lower-cased series id
            String id = seriesList.get(position).getSeriesId().toLowerCase();
            // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws.
            // The exception is caught and the cell is cleared, so a recycled view does not keep
            // another series' image.
            try {
                int resId = activity.getResources()
                        .getIdentifier("drawable/" + id, "drawable", activity.getPackageName());
                holder.seriesThumbnail.setImageDrawable(activity.getResources().getDrawable(resId));
            }catch (Exception e){
                e.printStackTrace();
                holder.seriesThumbnail.setImageDrawable(null);
            }
        }


        // The listener is set again on every bind, so a recycled cell opens the series at its
        // current position and not the one it first showed.
        holder.seriesThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Series seriesSearchResult = seriesList.get(position);
                Intent i = new Intent(activity, SeriesDetailActivity.class);
                // SeriesDetailActivity reads both extras, and "mycontentRow" is one of the screen
                // types for which it shows the edit menu items.
                i.putExtra("screentype", "mycontentRow");
                i.putExtra("searchResult", seriesSearchResult);
                activity.startActivity(i);
            }
        });



        return convertView;
    }

    /**
     * Holds a cell's looked-up views so that rebinding a recycled cell needs no findViewById call.
     */
    public static class ViewHolder {
        public ImageView seriesThumbnail;
    }
}
