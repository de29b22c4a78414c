/*
 * Google Tag Manager custom tag that reads the episode-watch threshold from its parameter map into
 * a shared static field, truncating the Double it receives: 5.0 becomes 5, 3.9 becomes 3.
 */
package hk.jalrera.epodcast.tagmanager;

import android.util.Log;

import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

public class EpisodeWatchCountToShowInAppMessage implements CustomTagProvider {

    private final static String TAG = EpisodeWatchCountToShowInAppMessage.class
            .getSimpleName();

    @Override
    public void execute(Map<String, Object> map) {
        Log.i(TAG, map.toString());
        GTMConstants.USER_WATCHED_X_NUMBER_OF_EPISODES_VALUE = (int) (double) (Double) map
                .get(GTMConstants.USER_WATCHED_X_NUMBER_OF_EPISODES_FUNCTION_NAME);
    }
}
