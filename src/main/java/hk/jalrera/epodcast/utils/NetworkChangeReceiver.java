/*
 * Refreshes an episode list when a broadcast arrives while the device is connected. The receiver
 * keeps its adapter only if it is one of two known types, and only the episode adapter is ever
 * refreshed. Losing the connection triggers nothing.
 */
package hk.jalrera.epodcast.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import hk.jalrera.epodcast.series.SeriesListViewAdapter;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";

    private EpisodeFragmentAdapter episodeFragmentAdapter;
    private SeriesListViewAdapter seriesListViewAdapter;

    /**
     * Any other adapter type leaves both fields null, which turns onReceive into a no-op.
     */
    public NetworkChangeReceiver(BaseAdapter baseAdapter){
        if(baseAdapter instanceof EpisodeFragmentAdapter){
            episodeFragmentAdapter = (EpisodeFragmentAdapter)baseAdapter;
        } else if(baseAdapter instanceof SeriesListViewAdapter){
            seriesListViewAdapter = (SeriesListViewAdapter)baseAdapter;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean hasInternet = NetworkUtil.isConnected(context);

        if (hasInternet) {
            if(seriesListViewAdapter==null) {
                if (episodeFragmentAdapter != null) {
                    episodeFragmentAdapter.updateList(null);
                }
            }

        }
    }

}
