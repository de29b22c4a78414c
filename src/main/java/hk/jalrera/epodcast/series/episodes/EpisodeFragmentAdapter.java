/*
 * Shows a flat episode list in a ListView by wrapping it as the only group of Rows, an inner
 * SeriesFilterListAdapter, and drawing each episode as that group's child row. The list lives in
 * the synthetic group built in the constructor, so getCount, removeAds and updateList all work on
 * it. The row code reads static fields of SeriesFilterListAdapter, so getView rewrites them before
 * each row. Rows sends plays to the fragment or SeeMoreListActivity, and its refreshes call back
 * into this adapter.
 */
package hk.jalrera.epodcast.series.episodes;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SeeMoreListActivity;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.SeriesFilterListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Episode rows of a series' episodes tab and of SeeMoreListActivity. Entries without an episode id
 * are ad places. The rows themselves (play, download, bookmark, reset and delete in edit mode) are
 * the search adapter's child rows, run over one group that holds this list; a play goes through
 * the screen's ad step.
 */
public class EpisodeFragmentAdapter extends BaseAdapter {

    /**
     * Static, so shared by every instance; editEpisode and editEpisodeDone flip it and getView
     * copies it into the search adapter before each episode row.
     */
    public static boolean isEdit;
    /**
     * The screen of the adapter made last; the download service reports to it.
     */
    public static Activity activity;

    private final EpisodeFragment fragment;
    private final Series series;
    private final Series group;
    private final Rows rows;
    private int adCount;

    public EpisodeFragmentAdapter(Activity activity, EpisodeFragment fragment, ArrayList<Episode> episodes,
                                  String locale, String parentFragmentName, Series series, ListView listView, int adCount) {
        // Overwritten by every new adapter, so older adapters also point at the newest screen from
        // here on.
        EpisodeFragmentAdapter.activity = activity;
        this.fragment = fragment;
        this.series = series;
        this.adCount = adCount;
        // The synthetic group the wrapped row adapter sees as group 0; its episode list is the one
        // every method here reads.
        group = new Series();
        // A null series, a list mixing several series, leaves the group without id and icon;
        // getView and updateListUI fill them per row.
        group.setSeriesId(series == null ? null : series.getSeriesId());
        group.setSeriesIcon(series == null ? null : series.getSeriesIcon());
        group.setSeriesEpisodeList(episodes);
        ArrayList<Series> groups = new ArrayList<>();
        groups.add(group);
        // The cast needs activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        rows = new Rows((FragmentActivity) activity, groups);
    }

    private ArrayList<Episode> episodes() {
        return group.getSeriesEpisodeList();
    }

    @Override
    public int getCount() {
        return episodes().size();
    }

    @Override
    public Object getItem(int position) {
        return episodes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad places always get a freshly inflated row, ignoring convertView, with the episode part
        // hidden and the ad view shown.
        if (episodes().get(position).getEpisodeId() == null) {
            View adRow = LayoutInflater.from(activity).inflate(R.layout.mycontent_episode_list_row, parent, false);
            adRow.findViewById(R.id.episode_row_conatiner).setVisibility(View.GONE);
            adRow.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            return adRow;
        }
        // The row code reads the search adapter's statics: point them at this screen.
        SeriesFilterListAdapter.activity = (FragmentActivity) activity;
        SeriesFilterListAdapter.isEdit = isEdit;
        if (series == null) {
            // A list of several series shows each episode's own series icon.
            group.setSeriesIcon(episodes().get(position).getSeriesIcon());
        }
        // Delegates as child position of group 0; isLastChild is true only for the final entry.
        return rows.getChildView(0, position, position == getCount() - 1, convertView, parent);
    }

    /**
     * Reads the episodes' download, progress and bookmark state again from the database; as the
     * search screen's reload does, each row takes its first tap back (a deleted or failed download
     * can be tapped again).
     */
    public void updateList(View view) {
        EpisodeDao episodeDao = new EpisodeDao(activity);
        Map<String, ArrayList<Episode>> stored = new HashMap<>();
        // The map holds one database read per series, so twenty episodes from two series cost two
        // queries.
        for (Episode episode : episodes()) {
            if (episode.getEpisodeId() == null) {
                // Ad places have no stored record and are skipped.
                continue;
            }
            try {
                if (!stored.containsKey(episode.getSeriesId())) {
                    stored.put(episode.getSeriesId(), episodeDao.getEpisodeListBySeriesId(episode.getSeriesId()));
                }
                // An episode not found in its series' stored list keeps its old state.
                for (Episode fresh : stored.get(episode.getSeriesId())) {
                    if (fresh.getEpisodeId().equals(episode.getEpisodeId())) {
                        episode.setEpisodeDownloadStatus(fresh.getEpisodeDownloadStatus());
                        episode.setEpisodeProgress(fresh.getEpisodeProgress());
                        episode.setSessionTime(fresh.getSessionTime());
                        episode.setFavorite(fresh.isFavorite());
                        episode.setOnFirstClick(fresh.isOnFirstClick());
                    }
                }
            } catch (Exception e) {
                // A failed read leaves that episode unchanged and the loop goes on; the series is
                // read again for its next episode, since no map entry was stored.
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    public void editEpisode(View view) {
        // Only the static flag changes; getView hands it to the row code on the next redraw.
        isEdit = true;
        notifyDataSetChanged();
    }

    public void editEpisodeDone(View view) {
        isEdit = false;
        // The search adapter's static is cleared at once too, since getView copies the flag only
        // for episode rows being drawn.
        SeriesFilterListAdapter.isEdit = false;
        notifyDataSetChanged();
    }

    /**
     * Drops the ad places once ads are removed.
     */
    public void removeAds() {
        // Walks from the end for the same reason as the series adapter: removals don't shift the
        // indices still to be checked.
        for (int i = episodes().size() - 1; i >= 0; i--) {
            if (episodes().get(i).getEpisodeId() == null) {
                episodes().remove(i);
            }
        }
        adCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Download progress of the row at position.
     */
    public void updateListUI(int downloadProgress, int position, String episodeId, String seriesId, View view) {
        // A list of several series takes the series of the episode in progress.
        group.setSeriesId(series == null ? seriesId : series.getSeriesId());
        // Delegates for group 0 with the episode and series ids; downloadProgress and view are not
        // passed on.
        rows.updateListUI(0, position, episodeId, seriesId);
    }

    public void updateUIAfterInstallation(int position, int which, String episodeId, String seriesId, boolean isPlayable, View view) {
        // which indexes the list: when that row has a live episode view, the row adapter updates
        // it in place; past the end or never drawn, the whole list is read again from the
        // database.
        if (which < getCount() && episodes().get(which).getEpisodeView() != null) {
            rows.updateUIAfterInstallation(0, which, episodeId, seriesId, isPlayable);
        } else {
            updateList(null);
        }
    }

    /**
     * Ties the inherited row code to this adapter's fragment, screen and list.
     */
    private class Rows extends SeriesFilterListAdapter {

        Rows(FragmentActivity activity, ArrayList<Series> groups) {
            super(activity, groups);
            // seriesSearchResult is the inherited field the row code reads for the series; it
            // stays null for a list of several series.
            seriesSearchResult = series;
        }

        @Override
        protected void startPlayer(View view, Intent intent) {
            // The fragment's ad step comes first, then SeeMoreListActivity's; only when neither
            // applies does the inherited player start run.
            if (fragment != null) {
                fragment.showAdAfterLoading(intent);
            } else if (EpisodeFragmentAdapter.activity instanceof SeeMoreListActivity) {
                ((SeeMoreListActivity) EpisodeFragmentAdapter.activity).showAdAfterLoading(intent);
            } else {
                super.startPlayer(view, intent);
            }
        }

        @Override
        public void updateList(int groupPosition, String seriesId) {
            // Any group reload becomes a full re-read of this list, so the group and series id are
            // not needed.
            EpisodeFragmentAdapter.this.updateList(null);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Inner refreshes are forwarded because the ListView draws from this outer adapter,
            // not from Rows.
            EpisodeFragmentAdapter.this.notifyDataSetChanged();
        }
    }
}
