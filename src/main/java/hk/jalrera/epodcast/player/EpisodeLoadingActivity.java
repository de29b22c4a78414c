/*
 * Shows only the episode loading layout, used as each home tab's content until the detail arrives.
 */
package hk.jalrera.epodcast.player;

import android.app.Activity;
import android.os.Bundle;

import hk.jalrera.epodcast.R;

public class EpisodeLoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.episode_loading);
    }
}
