/*
 * Binds series entries to RecyclerView rows built from one layout that holds both a series row and
 * an ad view, and shows one or the other by whether the entry has a series id. The adapter keeps
 * the caller's list reference, so removeAds deletes the id-less entries from that same list before
 * refreshing. A tap on a series row goes through launchEpisodeList, which starts
 * SeriesDetailActivity with the series as an extra.
 */
package hk.jalrera.epodcast.series;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.lazyimageloader.ImageLoader;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the all-series list. Entries without a series id are the ad places that
 * SeriesListActivity put after every third series; a tap on a series opens its detail screen.
 */
public class SeriesRecyclerViewAdapter extends RecyclerView.Adapter<SeriesRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Series> seriesList;
    private int adCount;

    public SeriesRecyclerViewAdapter(Context context, ArrayList<Series> seriesList, int adCount) {
        this.context = context;
        this.seriesList = seriesList;
        this.adCount = adCount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.mycontent_series_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Series series = seriesList.get(position);
        // Both views are set on every bind because a recycled holder may last have shown the other
        // kind of entry.
        boolean isAd = series.getSeriesId() == null;
        holder.adView.setVisibility(isAd ? View.VISIBLE : View.GONE);
        holder.row.setVisibility(isAd ? View.GONE : View.VISIBLE);
        if (isAd) {
            // Clearing the listener keeps a recycled holder that last showed a series from opening
            // that series when the ad is tapped.
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.name.setText(Utils.getLocalizedName(context, series.getSeriesTitle()));
        holder.description.setText(Utils.getLocalizedName(context, series.getSeriesDescription()));
        holder.count.setText(series.getSeriesNumberOfepisode());
        ImageLoader.getInstance(context).DisplayImage(series.getSeriesIcon(), null, holder.icon, null, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false opens only the detail screen, without going on to the player.
                launchEpisodeList(series, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return seriesList == null ? 0 : seriesList.size();
    }

    /**
     * Drops the ad places once ads are removed.
     */
    public void removeAds() {
        // Walking from the end keeps the indices still to be checked valid while entries are
        // removed; a forward loop would skip the entry after each removal. Example: [A, B, C, ad]
        // at i=3 removes the ad, then i=2..0 keep the series.
        for (int i = seriesList.size() - 1; i >= 0; i--) {
            if (seriesList.get(i).getSeriesId() == null) {
                seriesList.remove(i);
            }
        }
        adCount = 0;
        // A full refresh, since several positions may vanish in one call.
        notifyDataSetChanged();
    }

    /**
     * Opens the series' detail screen; with launchPlayer it goes on to the player.
     */
    public void launchEpisodeList(Series series, boolean launchPlayer) {
        Intent intent = new Intent(context, SeriesDetailActivity.class);
        // putExtra accepts the Series only because it is Parcelable or Serializable, which is how
        // the whole object reaches the detail screen.
        intent.putExtra("searchResult", series);
        intent.putExtra("screentype", "mycontentRow");
        intent.putExtra(Constants.launchPlayer, launchPlayer);
        context.startActivity(intent);
    }

    /**
     * Looks up each child view once per inflated row, so binding never searches the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final View row;
        final View adView;
        final ImageView icon;
        final TextView name;
        final TextView description;
        final TextView count;

        ViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.series_row_conatiner);
            adView = view.findViewById(R.id.adView);
            icon = view.findViewById(R.id.series_icon);
            name = view.findViewById(R.id.series_name);
            description = view.findViewById(R.id.series_description);
            count = view.findViewById(R.id.series_count);
        }
    }
}
