/*
 * Base for the player screens. initialiseActivity must run after the content view is set: it picks
 * the episode from extras or saved state, loads the tapescript into two parallel lists and wires
 * the views later calls touch. Players report time through setTimeAndScrollTapeScript and
 * setMediaPlayerInitialTime, which keep the total length, highlight the current line via closest
 * and update the time labels on the UI thread. setAudioPlayedTime uses that total to decide
 * completion, and its completed flag decides what setEpisodeProgress writes; handleBackPressed
 * runs both saves before finishing.
 */
package hk.jalrera.epodcast.series.episodes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.BillingStore;

import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.TapeScriptDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.tagmanager.GTMConstants;
import hk.jalrera.epodcast.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * What the audio and video players share: the episode from the extras and the database, its
 * tapescript (in the audio script size of the settings) highlighted and scrolled with the playing time, the time display, the saved session
 * time and progress, copy and share of the tapescript, the rating dialog and the remove-ads
 * purchase. Player times are in seconds, tapescript times in milliseconds.
 */
public abstract class TSBaseActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The in-app purchase that removes the ads. */
    public static final String REMOVE_ADS_SKU = "remove_ads";
    /**
     * Static so bottomFooterGone and bottomFooterVisible reach the current player's footer; set in
     * initialiseActivity and cleared in onDestroy only when it belongs to the destroyed activity.
     */
    private static View footer;

    protected boolean isAppLaunchedFromBg;
    protected View copy;
    protected View exerciseView;
    protected int actionbarIconWidth;
    protected int actionbarIconHeight;
    protected String seriesName;
    protected String episodeName;

    private String seriesId;
    private String episodeId;
    private String mediaType;
    private String mediaFilePath;
    private String seriesIcon;
    private boolean fromRecent;
    private boolean completed;
    private boolean progressOnStopTracking;
    private int progressOnStopTrackingMs;
    private int playerSessionTime;
    /**
     * -1 means no line selected yet, so the first real index always counts as a change.
     */
    private int selectedTapescriptIndex = -1;
    private int totalTimeMs;
    /**
     * Parallel to lines and filled in start-time order: startTimes.get(i) is when lines.get(i)
     * begins, in milliseconds.
     */
    private final ArrayList<Integer> startTimes = new ArrayList<>();
    private final ArrayList<String> lines = new ArrayList<>();
    private ListView tapescriptList;
    private TextView positiveTime;
    private TextView negativeTime;
    private ProgressDialog progressDialog;
    private ApplicationRateDialog rateDialog;
    private BillingStore billingStore;
    private EpisodeDao episodeDao;

    public static void bottomFooterGone() {
        setFooterVisibility(View.GONE);
    }

    public static void bottomFooterVisible() {
        setFooterVisibility(View.VISIBLE);
    }

    private static void setFooterVisibility(final int visibility) {
        final View view = footer;
        // Posting to the view runs the change on the UI thread, so these can be called from any
        // thread; with no footer the call does nothing.
        if (view != null) view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    /** The store's answer on the remove-ads purchase turns the ads off; no answer leaves them on. */
    protected void setBillingHelper() {
        billingStore = new BillingStore(this);
        // Only a positive answer sets the global flag; nothing here ever clears it.
        if (billingStore.isPurchased(REMOVE_ADS_SKU)) {
            GlobalApplication.removeAds = true;
        }
    }

    /** Offers the remove-ads purchase while the ads are on. */
    protected void handleBuy() {
        // Nothing is offered before setBillingHelper has made the store.
        if (GlobalApplication.removeAds || billingStore == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(TSBaseActivity.this).setTitle(R.string.remove_ads)
                        .setMessage(R.string.remove_ads_in_app_purchase)
                        .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                billingStore.launchPurchaseFlow(TSBaseActivity.this, REMOVE_ADS_SKU, new BillingStore.PurchaseListener() {
                                    @Override
                                    public void onPurchaseFinished(String sku, boolean purchased) {
                                        if (purchased) GlobalApplication.removeAds = true;
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.BUY_LATER, null).show();
            }
        });
    }

    /**
     * Reads the episode named by the extras (the launcher's reopening of the player names none: the
     * last episode played then), its names, file and saved time, and its tapescript.
     */
    protected void initialiseActivity() {
        Intent intent = getIntent();
        // Whether episodeId is among the extras decides where every field below comes from.
        boolean named = intent.hasExtra("episodeId");
        seriesId = named ? intent.getStringExtra("seriesId") : Utils.getSeriesId(this);
        episodeId = named ? intent.getStringExtra("episodeId") : Utils.getEpisodeId(this);
        fromRecent = named ? intent.getBooleanExtra("isFromRecent", false) : Utils.isRecent(this);
        Utils.setDATA(this, seriesId, episodeId, fromRecent);
        episodeDao = new EpisodeDao(this);
        // A failed read leaves the remaining fields null or zero, and the screen still builds.
        try {
            mediaType = named ? intent.getStringExtra("mediaType") : episodeDao.getEpisodeMediaType(episodeId);
            Series series = new SeriesDao(this).getSeriesById(seriesId);
            seriesName = series.getSeriesTitle();
            seriesIcon = series.getSeriesIcon();
            episodeName = episodeDao.getEpisodeTitle(episodeId);
            mediaFilePath = Utils.getRootDirectoryPathFORJEllyBeanAbove() + File.separator + seriesId + File.separator
                    + episodeId + File.separator + episodeDao.getMediaName(episodeId);
            // The stored value is divided by 1000 into the player's seconds, e.g. 95000 gives 95.
            playerSessionTime = episodeDao.getEpisodeSessionTime(episodeId) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must follow the assignment of episodeId, since the query selects by it.
        readTapeScript();
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(Utils.getLocalizedName(this, episodeName));

        tapescriptList = findViewById(R.id.mytapescriptlistview);
        tapescriptList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Read once, so a settings change shows only on the next screen.
        final int fontSize = new Utils(this).getAudioScriptFontSize();
        // The adapter is backed by lines, so it shows whatever readTapeScript put there.
        tapescriptList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, lines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView line = (TextView) super.getView(position, convertView, parent);
                line.setTextSize(fontSize);
                return line;
            }
        });
        tapescriptList.setOnItemClickListener(this);
        positiveTime = findViewById(R.id.positivetime);
        negativeTime = findViewById(R.id.negativetime);
        footer = findViewById(R.id.footer);
        copy = findViewById(R.id.copy);
        copy.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.previous_icon).setOnClickListener(this);
        findViewById(R.id.next_icon).setOnClickListener(this);
    }

    private void readTapeScript() {
        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        // Ordered by start time so that closest can stop at the first line starting later.
        try (Cursor cursor = db.query(TapeScriptDao.TABLE_NAME, new String[]{TapeScriptDao.KEY_START_TIME, TapeScriptDao.KEY_TRANSCRIPT},
                TapeScriptDao.KEY_EPISODE_ID + "=?", new String[]{episodeId}, null, null, TapeScriptDao.KEY_START_TIME)) {
            while (cursor.moveToNext()) {
                startTimes.add(cursor.getInt(0));
                String line = Utils.getLocalizedName(this, cursor.getString(1));
                // A null line becomes empty so lines keeps one entry per start time.
                lines.add(line != null ? line : "");
            }
        } finally {
            // The cursor is closed by try-with-resources before this runs, so the database closes
            // last.
            db.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audio_video_options, menu);
        return true;
    }

    /** The exercise icon is in the action bar: its view is looked up once the bar has laid it out. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Posted so the lookup runs after the action bar has laid out the icon; before that its
        // width and height would be zero.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                exerciseView = findViewById(R.id.action_excercise);
                if (exerciseView != null) {
                    actionbarIconWidth = exerciseView.getWidth();
                    actionbarIconHeight = exerciseView.getHeight();
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The whole tapescript goes to the clipboard, one line per row.
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.audioscript), String.join("\n", lines)));
            Toast.makeText(this, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.share) {
            startActivity(new Intent(this, ShareDialog.class).putExtra("Locale", Utils.getLocale())
                    .putExtra("episodeName", episodeName).putExtra("seriesName", seriesName)
                    .putExtra("seriesId", seriesId).putExtra("episodeId", episodeId)
                    .putExtra("icon", seriesIcon).putExtra("isVideo", !"audio".equalsIgnoreCase(mediaType)));
        } else if (id == R.id.previous_icon) {
            onPlayForwardBackwardClick("play_backward_action");
        } else if (id == R.id.next_icon) {
            onPlayForwardBackwardClick("play_forward_action");
        }
    }

    /** A tapped tapescript line becomes the place to play from. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Setting the tracking flag first makes setSelectedTapescriptIndex scroll even when the
        // tapped line is already selected.
        setProgressOnStopTracking(true);
        // The tapped line's start time waits here for the player to read through
        // getProgressOnStopTracking.
        setProgressOnStopTracking(startTimes.get(position));
        setSelectedTapescriptIndex(position);
    }

    /** Skips 15 s back or forward; each player moves its own media. */
    protected void onPlayForwardBackwardClick(String playActionType) {
    }

    protected String getMediaDetails() {
        return (String) GTMConstants.SERIES_EPISODE_MAPPING.get(getEpisodeId());
    }

    protected void setProgressOnStopTracking(boolean isTracking) {
        progressOnStopTracking = isTracking;
    }

    protected void setProgressOnStopTracking(int milliseconds) {
        progressOnStopTrackingMs = milliseconds;
    }

    protected int getProgressOnStopTracking() {
        return progressOnStopTrackingMs;
    }

    protected int secondToMilliSecond(int seconds) {
        return seconds * 1000;
    }

    protected ArrayList<Integer> getStartTime() {
        return startTimes;
    }

    /** Highlights the last line that starts at or before the time, and returns its index. */
    protected int closest(int milliseconds, ArrayList<Integer> startTime) {
        // Before the first line's start the first line is still chosen; an empty tapescript gives
        // -1. Example: starts [0, 4000, 9000] and 5000 ms: i=0 and i=1 pass, 9000 stops the loop,
        // so index is 1.
        int index = startTime.isEmpty() ? -1 : 0;
        for (int i = 0; i < startTime.size() && startTime.get(i) <= milliseconds; i++) {
            index = i;
        }
        setSelectedTapescriptIndex(index);
        return index;
    }

    protected void setSelectedTapescriptIndex(final int index) {
        // Redraws only on a change of line or after a tap, so per-tick calls from a player don't
        // scroll again; the tap flag is used up here either way.
        boolean moved = index != selectedTapescriptIndex || progressOnStopTracking;
        selectedTapescriptIndex = index;
        progressOnStopTracking = false;
        // The range check skips -1 from an empty tapescript.
        if (moved && index >= 0 && index < lines.size()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tapescriptList.setItemChecked(index, true);
                    tapescriptList.smoothScrollToPosition(index);
                }
            });
        }
    }

    protected void setTapeScriptToStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tapescriptList.clearChoices();
                tapescriptList.setSelection(0);
                tapescriptList.requestLayout();
            }
        });
    }

    /** Shows the played and the remaining time and highlights the line being played. */
    protected void setTimeAndScrollTapeScript(final int currentMs, final int totalMs) {
        // Kept for setAudioPlayedTime, which needs the length to decide completion.
        totalTimeMs = totalMs;
        closest(currentMs, startTimes);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTime(currentMs, totalMs);
            }
        });
    }

    protected void setMediaPlayerInitialTime(final int totalMs) {
        totalTimeMs = totalMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTime(0, totalMs);
            }
        });
    }

    private void showTime(int currentMs, int totalMs) {
        positiveTime.setText(format(currentMs));
        // The remaining time is clamped at zero: total 60000 and current 61000 show -00:00.
        negativeTime.setText("-" + format(Math.max(totalMs - currentMs, 0)));
    }

    private static String format(int milliseconds) {
        // Minutes don't roll into hours: 125000 ms gives "02:05", 3725 s gives "62:05";
        // Locale.ENGLISH keeps the digits ASCII.
        int seconds = milliseconds / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    protected String getMediaFilePath() {
        return mediaFilePath;
    }

    protected String getEpisodeId() {
        return episodeId;
    }

    protected String getSeriesId() {
        return seriesId;
    }

    protected String getMediaType() {
        return mediaType;
    }

    protected boolean isFromRecent() {
        return fromRecent;
    }

    protected boolean isQuestionPlayerLaunched() {
        return Utils.isQuestionPlayerLaunched(this);
    }

    protected int getPlayerSessionTime() {
        return playerSessionTime;
    }

    protected void setPlayerSessionTime(int seconds) {
        playerSessionTime = seconds;
    }

    protected void setProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
    }

    protected void showProgressDialog() {
        // setProgressDialog must have been called first; until then progressDialog is null.
        progressDialog.show();
    }

    protected ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Keeps where the episode was left. Played to its end, the episode counts as played and starts
     * again from the beginning next time.
     */
    protected void setAudioPlayedTime(int seconds) {
        try {
            // Example: total 300000 ms and 300 s is complete and saves 0; 299 s saves 299. While
            // no total has been reported it never completes.
            completed = totalTimeMs > 0 && seconds * 1000 >= totalTimeMs;
            episodeDao.updateEpisodeMediaSessionTime(episodeId, completed ? 0 : seconds);
            if (completed) {
                // Writes a status value different from setEpisodeProgress's, then the series
                // status is worked out again from all its episodes.
                episodeDao.updateEpisodeProgressStatus(episodeId, 3);
                new SeriesDao(this).updateSeriesProgressStatus(seriesId, episodeDao.getAllEpisodeProgress(seriesId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An episode left before its end is in progress. */
    protected void setEpisodeProgress() {
        try {
            // Reads the flag left by the last setAudioPlayedTime; if that never ran the flag is
            // false and the episode is marked in progress.
            if (!completed) {
                episodeDao.updateEpisodeProgressStatus(episodeId, 2);
                new SeriesDao(this).updateSeriesProgressStatus(seriesId, episodeDao.getAllEpisodeProgress(seriesId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts the episode at the top of the recently played ones. */
    protected void setRecentlyPlayedTime() {
        // Today's date goes in day/month/year with English digits.
        Utils.setRecentlyPlayedTime(seriesId, episodeId, new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()), this);
        episodeDao.addKeywordsOfTheEpisode(episodeId, this);
    }

    protected boolean isAppRated() {
        return Utils.isApplicationAlreadyRated(this);
    }

    /** Shows the rating dialog, once while it is open. */
    protected void launchApplicationRateDialogForAudioAndVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns while a dialog is open, so repeated calls show one dialog.
                if (rateDialog != null && rateDialog.isShowing()) return;
                try {
                    // The title is passed as a JSON object keyed by the current locale.
                    rateDialog = new ApplicationRateDialog(TSBaseActivity.this, new JSONObject().put(Utils.getLocale(), getString(R.string.application_rate_dialog_title)).toString());
                    rateDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Keeps the place and progress, and closes the player. */
    protected void handleBackPressed() {
        // Saves run before finish so the place and progress are stored while the activity is still
        // alive.
        setRecentlyPlayedTime();
        setEpisodeProgress();
        finish();
    }

    protected Context get_context() {
        // Null while finishing, so late callbacks can check before using the context.
        return isFinishing() ? null : this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it is this activity's footer, so a newer player's footer, set in its
        // own initialiseActivity, survives this one's later destroy.
        if (footer != null && footer.getContext() == this) footer = null;
        super.onDestroy();
    }
}
