/*
 * Plays an episode's audio beside its transcript. The audio comes from the cached download when
 * that file exists and is otherwise streamed; playback starts once the player is prepared. A poll
 * every 500 ms posts the player position to the main thread, where setTime moves the lyric
 * highlight, time label, list scroll and seek bar. Dragging the seek bar pauses playback, seeks
 * while paused and resumes on release, and the button toggles play and pause. startAudio and
 * stopAudio also take and release a screen wake lock; onStop pauses, and onDestroy stops the poll
 * and releases the player.
 */
package hk.jalrera.epodcast.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import hk.jalrera.epodcast.PodcastExtra;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.util.PodcastUtils;
import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.EpisodeDetail;
import hk.bellatix.bcapi.model.Lyric;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EpisodePlayerActivity extends Activity implements EpisodePlayerView, PodcastExtra {

    private static final String TAG = "LyricActivity";
    public static final String EXTRA_EPISODE = "episode";
    private static final int LINE_BUCKET = 1;
    private ListView listView;
    private LyricManager lyricManager;
    private LyricAdapter adapter;
    /**
     * Created with the activity on the main thread, so runnables posted to it may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Single-thread poller; it stays null when the intent lacks the episode or its detail.
     */
    private ScheduledExecutorService executor;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView titleView;
    private ImageButton imageButton;
    private TextView timeView;
    private Episode episode;
    /**
     * Shown only while streaming audio prepares; it stays null when the cached file is used.
     */
    ProgressDialog dialog;
    private EpisodeDetail episodeDetail;
    /**
     * Held from startAudio until stopAudio, and null whenever this activity holds no lock.
     */
    private android.os.PowerManager.WakeLock wl;

    /**
     * Reads the episode and detail from the intent, builds the player and views, and, only when
     * both are present, sets the audio source, loads the transcript into the seek range and starts
     * the position poll.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyric);
        episode = (Episode) getIntent().getExtras().get(EXTRA_EPISODE);
        episodeDetail = (EpisodeDetail) getIntent().getExtras().get("episode_detail");
        mediaPlayer = new MediaPlayer();

        lyricManager = new LyricManagerImpl();
        adapter = new LyricAdapter(this, lyricManager);
        setupUi();

        // Without both extras the views exist but there is no audio source, transcript or poll;
        // the executor stays null, which onDestroy checks for.
        if (episode == null || episodeDetail == null) {
            Log.w(TAG, "episode or episode detail missing");
            return;
        }

        Log.w(TAG, "episode loaded, setup ui");
        // Enabled before setEpisodeDetail, which disables it again when the audio has to be
        // streamed.
        seekBar.setEnabled(true);
        setEpisodeDetail(episodeDetail);
        if(episodeDetail.getTitle() != null ){
        	titleView.setText(episodeDetail.getTitle());
        	Log.i("test episode",episodeDetail.getTitle());
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("title", episodeDetail.getTitle());
            FlurryAgent.onEvent("Load Episode Detail", params);
        }

        Lyric lyric = episodeDetail.getScripts();
        lyricManager.setLyric(lyric);

        adapter.setLyric(lyric);
        // The seek range ends at the last transcript line's time, in the same milliseconds as the
        // player position; the transcript needs at least one line, since an empty list throws
        // here.
        int maxTime = lyric.getLyrics().get(lyric.getLyrics().size() - 1).getTime();
        seekBar.setMax(maxTime);

        // Shows 00:00 and puts the seek bar at the start before playback begins.
        setTime(0, false);

        // The first poll runs at once and then every 500 ms; the task hands any view update to the
        // main thread.
        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(new PlayerUpdateTask(), 0, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Finds the views and wires the controls: touching the seek bar pauses, moving it seeks while
     * paused and releasing it resumes, while the button toggles between start and pause.
     */
    private void setupUi() {
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        seekBar = (SeekBar) findViewById(R.id.seek);
        timeView = (TextView) findViewById(R.id.time);
        titleView = (TextView) findViewById(R.id.title);
        imageButton = (ImageButton) findViewById(R.id.button);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser separates a drag, which seeks the player, from progress set by setTime
                // itself, which must not seek again.
                setTime(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopAudio();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startAudio();
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }

                if (mediaPlayer.isPlaying()) {
                    stopAudio();
                } else {
                    startAudio();
                }
            }
        });

    }

    /**
     * Picks the audio source, the cached file in the episode's storage folder if it exists and the
     * remote URL otherwise, and prepares asynchronously so that playback starts in onPrepared.
     */
    private void setEpisodeDetail(EpisodeDetail episodeDetail) {
        try {
            // use episode id as storage path
            this.episodeDetail = episodeDetail;
            File audioPath = PodcastUtils.getEpisodeAudioPath(episodeDetail.getId());
            final File audioFile = PodcastUtils.getCacheFilename(audioPath, episodeDetail.getAudioUrl());
            if (audioFile.exists()) {
                Log.d(TAG, "open audio file: " + audioFile.getAbsolutePath());
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            } else {
            	// Streaming blocks the screen with an indeterminate dialog until the player is
            	// prepared; the cached path shows none.
            	dialog = ProgressDialog.show(this, "", 
            		"Streaming audio", true);
                Log.d(TAG, "streaming audio: " + episodeDetail.getAudioUrl());
                mediaPlayer.setDataSource(episodeDetail.getAudioUrl());
                seekBar.setEnabled(false);
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The streaming dialog is recognised by the file still being absent; playback
                    // then starts as soon as the player is ready.
                    if(!audioFile.exists()){
                    	dialog.dismiss();
                    }
                    startAudio();
                }
            });
            // A stream that cannot be prepared takes the streaming dialog down.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Returning false lets MediaPlayer go on to its completion listener, and none
                    // is set here.
                    return false;
                }
            });
            // A source and both listeners must be set before this call; preparing happens off the
            // main thread.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "failed to playing media file: "
                    + episodeDetail.getAudioUrl(), e);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to read media file: "
                    + episodeDetail.getAudioUrl(), e);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on the executor thread and only checks playback; the position is read and shown in a
     * runnable posted to the main thread.
     */
    class PlayerUpdateTask implements Runnable {

        @Override
        public void run() {
            // A paused or missing player gets no update, so the display stays where the user or
            // the last poll left it.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setTime(mediaPlayer.getCurrentPosition(), false);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Pausing here also releases the wake lock, so neither playback nor the lock outlives a
        // hidden screen.
        stopAudio();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Shutdown stops further periodic polls, and updates already posted are dropped, before the
        // player is released.
        if (executor != null) {
            executor.shutdown();
        }
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Moves the lyric highlight, time label and list position to one position in milliseconds,
     * then either seeks the player or moves the seek bar, depending on where the call came from.
     */
    @Override
    public void setTime(int time, boolean fromUser) {
        lyricManager.setTime(time);
        adapter.notifyDataSetInvalidated();
        // A negative time shows 00:00 and jumps to the first row.
        if (time < 0) {
            timeView.setText("00:00");
            listView.setSelection(0);
        } else {
            int s = time / 1000;
            // Example: 125000 ms gives s = 125 and shows 02:05; exactly 3600 s shows 60:00, and
            // 3601 s or more shows ??:??.
            if (s > 3600) {
                timeView.setText("??:??");
            } else {
                int m = s / 60;
                s = s % 60;
                timeView.setText(String.format("%02d:%02d", m, s));
            }
            if (lyricManager.getLyric() != null) {
                int currentLine = lyricManager.getLyricCurrentLines();
                int numOfLines = lyricManager.getLyricTotalLines();
                
                if(currentLine +1 >= numOfLines){
                    listView.setSelection(currentLine);
                }
                else{
                    listView.setSelection(Math.min(Math.max(0, currentLine - 1), currentLine));
                    
                }
            }
        }
        // A drag seeks only while paused, which onStartTrackingTouch ensures; poll calls move the
        // seek bar, and the listener's echo of that arrives with fromUser false, so it never
        // seeks.
        if (fromUser) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(time);
            }
        } else {
            // update seekbar progress
            seekBar.setProgress(time);
        }
    }

    /**
     * Starts playback, shows the pause icon and takes a full wake lock that keeps the screen on
     * while playing; the lock is taken even without a player.
     */
    @Override
    public void startAudio() {
            Log.i(TAG, "start audio");
            if (mediaPlayer != null) {
                mediaPlayer.start();
                imageButton.setBackgroundDrawable(this.getResources().getDrawable(
                        R.drawable.pause));
            }
            Log.i(TAG, "acquire wake lock EpisodePlayerActivity");
        	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        	// A start without a stop in between keeps the lock it holds, which stopAudio releases.
        	if (this.wl == null) {
        		this.wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "LyricActivity");
        		this.wl.acquire();
        	}
    }

    /**
     * Releases the wake lock and clears the field so the next startAudio takes a new one, then
     * pauses and shows the play icon.
     */
    @Override
    public void stopAudio() {
    	if(wl != null && wl.isHeld()){
    		Log.i(TAG, "release wake lock EpisodePlayerActivity");
    		wl.release();
    		wl = null;
    	}
        Log.i(TAG, "stop audio");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            imageButton.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.play));
        }
    }
}
