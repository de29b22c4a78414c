/*
 * Google Tag Manager custom tag that sets the audio listening time before an interstitial from the
 * tag's time value.
 */
package hk.jalrera.epodcast.tagmanager;

import android.util.Log;

import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

public class InterstitialTimeCallTagProvider implements CustomTagProvider {
    private static final String TAG = InterstitialTimeCallTagProvider.class.getSimpleName();

    @Override
    public void execute(Map<String, Object> map) {
        double time =(Double) map.get("time");
        Log.i(TAG,map.toString());

        // configured value is in minutes, stored in seconds
        int minute = (int)time;
        // Fractional minutes are truncated, so 2.7 gives 120 seconds; zero or a negative value
        // keeps the previous setting.
        if(minute>0) {
            GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL = minute*60;
        }
    }
}
