/*
 * Plays a video episode in a VideoView and keeps a seek bar counted in whole seconds, and the
 * tapescript, in step with it. onCreate wires the views and listeners and sets the file path last,
 * so onPrepared can size the seek bar, seek to the saved session time and start playback. While
 * the screen is resumed, a main-thread tick refreshes the position once a second. Skips,
 * tapescript taps and seek-bar releases seek and refresh at once. Completion resets everything to
 * the start and offers rating and purchase, and onPause stops the tick, pauses and stores the
 * played seconds.
 */
package hk.jalrera.epodcast.series.episodes;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import hk.jalrera.epodcast.R;

/**
 * Video episode player: plays the episode's video file with its tapescript, a seek bar, ±15 s
 * skips and the rating and purchase offers at the end.
 */
public class VideoTSActivity extends TSBaseActivity implements SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView play;
    private SeekBar seekbar;
    /**
     * Bound to the main looper, so tick runs on the UI thread and may touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Only a playing video moves the bar; while paused the loop keeps running but changes
            // nothing.
            if (videoView.isPlaying()) {
                showPosition(videoView.getCurrentPosition());
            }
            // Reposts itself unconditionally, so the loop lasts until onPause removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        setBillingHelper();
        initialiseActivity();
        videoView = findViewById(R.id.video_player);
        play = findViewById(R.id.play);
        seekbar = findViewById(R.id.seekbar_video);
        play.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(this);
        // Both listeners are registered before setVideoPath at the end of onCreate, so preparation
        // always finds them.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The bar counts whole seconds, so a 95,400 ms video gives a max of 95 and the
                // remainder is dropped.
                seekbar.setMax(videoView.getDuration() / 1000);
                setMediaPlayerInitialTime(videoView.getDuration());
                // The session time goes through secondToMilliSecond because VideoView.seekTo takes
                // milliseconds.
                videoView.seekTo(secondToMilliSecond(getPlayerSessionTime()));
                start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onComplete();
            }
        });
        videoView.setVideoPath(getMediaFilePath());
    }

    private void start() {
        videoView.start();
        play.setImageResource(R.drawable.ic_pause);
    }

    private void pause() {
        videoView.pause();
        play.setImageResource(R.drawable.ic_play);
    }

    private void showPosition(int milliseconds) {
        // Milliseconds are truncated to seconds to match the bar's scale, so 47,800 becomes 47.
        seekbar.setProgress(milliseconds / 1000);
        setTimeAndScrollTapeScript(milliseconds, videoView.getDuration());
    }

    private void onComplete() {
        if (!isAppRated()) {
            launchApplicationRateDialogForAudioAndVideo();
        }
        handleBuy();
        // The full duration in seconds is recorded as played, and the session time is reset to 0
        // so the next preparation starts from the beginning.
        setAudioPlayedTime(videoView.getDuration() / 1000);
        setPlayerSessionTime(0);
        seekbar.setProgress(0);
        setTapeScriptToStart();
        setMediaPlayerInitialTime(videoView.getDuration());
        play.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onClick(View v) {
        // Only the play button is handled here; the button toggles by the view's current state,
        // and every other click goes to the base class.
        if (v.getId() == R.id.play) {
            if (videoView.isPlaying()) pause();
            else start();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onPlayForwardBackwardClick(String playActionType) {
        // Any action other than "play_forward_action" rewinds 15 s.
        int step = playActionType.equals("play_forward_action") ? 15000 : -15000;
        // The target is clamped into [0, duration]. At 10,000 ms a back skip gives -5,000 and
        // becomes 0. At 118,000 ms of 120,000 a forward skip gives 133,000 and becomes 120,000.
        int position = Math.max(0, Math.min(videoView.getCurrentPosition() + step, videoView.getDuration()));
        videoView.seekTo(position);
        // The position is refreshed here because tick only updates while the video is playing.
        showPosition(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The base class handles the tapescript tap first, and only then is
        // getProgressOnStopTracking read and used as the seek position in milliseconds.
        videoView.seekTo(getProgressOnStopTracking());
        showPosition(getProgressOnStopTracking());
    }

    /**
     * Left empty so that dragging does not seek at every step; the seek happens once, on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's progress is in seconds and is converted back to milliseconds for seekTo.
        videoView.seekTo(secondToMilliSecond(seekBar.getProgress()));
        showPosition(secondToMilliSecond(seekBar.getProgress()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts the loop again; onPause removes it, so only one loop runs at a time.
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        // The tick is removed first, so no refresh runs after the screen has gone.
        handler.removeCallbacks(tick);
        if (videoView.isPlaying()) pause();
        // The position is stored in whole seconds, truncated.
        setAudioPlayedTime(videoView.getCurrentPosition() / 1000);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so leaving the screen is left entirely to
        // handleBackPressed.
        handleBackPressed();
    }
}
