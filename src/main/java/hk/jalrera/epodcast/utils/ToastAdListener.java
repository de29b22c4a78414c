package hk.jalrera.epodcast.utils;

import android.content.Context;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import hk.jalrera.epodcast.series.SeriesListViewAdapter;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;

/**
 * Records whether the last ad request loaded, and refreshes the episode list on success and on
 * failure.
 */
public class ToastAdListener extends AdListener {
    private static final String TAG = "ToastAdListener";

    private Context mContext;

    private boolean isAdLoaded = false;

    private EpisodeFragmentAdapter episodeFragmentAdapter;
    private SeriesListViewAdapter seriesListViewAdapter;

    public ToastAdListener(Context context){
        this.mContext = context;
    }

    /**
     * Only episode and series adapters are kept, and only the episode adapter is ever refreshed.
     */
    public ToastAdListener(Context context, BaseAdapter baseAd){
        this.mContext = context;
        if(baseAd instanceof EpisodeFragmentAdapter){
            episodeFragmentAdapter = (EpisodeFragmentAdapter)baseAd;
        } else if(baseAd instanceof SeriesListViewAdapter){
            seriesListViewAdapter = (SeriesListViewAdapter)baseAd;
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The flag is set before the refresh, so a refresh that reads isAdLoaded sees the new
        // value.
        isAdLoaded = true;
        if(episodeFragmentAdapter!=null) {
            episodeFragmentAdapter.updateList(null);
        }

    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Code to be executed when an ad request fails.
        super.onAdFailedToLoad(adError);
        isAdLoaded = false;

        // The list is also rebuilt on failure, with isAdLoaded already false.
        if(episodeFragmentAdapter!=null) {
            episodeFragmentAdapter.updateList(null);
        }

        adError.getCode();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // Code to be executed when an ad open an overlay that
        // covers the screen.

    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
    }

    public boolean isAdLoaded(){
        return isAdLoaded;
    }

    /**
     * Changes the flag without any ad event. The next load or failure callback overwrites it.
     */
    public void setAdLoaded(boolean adLoaded) {
        isAdLoaded = adLoaded;
    }
}
