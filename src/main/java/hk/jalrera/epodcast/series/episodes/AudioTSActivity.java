/*
 * Runs an audio episode player screen on top of TSBaseActivity and drives playback through a
 * service object held in the static audioTrack field. onResume starts the service and registers a
 * receiver for control actions; the "service_initialised" action leads to audioInitiate, which
 * loads the file, sizes the seek bar and starts playback at the saved session time. After that,
 * the play button, the seek bar, tapescript taps, notification broadcasts and the headset-unplug
 * broadcast all change the same player, while progress events from the notifier move the seek bar
 * and tapescript. Player positions and the seek bar are whole seconds, and tapescript calls take
 * milliseconds through secondToMilliSecond. When an episode finishes, the screen resets to the
 * start and records the episode in a JSON watched list used for analytics.
 */
package hk.jalrera.epodcast.series.episodes;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bc.avm.audio.speed.rate.changer.event.notifier.AudioEventNotifier;
import com.bc.avm.audio.speed.rate.changer.event.notifier.IAudioLisner;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.help.HelpOverlay;
import hk.jalrera.epodcast.model.FirebaseEpisodeWatched;
import hk.jalrera.epodcast.series.SeriesDetailActivity;
import hk.jalrera.epodcast.series.SeriesFilterListAdapter;
import hk.jalrera.epodcast.tagmanager.GTMConstants;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.AudioTrackDeviceService;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.PermissionHandler;
import hk.jalrera.epodcast.utils.Scheduler;
import hk.jalrera.epodcast.utils.Timer;
import hk.jalrera.epodcast.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens for its own button clicks, seek bar, tapescript list taps and audio events.
 * Because the player is a static field, the receivers, the service connection and the lifecycle
 * methods all act on one shared instance.
 */
public class AudioTSActivity extends TSBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IAudioLisner, AdapterView.OnItemClickListener {
    private static final String TAG = AudioTSActivity.class.getSimpleName();
    private ImageView play;
    //region private members
    private TextView pitch;
    /**
     * Holds the current rate choice as one of the PITCH_STATE constants, starting at normal.
     * setRateFirebaseEvent reads it, and setPitchOnResume reads it to apply the same rate after
     * playback restarts.
     */
    private int pitchState = 1;
    private final int PITCH_STATE_NORMAL = 1, PITCH_STATE_SLOW = 2, PITCH_STATE_FAST = 3, PITCH_STATE_VERY_FAST = 4;
    private SeekBar seekbar;
    private AudioManager audioManager;
    /**
     * isActivityStart stays true until the first resume() so that pass skips startPlayingAudio.
     * playStatePause records whether the player was paused when pausePlayingAudio last ran, and
     * startPlayingAudio reads it back.
     */
    private boolean isActivityStart = true, playStatePause = false;
    private Scheduler scheduler;
    /**
     * Shared timer from GTMUtility. startPlayer starts it and pausePlayer stops it, and its
     * elapsed seconds feed the analytics events for pause and back.
     */
    private Timer timer = GTMUtility.getTimer();
    /**
     * Built with this activity as its IAudioLisner, which is how notifyEventProgressChanged and
     * notifyEventPlaybackComplete are wired to this object.
     */
    private AudioEventNotifier eventNotifier;
    private String seriesNme, seriesID, EpisodeName, episodeID;
    boolean isBound = false;
    private Utils utils;
    /**
     * Static, so it outlives this instance. showHelpOverlay sets it and onPrepareOptionsMenu
     * checks it before scheduling the overlay.
     */
    public static boolean isHelpOverlayVisible = false;
    /**
     * Set by onBackPressed so that onDestroy skips the pause-and-save work the back path has
     * already done.
     */
    private boolean isBackPressed;

    //endregion

    NoisyAudioStreamReceiver headsetDetectorReceiver;
    /**
     * Static handle used by every playback call in this class. onCreate sets it to null, and any
     * call made while it is null throws and is absorbed by that method's catch block.
     */
    public static AudioTrackDeviceService audioTrack;
    private TextView tv_pitchRate_5, tv_pitchRate1, tv_pitchRate1_5, tv_pitchRate2;
    private static final int PERMISSIONS_REQUEST_READ_SDCARD = 21;
    /**
     * Storage permissions requested together by ensuringStoragePermission, with the denial message
     * below and request code 21.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String permissionDeniedMessage = "you can enable it from settings and grant storage permission manually";
    private PermissionHandler permissionHandler;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Channel id for the download notification built in updateDownloadNotification.
     */
    private static final String Notification_CHANNEL_ID = "fcm_fallback_notification_channel_audio";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so the first onResume of this instance shows the loading dialog once.
        isAppLaunchedFromBg = false;
        // onDestroy sets this back to false.
        AudioTrackDeviceService.isOnPlayerScreen = true;
        audioTrack = null; // a new player is handed the running service again, with "service_initialised"
        utils = new Utils(this);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        setContentView(R.layout.audio_player);
        // Adding the trigger event for the inApp on the media player screen
        FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_media_player_screen");
        eventNotifier = new AudioEventNotifier(AudioTSActivity.this);
        setBillingHelper();
        initialiseActivity();
        play = findViewById(R.id.play);
        pitch = findViewById(R.id.pitch);
        seekbar = findViewById(R.id.seekbar);
        play.setOnClickListener(this);
        pitch.setOnClickListener(this);

        //detecting headset plugged out
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetDetectorReceiver = new NoisyAudioStreamReceiver();
        // The overload that takes receiver flags exists from API 26 up, so older versions use the
        // two-argument form; onDestroy unregisters this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(headsetDetectorReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(headsetDetectorReceiver, filter);
        }
    }

    /**
     * Builds a new bottom sheet each time the rate button is pressed, looks up its four options
     * and shows it. The option views must be found before initControl attaches listeners to them.
     */
    private void initBottomView() {
        bottomSheetDialog = new BottomSheetDialog(AudioTSActivity.this);
        bottomSheetDialog.setContentView(R.layout.dialog_pitch_option);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        tv_pitchRate_5 = bottomSheetDialog.findViewById(R.id.tv_pitchRate_5);
        tv_pitchRate1 = bottomSheetDialog.findViewById(R.id.tv_pitchRate1);
        tv_pitchRate1_5 = bottomSheetDialog.findViewById(R.id.tv_pitchRate1_5);
        tv_pitchRate2 = bottomSheetDialog.findViewById(R.id.tv_pitchRate2);
        // Only the 1x option gets HTML-formatted text from a string resource; the other options
        // keep the text from the layout.
        tv_pitchRate1.setText(Html.fromHtml(getResources().getString(R.string.pitch_1x)));
        initControl();
        bottomSheetDialog.show();
    }


    /**
     * Each option sets the rate, logs it and closes the sheet. setPitch must run before
     * setRateFirebaseEvent because the event reads pitchState, which setPitch updates.
     */
    private void initControl() {

        tv_pitchRate_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPitch(PITCH_STATE_SLOW);
                setRateFirebaseEvent();
                bottomSheetDialog.dismiss();
            }
        });

        tv_pitchRate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPitch(PITCH_STATE_NORMAL);
                setRateFirebaseEvent();
                bottomSheetDialog.dismiss();
            }
        });

        tv_pitchRate1_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPitch(PITCH_STATE_FAST);
                setRateFirebaseEvent();
                bottomSheetDialog.dismiss();
            }
        });

        tv_pitchRate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPitch(PITCH_STATE_VERY_FAST);
                setRateFirebaseEvent();
                bottomSheetDialog.dismiss();
            }
        });

    }

//#region Help Overlay screen



    private void showHelpOverlay() {
        // The overlay is launched only while the help screen has not been recorded as shown, and
        // this method checks again because it runs one second after it was scheduled.
        if (!Utils.isOverlayScreenDisplayed(this)) {
            isHelpOverlayVisible = true;
            // Obtain the centres of the Copy, Pitch and Exercise icons
            int[] pitch_location = new int[2];
            pitch.getLocationOnScreen(pitch_location);
            // Turns the top-left screen corner into the icon centre. For example, left 100 plus
            // width 48 / 2 gives x = 124.
            pitch_location[0] = pitch_location[0] + pitch.getWidth() / 2;
            pitch_location[1] = pitch_location[1] + pitch.getHeight() / 2;
            int[] copy_location = new int[2];
            copy.getLocationOnScreen(copy_location);
            copy_location[0] = copy_location[0] + copy.getWidth() / 2;
            copy_location[1] = copy_location[1] + copy.getHeight() / 2;
            int[] exercise_location = new int[2];
            exerciseView.getLocationOnScreen(exercise_location);
            exercise_location[0] = exercise_location[0] + exerciseView.getWidth() / 2;
            exercise_location[1] = exercise_location[1] + exerciseView.getHeight() / 2;
            Intent i = new Intent(this, HelpOverlay.class);
            Bundle bundle = new Bundle();
            bundle.putIntArray("copy_icon_position", copy_location);
            bundle.putIntArray("pitch_icon_position", pitch_location);
            bundle.putIntArray("exercise_icon_position", exercise_location);
            // The action-bar icon size comes from base-class fields and is passed as the exercise
            // icon's width and height.
            bundle.putInt("exercise_icon_width", actionbarIconWidth);
            bundle.putInt("exercise_icon_height", actionbarIconHeight);
            bundle.putStringArrayList("actionIconList", getActionbarItemsForHelpOverlay());
            i.putExtra("Help Overlay", bundle);
            startActivity(i);
        }
    }

    /**
     * Fixed list of action-bar item names, sent to the overlay under actionIconList.
     */
    private ArrayList<String> getActionbarItemsForHelpOverlay() {
        ArrayList<String> resourceIDs = new ArrayList<>();
        resourceIDs.add("copy");
        resourceIDs.add("Exercises");
        resourceIDs.add("pitch");
        return resourceIDs;
    }

    //    #endregion
    protected void onPlayForwardBackwardClick(String playActionType) {
        try {
            // Marks the position as user-set before computing the jump, as onStopTrackingTouch
            // does.
            setProgressOnStopTracking(true);
            int playedTime = audioTrack.getAudioPlayedTime();
            // Positions here are seconds. Nothing happens once the played time has reached the
            // track length.
            if (playedTime < audioTrack.getPlayBackLength()) {
                int updatedTime = getUpdatedTime(playedTime, playActionType);
                // The new position is stored in milliseconds for the tapescript, while the player
                // and seek bar take seconds.
                setProgressOnStopTracking(secondToMilliSecond(updatedTime));
                closest(getProgressOnStopTracking(), getStartTime());
                audioTrack.setAudioPlayedTime(updatedTime);
                audioTrack.seekTo(audioTrack.getAudioPlayedTime());
                seekbar.setProgress(audioTrack.getAudioPlayedTime());
                // While paused, no progress events arrive to scroll the tapescript, so it is moved
                // here.
                if (audioTrack.isPaused()) {
                    setTimeAndScrollTapeScript(secondToMilliSecond(updatedTime), secondToMilliSecond(audioTrack.getPlayBackLength()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps 15 seconds and clamps only at 0. Backward from 10 gives -5, which becomes 0; forward
     * from 100 gives 115. Any other action returns the time unchanged, and a null action throws
     * and returns 0.
     */
    private int getUpdatedTime(int playedTime, String action) {
        try {
            if (action.equals("play_backward_action")) {
                playedTime -= 15;
                if (playedTime < 0) {
                    playedTime = 0;   // never skip back past the start
                }
            } else if (action.equals("play_forward_action")) {
                playedTime += 15;
            }
            return playedTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Must run before playback starts: it loads the file into the player, then sizes the seek bar
     * to the track length in seconds so that later progress values fit. The initial time handed to
     * the base class is that length in milliseconds.
     */
    private void setPlayerController() {
        try {
            seekbar.setOnSeekBarChangeListener(this);
            audioTrack.init(getMediaFilePath(), getProgressDialog());
            setMediaPlayerInitialTime(secondToMilliSecond(audioTrack.getPlayBackLength()));
            seekbar.setMax(audioTrack.getPlayBackLength());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rate button opens the sheet and logs the rate in force at that moment, before the user
     * picks a new one. Ids not handled here go to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                onPlayPauseClick();
                break;
            case R.id.pitch:
                initBottomView();
                setRateFirebaseEvent();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Maps pitchState to the label sent with "player_rate_changed"; any value other than the first
     * three is reported as 2x. The exercise-screen event is added only when the question player is
     * open.
     */
    private void setRateFirebaseEvent() {

        try {
            String ratio = "1x";

            if (pitchState == PITCH_STATE_NORMAL) {
                ratio = "1x";
            } else if (pitchState == PITCH_STATE_SLOW) {
                ratio = ".5x";
            } else if (pitchState == PITCH_STATE_FAST) {
                ratio = "1.5x";
            } else {
                ratio = "2x";
            }

            Bundle gParams = new Bundle();
            gParams.putString("episode_id", getEpisodeId());
            gParams.putString("rate", ratio);
            FirebaseAnalytics.getInstance(this).logEvent("player_rate_changed", gParams);
            GTMUtility.addMediaEvent(this, "Audio", "Pitch Toggle", getMediaDetails(), 0, "Audio Player");

            if (isQuestionPlayerLaunched()) {
                GTMUtility.addExerciseTrackingDetail(this, "Pitch Toggle", getMediaDetails(), "Exercise Screen");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three-way toggle. A paused player is resumed, a playing one is paused, and one that is
     * neither starts the file from position 0. The UI change, the notification's playing flag and
     * the analytics event follow each branch.
     */
    private void onPlayPauseClick() {
        try {

            if (audioTrack.isPaused()) {
                audioTrack.setPause(false);
                startPlayer();
                // This flag is cleared on resume and set on pause. startPlayingAudio reads it so a
                // returning screen does not restart audio the user stopped.
                AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = false;
                audioTrack.requestFocus();
                audioTrack.resume();
                GTMUtility.addMediaEvent(this, "Audio", "Play", getMediaDetails(), 0, "Audio Player");
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
            }
            //Check the player playing audio?
            else if (AudioTrackDeviceService.isPlaying()) {
                audioTrack.setPause(true);
                pausePlayer();
                AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = true;
                audioTrack.pause();
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
                GTMUtility.addMediaEvent(this, "Audio", "Pause", getMediaDetails(), timer.getElapsedTimeSecs(), "Audio Player");
            } else if (!AudioTrackDeviceService.isPlaying() && !audioTrack.isPaused()) {
                startPlayer();
                audioTrack.setPlaying(true);
                audioTrack.setPause(false);
                audioTrack.play(getMediaFilePath(), null, 0);
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
                GTMUtility.addMediaEvent(this, "Audio", "Play", getMediaDetails(), 0, "Audio Player");

            }

            // Reads isPaused after the toggle, so the exercise event records the new state.
            if (isQuestionPlayerLaunched()) {
                if (audioTrack.isPaused()) {
                    GTMUtility.addExerciseTrackingDetail(this, "Pause", getMediaDetails(), "Exercise Screen");
                } else {
                    GTMUtility.addExerciseTrackingDetail(this, "Play", getMediaDetails(), "Exercise Screen");
                }
            }
            GTMUtility.addCustomEvent(this, "Play", "Audio Player");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the choice, then updates the label and sets the AudioTrack sample rate as a share of
     * the file's original rate, using integer math with the multiply first. With 44100 Hz, slow
     * gives 37485, fast gives 48510 and very fast gives 66150. Any unknown state falls to the
     * original rate.
     */
    private void setPitch(int pitch) {
        try {
            pitchState = pitch;
            if (pitchState == PITCH_STATE_SLOW) {
                pitchSlow();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 85 / 100);
            } else if (pitchState == PITCH_STATE_FAST) {
                pitchFast();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 110 / 100);
            } else if (pitchState == PITCH_STATE_VERY_FAST) {
                pitchVeryFast();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 150 / 100);
            } else {
                pitchNormal();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same rate table as setPitch but from the stored pitchState, and here any state
     * other than 1 to 3 takes the 150% branch. It is called after play() in startPlayingAudio.
     */
    private void setPitchOnResume() {
        try {
            if (pitchState == PITCH_STATE_NORMAL) {
                pitchNormal();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate);
            } else if (pitchState == PITCH_STATE_SLOW) {
                pitchSlow();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 85 / 100);
            } else if (pitchState == PITCH_STATE_FAST) {
                pitchFast();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 110 / 100);
            } else {
                pitchVeryFast();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 150 / 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * runOnUiThread runs at once on the main thread and posts otherwise, so these label helpers
     * can be called from any thread.
     */
    private void pitchNormal() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pitch.setText("1x");
            }
        });
    }

    private void pitchSlow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pitch.setText(".5x");
            }
        });
    }

    private void pitchFast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pitch.setText("1.5x");
            }
        });
    }

    private void pitchVeryFast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pitch.setText("2x");
            }
        });
    }

    /**
     * Starts the shared timer and shows the pause icon. It is posted like the label helpers
     * because it is reached from receivers and callbacks as well as clicks.
     */
    private void startPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timer.start();
                play.setImageResource(R.drawable.ic_pause);
            }
        });
    }

    /**
     * Stops the timer, shows the play icon and adds the elapsed seconds to the running back-press
     * total. That total is reported and reset in onBackPressed.
     */
    private void pausePlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timer.stop();
                play.setImageResource(R.drawable.ic_play);
                GTMUtility.timeSpentOnMediaBeforeBack += timer.getElapsedTimeSecs();
            }
        });
    }


    /**
     * On connection, takes the service instance from the binder and runs the same start-up
     * sequence as audioInitiate. The local audioManager field shadows the activity's field.
     */
    private ServiceConnection audioTrackDeviceServiceConnection = new ServiceConnection() {
        private AudioManager audioManager;

        //once the service is connected, set up the player and start playback
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                audioTrack = (((AudioTrackDeviceService.AudioTrackDeviceServiceBinder) service).getService());
                if (audioTrack != null) {
                    Log.i("service-bind", "sfdsfdgrfg is bonded successfully!");
                    isBound = true;
                    setPlayerController();
                    startPlayer();
                    audioTrack.setPlaying(true);
                    audioTrack.setPause(false);
                    //restart from the beginning if the saved position is past the end
                    if (getPlayerSessionTime() >= audioTrack.getPlayBackLength()) {
                        setPlayerSessionTime(0);
                    }
                    audioTrack.play(getMediaFilePath(), getProgressDialog(), getPlayerSessionTime());
                    audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
                    updateDownloadNotification();
                    // Only a non-zero start needs the tapescript, played time and seek bar moved,
                    // because at 0 they are already at the start.
                    if (getPlayerSessionTime() > 0) {
                        closest(secondToMilliSecond(getPlayerSessionTime()), getStartTime());
                        audioTrack.setAudioPlayedTime(getPlayerSessionTime());
                        seekbar.setProgress(audioTrack.getAudioPlayedTime());
                    }
                } else {
                    Log.i("service-bind", "sfdsfdgrfg is not bonded successfully!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
            Log.i("service-bind", "sfdsfdgrfg is  unbonded successfully!");
        }
    };


    /**
     * Seeking is handled only when the thumb is released, so live drag changes are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Applies the released seek bar value, which is in seconds: the value is stored in
     * milliseconds for the tapescript, then the player's time is set and it seeks. When paused,
     * the tapescript is scrolled here because no progress event will do it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            setProgressOnStopTracking(true);
            setProgressOnStopTracking(secondToMilliSecond(seekBar.getProgress()));
            closest(getProgressOnStopTracking(), getStartTime());
            audioTrack.setAudioPlayedTime(seekBar.getProgress());
            audioTrack.seekTo(audioTrack.getAudioPlayedTime());
            if (audioTrack.isPaused()) {
                setTimeAndScrollTapeScript(secondToMilliSecond(seekBar.getProgress()), secondToMilliSecond(audioTrack.getPlayBackLength()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyEventPlaybackComplete() {
        onComplete();
    }

    /**
     * Called with the played position in seconds. It moves the seek bar and scrolls the tapescript
     * using the position and the track length in milliseconds.
     */
    @Override
    public void notifyEventProgressChanged(int progress) {
        try {
            seekbar.setProgress(progress);
            setTimeAndScrollTapeScript(secondToMilliSecond(progress), secondToMilliSecond(audioTrack.getPlayBackLength()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles end of playback. Unless the user had paused, it may offer the rating dialog and runs
     * handleBuy. In every case it then rewinds the UI and session to 0, stops the timer, marks the
     * audio as stopped so the next resume does not auto-play, and records the episode as watched.
     */
    public void onComplete() {
        try {
            GTMConstants.isFirstEventAfterWatchingVideo = true;
            if (!audioTrack.isPaused()) {
                //app rating dialog appears when the audio has been played to the end
                if (!isAppRated()) {
                    // The rating dialog needs the seek bar within one second of the end. For
                    // example, with a length of 300 the progress must be at least 299.
                    if (seekbar.getProgress() >= audioTrack.getPlayBackLength() - 1) {
                        launchApplicationRateDialogForAudioAndVideo();
                    }
                }
                // Gives the calling thread a Looper so handleBuy can run there. The platform
                // allows one Looper per thread and throws on a second prepare, which would skip
                // the reset steps below.
                Looper.prepare();
                handleBuy();
            }
            audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
            // The session time, seek bar and tapescript are rewound in this order so a later
            // resume starts from the top of both the audio and the text.
            setPlayerSessionTime(0);
            seekbar.setProgress(0);//To reset the progress bar to zero
            setProgressOnStopTracking(false);
            setProgressOnStopTracking(0);
            setSelectedTapescriptIndex(0);
            setTapeScriptToStart();
            setMediaPlayerInitialTime(secondToMilliSecond(audioTrack.getPlayBackLength()));
            pausePlayer();
            AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = true;
            setAudioPlayedTime(audioTrack.getAudioPlayedTime());
            sendFirebaseEventForEpisodeComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored JSON list of watched episodes per series and, for every entry matching this
     * series that does not yet list this episode, appends the episode, increments the counts and
     * logs two analytics events. The whole list is saved back even when nothing changed; if no
     * JSON is stored, nothing is saved.
     */
    private void sendFirebaseEventForEpisodeComplete() {
        try {

            Type type = new TypeToken<List<FirebaseEpisodeWatched>>() {
            }.getType();
            ArrayList<FirebaseEpisodeWatched> list = null;

            String json = GTMUtility.getFirebaseSeriesList();

            Gson gson;

            if (json != null && type != null) {
                gson = new Gson();
                list = gson.fromJson(json, type);
            }

            if (list != null) {
                Log.d("list", list.toString());

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).series_id.equals(getSeriesId())) {
                        // Wrapping both sides in commas matches whole ids only. With a stored
                        // "12,34" and the current id "3", ",12,34," does not contain ",3,",
                        // whereas a bare contains check would match.
                        if (!("," + list.get(i).episode_id + ",").contains("," + getEpisodeId() + ",")) {
                            list.get(i).episode_id = getCommaSeparatedValue(list.get(i).episode_id);
                            list.get(i).episode_watched_count = list.get(i).episode_watched_count + 1;

                            // The global count rises once per new episode per matching entry, and
                            // the new total is logged right after.
                            GTMUtility.setTotalEpisodesWatched(this, GTMUtility.getTotalEpisodesWatched() + 1);

                            logFirebaseEvent(list.get(i).series_id, list.get(i).episode_id, list.get(i).total_count, list.get(i).episode_watched_count);
                            logTotalWatchedFirebaseEvent(GTMUtility.getTotalEpisodesWatched());
                        }
                    }
                }
                saveFirebaseSeriesList(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("AudioTSActvity -" + e);
        }
    }

    private void saveFirebaseSeriesList(ArrayList<FirebaseEpisodeWatched> arrayList) {
        try {
            Gson gson = new Gson();
            String newJson = gson.toJson(arrayList);
            Log.e("firebase_list", newJson);
            GTMUtility.setFirebaseSeriesList(this, newJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the current episode id to the stored list. An empty string gives just the id, so ""
     * becomes "7" and "5" becomes "5,7".
     */
    private String getCommaSeparatedValue(String episode_id) {
        return episode_id.equals("") ? getEpisodeId() : episode_id + "," + getEpisodeId();
    }

    private void logFirebaseEvent(String series_id, String episode_id, int total_count_val, int watch_count_val) {

        Bundle bundle = new Bundle();
        bundle.putString("series_id", series_id);
        bundle.putString("episode_id", episode_id);
        bundle.putInt("total_count", total_count_val);
        bundle.putInt("watch_count", watch_count_val);
        FirebaseAnalytics.getInstance(this).logEvent("episode_watched", bundle);
    }

    private void logTotalWatchedFirebaseEvent(int total_count_val) {
        Bundle bundle = new Bundle();
        bundle.putInt("total_count", total_count_val);
        FirebaseAnalytics.getInstance(this).logEvent("total_episodes_watched", bundle);
    }

    /**
     * Looks up this episode's analytics description in a shared map and returns null when the
     * episode has no entry.
     */
    protected String getMediaDetails() {
        return (String) GTMConstants.SERIES_EPISODE_MAPPING.get(getEpisodeId());
    }

    /**
     * Pauses the player unless the question player is open, saves the played time, stops the
     * scheduler and folds the timer into the purchase total. It then reports and resets the
     * back-press total; any exception closes the screen with finish().
     */
    @Override
    public void onBackPressed() {
        try {
            isBackPressed = true;
            if (audioTrack != null && audioTrack.getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
                if (!isQuestionPlayerLaunched()) {
                    audioTrack.pause();
                    audioTrack.setPlaying(false);
                    audioTrack.setPause(true);
                }
            }
            // This runs whether or not the track was initialised, so a null player throws here and
            // the catch block finishes the activity.
            setAudioPlayedTime(audioTrack.getAudioPlayedTime());
            scheduler.stoptimertask();
            GTMConstants.timeSpentOnMediaBeforePurchase += timer.getElapsedTimeSecs();
            handleBackPressed();
            GTMUtility.addMediaEvent(this, "Audio", "Back", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Player");
            GTMUtility.addMediaEvent(this, "Audio", "Time Spent", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Player");
            // Reset after both events so the next visit to the player counts from zero.
            GTMUtility.timeSpentOnMediaBeforeBack = 0;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * After the base class handles the tapescript tap, seeks the player to the stored position and
     * brings the seek bar and tapescript to it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        try {
            // The stored position is in milliseconds, and integer division gives whole seconds.
            // For example, 93500 becomes 93.
            int progress = (getProgressOnStopTracking()) / 1000;
            //playing the audio
            audioTrack.seekTo(progress);
            audioTrack.setAudioPlayedTime(progress);
            seekbar.setProgress(audioTrack.getAudioPlayedTime());
            setTimeAndScrollTapeScript(secondToMilliSecond(audioTrack.getAudioPlayedTime()),
                    secondToMilliSecond(audioTrack.getPlayBackLength()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            // All player setup is gated on the help screen having been shown. Until then, the
            // service is not started and onPrepareOptionsMenu schedules the overlay instead.
            if (Utils.isOverlayScreenDisplayed(this)) {
                if (scheduler != null) scheduler.stoptimertask(); // keeps the time counted before this resume
                scheduler = new Scheduler(this, 1000, 1000);
                scheduler.startTimer();
                // Shows the loading dialog only on the first qualifying resume of this instance,
                // because onCreate clears the flag.
                if (!isAppLaunchedFromBg) {
                    isAppLaunchedFromBg = true;
                    setProgressDialog(null, getResources().getString(R.string.LOADING_MSG_MEDIA));
                    showProgressDialog();
                }
                Intent i = new Intent(this, AudioTrackDeviceService.class);
                i.putExtra("seriesId", getSeriesId());
                i.putExtra("episodeId", getEpisodeId());
                i.putExtra("mediaType", getMediaType());
                i.putExtra("isFromRecent", isFromRecent());

                // From API 26, background-started services must use startForegroundService and
                // then promote themselves to the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(i);
                } else {
                    startService(i);
                }
                utils.setIsOnAudioScreen(true);
                resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the try block so the base resume runs even when setup throws.
        super.onResume();
    }

    /**
     * Restarts playback on every resume except the first, then registers the control receiver for
     * the notification and service actions and reports the screen view.
     */
    private void resume() {
        if (!isActivityStart) {
            startPlayingAudio();
        }
        isActivityStart = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("play_pause_action");
        filter.addAction("play_forward_action");
        filter.addAction("play_backward_action");
        filter.addAction("play_resume_action");
        filter.addAction("pause_action");
        filter.addAction("play_stop__action");
        filter.addAction("service_initialised");
        try {
            // On the first resume nothing is registered yet, so this throws
            // IllegalArgumentException, which is expected and caught. Removing the receiver first
            // keeps later resumes from stacking duplicate registrations.
            unregisterReceiver(handlePlaypauseReciever); // an earlier resume registered it
        } catch (IllegalArgumentException notRegistered) {
            notRegistered.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(handlePlaypauseReciever, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(handlePlaypauseReciever, filter);
        }

        GTMUtility.pushOpenScreenEvent(this, "Audio Player");

    }

    /**
     * Requests the storage permissions through PermissionHandler only when checkPermission reports
     * they are missing.
     */
    private void ensuringStoragePermission() {
        permissionHandler = new PermissionHandler(AudioTSActivity.this, permissions, PERMISSIONS_REQUEST_READ_SDCARD, permissionDeniedMessage);
        if (!permissionHandler.checkPermission())
            permissionHandler.handleRequestPermissionRationale();
    }

    /**
     * Restarts the track at the saved session time unless the user or completion stopped it, or it
     * is already playing. It restores the paused or playing state that pausePlayingAudio recorded,
     * then reapplies the chosen rate and scrolls the tapescript; any error closes the screen.
     */
    private void startPlayingAudio() {
        try {
            if (!AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion) {
                if (!AudioTrackDeviceService.isPlaying()) {
                    //check for play state
                    if (!playStatePause) {
                        audioTrack.setPlaying(true);
                        audioTrack.setPause(false);
                    } else {
                        audioTrack.setPlaying(true);
                        audioTrack.setPause(true);
                    }
                    audioTrack.play(getMediaFilePath(), null, getPlayerSessionTime());
                    audioTrack.setAudioPlayedTime(getPlayerSessionTime());
                    seekbar.setProgress(getPlayerSessionTime());

                    Log.d("", "inside of startPlayingAudio...................    " + getPlayerSessionTime());
                    // The rate is applied again after play() so the restarted track keeps the
                    // user's choice.
                    setPitchOnResume();
                    Log.d("", "player current position==================================" + secondToMilliSecond(getPlayerSessionTime()));
                    setTimeAndScrollTapeScript(secondToMilliSecond(getPlayerSessionTime()), secondToMilliSecond(audioTrack.getPlayBackLength()));
                }
            }
        } catch (Exception error) {
            finish();
        }
    }


    /**
     * Nothing is paused or saved here; the back path and onDestroy do that.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Saves whether the player was paused and its position in seconds into fields that
     * startPlayingAudio reads, then pauses it.
     */
    private void pausePlayingAudio() {
        // Remember whether the player was paused and where it stopped, then pause it
        playStatePause = audioTrack.isPaused();
        audioTrack.pause();
        setPlayerSessionTime(audioTrack.getAudioPlayedTime());
        audioTrack.setPlaying(false);
        audioTrack.setPause(true);
    }

    /**
     * When the screen closes without the back button, it does the same pause-and-save as
     * onBackPressed and also stores recent-play and progress data. In every case it removes the
     * receivers and the player notification.
     */
    @Override
    public void onDestroy() {
        AudioTrackDeviceService.isOnPlayerScreen = false;
        try {
            if (!isBackPressed) {
                if (audioTrack != null) {
                    if (audioTrack.getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
                        if (!isQuestionPlayerLaunched()) {
                            audioTrack.pause();
                            audioTrack.setPlaying(false);
                            audioTrack.setPause(true);
                        }
                    }
                    setAudioPlayedTime(audioTrack.getAudioPlayedTime());
                }
                scheduler.stoptimertask();
                setRecentlyPlayedTime();
                setEpisodeProgress();
            }
            Log.i(TAG, "on destroy called  ");
            unregisterReceiver(headsetDetectorReceiver);
            // Cleared before updateDownloadNotification runs so the notification's tap target
            // becomes SeriesDetailActivity rather than this screen.
            utils.setIsOnAudioScreen(false);
            if (audioTrack != null) {
                audioTrack.cancelNotification();
                // The control receiver is removed only when a player exists, inside the same null
                // check as the notification cancel.
                unregisterReceiver(handlePlaypauseReciever);
                updateDownloadNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Handles ACTION_AUDIO_BECOMING_NOISY, which the platform sends when audio output is about to
     * move to the speaker, for example when headphones are unplugged. It marks the player paused,
     * updates the button and notification, and sets the stopped flag so the next resume does not
     * auto-play.
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    audioTrack.setPause(true);
                    pausePlayer();
                    AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = true;
                    audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts or cancels download notification id 1. The builder's context comes from whichever
     * adapter's static activity is set, and a tap opens this player if the audio screen flag is
     * on, otherwise the series detail screen. The notification is shown only while OnclickCount is
     * above zero.
     */
    public void updateDownloadNotification() {
        try {
            Intent intent;
            Activity activity;
            if (SeriesFilterListAdapter.activity != null) {
                activity = SeriesFilterListAdapter.activity;
            } else {
                activity = EpisodeFragmentAdapter.activity;
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity).setPriority(Notification.PRIORITY_MIN).setSmallIcon(R.drawable.ic_icon)
                    .setChannelId(Notification_CHANNEL_ID)
                    .setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.Download_Notification));

            if (utils.getIsOnAudioScreen()) {
                Log.i(TAG, "getIsOnAudioScreen  " + utils.getIsOnAudioScreen());
                intent = new Intent(this, AudioTSActivity.class);
                // SINGLE_TOP reuses this player if it is already on top instead of stacking a new
                // one; the other branch uses CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                Log.i(TAG, "getIsOnAudioScreen  " + utils.getIsOnAudioScreen());
                intent = new Intent(this, SeriesDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and above, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with request code 0.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            mBuilder.setContentIntent(pi);

            // Returns before anything is posted or cancelled when get_context() gives null.
            if (get_context() == null) {
                return;
            }
            Notification noti = mBuilder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Log.i(TAG, "dfdhfdfdf  1   " + Constants.OnclickCount);
            if (Constants.OnclickCount > 0) {
                notificationManager.notify(1, noti);
            } else {
                notificationManager.cancel(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches the actions registered in resume(). Play/pause and skip reuse the button
     * handlers, while resume, pause and stop act on the player directly without touching the
     * stopped flag or analytics. "service_initialised" runs audioInitiate.
     */
    BroadcastReceiver handlePlaypauseReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("play_pause_action")) {
                    onPlayPauseClick();
                } else if (intent.getAction().equals("play_forward_action")) {
                    onPlayForwardBackwardClick("play_forward_action");
                } else if (intent.getAction().equals("play_backward_action")) {
                    onPlayForwardBackwardClick("play_backward_action");
                } else if (intent.getAction().equals("play_resume_action")) {
                    // Mirrors the first and third branches of onPlayPauseClick; a track that is
                    // already playing is left alone.
                    if (audioTrack.isPaused()) {
                        audioTrack.setPause(false);
                        startPlayer();
                        audioTrack.resume();
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
                    } else if (!AudioTrackDeviceService.isPlaying() && !audioTrack.isPaused()) {
                        startPlayer();
                        audioTrack.setPlaying(true);
                        audioTrack.setPause(false);
                        audioTrack.play(getMediaFilePath(), null, 0);
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);

                    }
                } else if (intent.getAction().equals("pause_action")) {
                    if (AudioTrackDeviceService.isPlaying()) {
                        audioTrack.setPause(true);
                        pausePlayer();
                        audioTrack.pause();
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
                    }

                } else if (intent.getAction().equals("play_stop__action")) {
                    if (AudioTrackDeviceService.isPlaying()) {
                        audioTrack.setPause(true);
                        pausePlayer();
                        audioTrack.pause();
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
                    }
                } else if (intent.getAction().equals("service_initialised")) {
                    Log.d("", "on service boardcast");
                    audioInitiate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Start-up path used when the "service_initialised" broadcast arrives, with the player already
     * in the static field. It loads the file and sizes the seek bar, marks the player as playing,
     * clamps the saved time to a valid start, plays from there and refreshes both notifications;
     * nothing happens if the player is still null.
     */
    public void audioInitiate() {
        try {
            Log.i("service-bind", "on audioTrack " + audioTrack);
            if (audioTrack != null) {
                Log.i("service-bind", "on sfdsfdgrfg is bonded successfully!");
                isBound = true;
                setPlayerController();
                startPlayer();
                audioTrack.setPlaying(true);
                audioTrack.setPause(false);
                //restart from the beginning if the saved position is past the end
                if (getPlayerSessionTime() >= audioTrack.getPlayBackLength()) {
                    setPlayerSessionTime(0);
                }
                audioTrack.play(getMediaFilePath(), getProgressDialog(), getPlayerSessionTime());
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
                updateDownloadNotification();
                if (getPlayerSessionTime() > 0) {
                    closest(secondToMilliSecond(getPlayerSessionTime()), getStartTime());
                    audioTrack.setAudioPlayedTime(getPlayerSessionTime());
                    seekbar.setProgress(audioTrack.getAudioPlayedTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a view's centre into location in parent-relative coordinates from getX and getY,
     * unlike the on-screen coordinates used in showHelpOverlay.
     */
    private void getLocationOfView(View v, int[] location) {
        int x = (int) v.getX() + v.getWidth() / 2;
        int y = (int) v.getY() + v.getHeight() / 2;
        location[0] = x;
        location[1] = y;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!Utils.isOverlayScreenDisplayed(this) && !isHelpOverlayVisible) //isHelpOverlayVisible flag prevents launching the overlay when it is already shown
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              showHelpOverlay();
                                              Log.d("Handler", "Running Handler");
                                          }
                                      }, 1000
            );

        // Returning true keeps the options menu displayed.
        return true;
    }
}
