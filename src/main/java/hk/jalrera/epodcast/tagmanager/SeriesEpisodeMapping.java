/*
 * Google Tag Manager custom tag that replaces GTMConstants.SERIES_EPISODE_MAPPING with the
 * received map, which GTMUtility reads for share events and episode names.
 */
package hk.jalrera.epodcast.tagmanager;

import android.util.Log;

import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

public class SeriesEpisodeMapping implements CustomTagProvider {
    private static final String TAG = SeriesEpisodeMapping.class.getSimpleName();

    @Override
    public void execute(Map<String, Object> map) {
        Log.i(TAG,map.toString());
        GTMConstants.SERIES_EPISODE_MAPPING = map;
    }
}
