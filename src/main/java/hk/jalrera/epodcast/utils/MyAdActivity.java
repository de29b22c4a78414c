/*
 * An ad screen that, when asked, passes its own launch extras on to the audio or video player and
 * then closes itself.
 */
package hk.jalrera.epodcast.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;
import hk.jalrera.epodcast.series.episodes.VideoTSActivity;

public class MyAdActivity extends AppCompatActivity {
    public static  MyAdActivity myAdActivity;
    Intent playerIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad2);

        myAdActivity = this;
         // Only "audio", in any letter case, selects the audio player; any other value, or a
         // missing mediaType, selects the video player.
         playerIntent = new Intent(MyAdActivity.this, "audio".equalsIgnoreCase(getIntent().getStringExtra("mediaType")) ? AudioTSActivity.class : VideoTSActivity.class);
        playerIntent.putExtras(getIntent().getExtras());
    }

    public void startPlayerActivity() {
        startActivity(playerIntent);
        // Finishing takes this screen off the back stack, so going back from the player skips it.
        finish();
    }
}
