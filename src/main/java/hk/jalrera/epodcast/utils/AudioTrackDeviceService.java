/*
 * Plays an MP3 file inside a foreground service. init scans every frame header for the sample
 * rate, channel count and length, and builds a streaming 16-bit AudioTrack. play then starts a
 * decoder thread that skips to the start second and writes PCM frames, paced to the track's
 * playback rate. Only one thread owns playback at a time: stopPlayThread clears playThread, wakes
 * the thread through lock and joins it, and the thread checks that it is still the owner before
 * every write, so a seek or a new play simply replaces it. The bound player screen reaches this
 * instance through AudioTSActivity.audioTrack.
 */
package hk.jalrera.epodcast.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bc.avm.audio.speed.rate.changer.event.notifier.AudioEventNotifier;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Foreground service that plays an episode's MP3 through an AudioTrack, decoded with jlayer on a
 * thread of its own. Times are whole seconds. The player hears of the played seconds and of the
 * end through AudioEventNotifier, and the notification's actions come back to it as broadcasts.
 */
public class AudioTrackDeviceService extends Service {
    /**
     * This channel is created in onCreate on API 26 and above, before any startForeground call
     * posts to it.
     */
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel_audio";
    // The download notification of the player screen uses id 1.
    private static final int NOTIFICATION_ID = 2;

    public static boolean isOnPlayerScreen = false;
    /** Set when playback was stopped by the user, a headset unplug or the end of the episode. */
    public static boolean isAudioStopped_UserIntervention_OnCompletion = false;
    /**
     * Only setPlaying sets this to true; the decoder clears it at the end of the file, and
     * onDestroy clears it too.
     */
    private static volatile boolean playing = false;

    /** What the decoder found in the file; originalRate is the sample rate that plays at 1x. */
    public static class Mp3Info {
        public int originalRate;
        public int channels;
        public int lengthSeconds;
    }

    /**
     * Filled by init; a failed init can leave it partly updated.
     */
    public Mp3Info mp3Info = new Mp3Info();
    private AudioTrack track;
    private String path;
    /**
     * Volatile because pause() writes it without the lock while the decoder thread reads it.
     */
    private volatile boolean paused = false;
    /**
     * Whole seconds, written both by the decoder thread and by callers of seekTo and
     * setAudioPlayedTime.
     */
    private volatile int playedTime = 0;
    /**
     * The thread that currently owns playback; any other decoder thread exits at its next check.
     */
    private volatile Thread playThread;
    /**
     * The monitor the decoder waits on while paused; setPause and stopPlayThread notify on it.
     */
    private final Object lock = new Object();
    private String seriesId, episodeId, mediaType, title, text;
    private boolean isFromRecent;
    private final IBinder binder = new AudioTrackDeviceServiceBinder();

    public class AudioTrackDeviceServiceBinder extends Binder {
        public AudioTrackDeviceService getService() {
            return AudioTrackDeviceService.this;
        }
    }

    public static boolean isPlaying() {
        return playing;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from API 26, and one must exist before a notification is posted to
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.music_player_notification), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each start of the player screen comes here. A player that has no service yet (a new screen
     * or a new episode) gets this one and is told so by "service_initialised".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps the ids from the previous start.
        if (intent != null) {
            seriesId = intent.getStringExtra("seriesId");
            episodeId = intent.getStringExtra("episodeId");
            mediaType = intent.getStringExtra("mediaType");
            isFromRecent = intent.getBooleanExtra("isFromRecent", false);
        }
        // Runs on every start. Until createNotification has run, the title falls back to the app
        // name and the text is null.
        startForeground(NOTIFICATION_ID, buildNotification(title != null ? title : getString(R.string.app_name), text, playing && !paused));
        // Compared by identity, so the broadcast is sent only when the static reference pointed
        // elsewhere or was null.
        if (AudioTSActivity.audioTrack != this) {
            AudioTSActivity.audioTrack = this;
            // setPackage limits delivery to this app's receivers.
            sendBroadcast(new Intent("service_initialised").setPackage(getPackageName()));
        }
        return START_NOT_STICKY;
    }

    /**
     * Reads the file's format and length and makes the track that plays it. A file that plays now
     * (a player screen opened again while it plays) keeps playing.
     */
    public void init(String path, ProgressDialog progressDialog) {
        // The same file, still playing and not paused, is left alone.
        if (playThread != null && !paused && path.equals(this.path)) return;
        // The old decoder is stopped before the track it writes to is replaced below.
        stopPlayThread();
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            Bitstream bitstream = new Bitstream(in);
            Header header = bitstream.readFrame();
            mp3Info.originalRate = header.frequency();
            // Only single-channel frames give mono; stereo, joint stereo and dual channel all give
            // 2.
            mp3Info.channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
            float ms = 0;
            // Sums ms_per_frame over all frames: 1,000 frames of 26.12 ms give 26,120 ms and,
            // after rounding, 26 s.
            for (; header != null; header = bitstream.readFrame()) {
                ms += header.ms_per_frame();
                // Every readFrame must be followed by closeFrame before the next frame can be
                // read.
                bitstream.closeFrame();
            }
            mp3Info.lengthSeconds = Math.round(ms / 1000);
            this.path = path;
            // The previous track is released only after the new file has been read in full.
            if (track != null) track.release();
            int channelMask = mp3Info.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int size = AudioTrack.getMinBufferSize(mp3Info.originalRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is never smaller than 4608 bytes, even when getMinBufferSize reports less
            // or returns a negative error code.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, mp3Info.originalRate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(size, 4608), AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            // An unreadable or empty file lands here and the dialog is dismissed. path and track
            // stay as they were, though mp3Info may already hold the new rate and channels.
            e.printStackTrace();
            dismiss(progressDialog);
        }
    }

    /**
     * Plays the file from startSeconds on a new thread; a paused service starts paused there. A file
     * that plays now goes on from where it is.
     */
    public void play(String path, ProgressDialog progressDialog, int startSeconds) {
        // Same guard as init: the file already plays, so only the dialog is dismissed.
        if (playThread != null && !paused && path.equals(this.path)) {
            dismiss(progressDialog);
            return;
        }
        // init runs only for a new file or a missing track; a paused same file reuses its track
        // and restarts from startSeconds.
        if (track == null || !path.equals(this.path)) init(path, progressDialog);
        startPlayThread(startSeconds, progressDialog);
    }

    public void pause() {
        // No notify is needed: the decoder sees the flag before its next write and waits there,
        // while track.pause silences output at once.
        paused = true;
        if (track != null) track.pause();
    }

    public void resume() {
        // setPause wakes a waiting decoder; track.play also restarts output in case the decoder is
        // not waiting yet.
        setPause(false);
        if (track != null) track.play();
    }

    public void seekTo(int seconds) {
        playedTime = seconds;
        // With a running thread, decoding restarts from the given second and keeps the paused
        // state; without one, only the time is recorded.
        if (playThread != null) startPlayThread(seconds, null);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPause(boolean pause) {
        // Changed under the lock, so a decoder in wait() wakes and re-reads it.
        synchronized (lock) {
            paused = pause;
            lock.notifyAll();
        }
    }

    public void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public int getAudioPlayedTime() {
        return playedTime;
    }

    public void setAudioPlayedTime(int seconds) {
        playedTime = seconds;
    }

    public int getPlayBackLength() {
        return mp3Info.lengthSeconds;
    }

    public AudioTrack getTrack() {
        return track;
    }

    public void requestFocus() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void createNotification(String seriesId, String seriesName, String episodeName, boolean isPlaying) {
        title = Utils.getLocalizedName(this, episodeName);
        text = Utils.getLocalizedName(this, seriesName);
        // The same id replaces the previous notification.
        startForeground(NOTIFICATION_ID, buildNotification(title, text, isPlaying));
    }

    public void cancelNotification() {
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private Notification buildNotification(String title, String text, boolean isPlaying) {
        // SINGLE_TOP lets a player screen already on top receive the intent instead of a second
        // copy; the extras come from the last onStartCommand.
        Intent open = new Intent(this, AudioTSActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("seriesId", seriesId).putExtra("episodeId", episodeId)
                .putExtra("mediaType", mediaType).putExtra("isFromRecent", isFromRecent);
        return new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_icon)
                .setContentTitle(title).setContentText(text).setOngoing(isPlaying)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.ic_backward, getString(R.string.previous), action("play_backward_action", 1))
                .addAction(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play, getString(isPlaying ? R.string.player_pause : R.string.player_play),
                        action(isPlaying ? "pause_action" : "play_resume_action", 2))
                .addAction(R.drawable.ic_forward, getString(R.string.next), action("play_forward_action", 3))
                .addAction(R.drawable.ic_close, getString(R.string.player_stop), action("play_stop__action", 4))
                .build();
    }

    private PendingIntent action(String action, int requestCode) {
        // Each button gets its own request code, and its broadcast is limited to this package.
        return PendingIntent.getBroadcast(this, requestCode, new Intent(action).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void startPlayThread(final int startSeconds, final ProgressDialog progressDialog) {
        stopPlayThread();
        // Set at once, so a read right after a seek already sees the new second.
        playedTime = startSeconds;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode(startSeconds, progressDialog);
            }
        }, "audio-track");
        // Assigned before start, so the new thread finds itself as the owner at its first check.
        playThread = thread;
        thread.start();
    }

    private void stopPlayThread() {
        Thread thread = playThread;
        // Cleared first, so the old thread fails its ownership checks; notifyAll then wakes it if
        // it is paused in wait().
        playThread = null;
        if (thread != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
            try {
                // Waits at most 2 s; after that the track is paused and flushed anyway.
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (track != null) {
            track.pause();
            // Flushing drops audio buffered from the old position, so a seek is heard at once.
            track.flush();
        }
    }

    /**
     * Decodes frame after frame and writes them to the track, no faster than they play at the
     * track's rate. A file played to its end leaves the service stopped at the end.
     */
    private void decode(int startSeconds, ProgressDialog progressDialog) {
        // Compared with playThread throughout to tell whether this thread still owns playback.
        Thread self = Thread.currentThread();
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            // The dialog closes as soon as the file opens, before any frames are skipped.
            dismiss(progressDialog);
            double position = 0;
            long deadline = System.nanoTime();
            for (Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame()) {
                // Frames before the start are counted but not decoded: with startSeconds 30,
                // playback begins with the first frame at or past 30,000 ms.
                if (position < startSeconds * 1000.0) {
                    position += header.ms_per_frame();
                    bitstream.closeFrame();
                    continue;
                }
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                synchronized (lock) {
                    // Waits while paused and still the owner. stopPlayThread clears playThread and
                    // notifies, which ends the wait.
                    while (paused && playThread == self) {
                        track.pause();
                        lock.wait();
                        // Resetting the deadline keeps time spent paused from being made up by
                        // writing too fast.
                        deadline = System.nanoTime();
                    }
                }
                // A replaced thread exits before writing, leaving the track to the new owner.
                if (playThread != self) return;
                if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) track.play();
                // The byte count is two bytes per 16-bit sample.
                track.write(toBytes(samples), 0, samples.getBufferLength() * 2);
                position += header.ms_per_frame();
                int rate = track.getPlaybackRate();
                // Frame time is scaled by originalRate / playbackRate: a 26.12 ms frame at 44,100
                // Hz played at 88,200 Hz is due after 13.06 ms. A rate of 0 or less counts as
                // normal speed.
                deadline += (long) (header.ms_per_frame() * 1e6 * (rate > 0 ? (double) mp3Info.originalRate / rate : 1));
                long ahead = (deadline - System.nanoTime()) / 1000000;
                // The thread sleeps only when it is ahead of the deadline; when behind, it writes
                // the next frame at once.
                if (ahead > 0) Thread.sleep(ahead);
                // An event fires only when the whole second changes, so moving from 12.9 s to 13.0
                // s sends 13 once.
                if ((int) (position / 1000) != playedTime && playThread == self) {
                    playedTime = (int) (position / 1000);
                    AudioEventNotifier.progressChanged(playedTime);
                }
            }
            // A thread replaced just as the file ended sends no completion.
            if (playThread != self) return;
            playThread = null;
            playing = false;
            // The end is reported as the full length, though the frame sum may have rounded to a
            // nearby second.
            playedTime = mp3Info.lengthSeconds;
            AudioEventNotifier.progressChanged(playedTime);
            AudioEventNotifier.playbackComplete();
        } catch (InterruptedException e) {
            // An interrupted thread restores its flag and ends without completion events.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss(progressDialog);
        }
    }

    private static byte[] toBytes(SampleBuffer samples) {
        short[] buffer = samples.getBuffer();
        // The samples are written out little-endian, low byte first: the sample 0x1234 becomes
        // 0x34, 0x12.
        byte[] bytes = new byte[samples.getBufferLength() * 2];
        for (int i = 0; i < samples.getBufferLength(); i++) {
            bytes[2 * i] = (byte) buffer[i];
            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
        }
        return bytes;
    }

    private static void dismiss(ProgressDialog progressDialog) {
        // Accepts null and dialogs no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The decoder is stopped before the track it writes to is released.
        stopPlayThread();
        playing = false;
        if (track != null) track.release();
        // The static reference is cleared only if it still points to this instance.
        if (AudioTSActivity.audioTrack == this) AudioTSActivity.audioTrack = null;
        super.onDestroy();
    }
}
