/*
 * Shows a two-tab screen, transcript and exercise, for one episode. Both tabs first show a loading
 * screen while a background task fetches the episode's detail and caches its audio; once the
 * detail arrives, the tabs are rebuilt to show the player and the exercise page. The episode comes
 * from saved state or else from the launching intent. The loaded detail is saved with the instance
 * state, so a recreated activity rebuilds the tabs without loading again. onStart either starts
 * the load or replays onDetailLoaded with the detail it already has; a load that records an
 * exception shows a dialog whose only button closes the activity.
 */
package hk.jalrera.epodcast.player;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;

import hk.jalrera.epodcast.PodcastExtra;
import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.EpisodeDetail;

public class EpisodeHomeActivity extends TabActivity implements EpisodeDetailView, PodcastExtra {

    private static final String TAG = "EpisodeHomeActivity";
    /**
     * Bundle keys shared by onSaveInstanceState and the restore in onCreate.
     */
    private static final String KEY_EPISODE_DETAIL = "episode.detail";
    private static final String KEY_EPISODE = "episode";
    private Episode episode;
    private EpisodeDetail episodeDetail;
    private LoadEpisodeDetailTask task;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both tabs start on the same loading-screen activity until onDetailLoaded replaces them.
        Intent i = new Intent(this, EpisodeLoadingActivity.class);
        TabHost host = getTabHost();
        host.addTab(host.newTabSpec("transcript")
                .setIndicator(getResources().getString(R.string.title_transcript))
                .setContent(i));
        host.addTab(host.newTabSpec("exercise")
                .setIndicator(getResources().getText(R.string.title_exercise))
                .setContent(i));
        host.getTabWidget().setBackgroundColor(getResources().getColor(R.color.bc_background1));

        // Saved state comes first, so a recreated activity gets back the episode and any detail
        // already loaded, which skips the reload in onStart.
        if (savedInstanceState != null) {
            this.episode = (Episode) savedInstanceState.getSerializable(KEY_EPISODE);
            this.episodeDetail = (EpisodeDetail) savedInstanceState
                    .getSerializable(KEY_EPISODE_DETAIL);
        }

        // get episode from savedInstanceState > getIntent
        if (this.episode == null) {
            // Without saved state, the episode must be in the intent extras under the player's
            // key; onStart needs it non-null to read the detail URL.
            this.episode = (Episode) getIntent().getExtras().get(
                    EpisodePlayerActivity.EXTRA_EPISODE);
        }
        // Kept so the inner task can build its error dialog against this activity.
        this.context = this;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	 // if episode detail not loaded, load it, otherwise, restore the episode detail
        if (episodeDetail == null) {
            Log.e(TAG, "start load episode task");
            // A new task on each start, because an AsyncTask instance can execute only once; its
            // single parameter is the detail URL.
            task = new HomeLoadEpisodeDetailTask();
            task.execute(episode.getDetailUrl());
        } else {
            Log.e(TAG, "load episode detail (restore)");
            // Replays the kept detail, so the tabs are rebuilt without another download.
            onDetailLoaded(episodeDetail);
        }
    }

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Binds the shared loader to this activity: the activity serves as the dialog context, and the
	 * result or a cancellation is passed to the view callbacks.
	 */
	class HomeLoadEpisodeDetailTask extends LoadEpisodeDetailTask {

        public HomeLoadEpisodeDetailTask() {
            super(EpisodeHomeActivity.this);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            onLoadingCancelled();
        }

        @Override
        protected void onPostExecute(EpisodeDetail episodeDetail) {
            // The base call dismisses the progress dialog before the result or the error dialog is
            // handled.
            super.onPostExecute(episodeDetail);
            try{
	            // Any recorded exception counts as failure, including an audio download error
	            // after the detail itself loaded, because the task still returns the detail in
	            // that case.
	            if (getException() == null) {
	                Log.d(TAG, "download completed");
	                onDetailLoaded(episodeDetail);
	            } else {
	                Log.e(TAG, "error occurred: " + getException().getMessage());
	        		// The dialog cannot be cancelled, so OK, which closes the activity, is the
	        		// only way out.
	        		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	                builder.setMessage("Content not found. \nPlease connect to the internet.")
	       			       .setCancelable(false)
	       			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	       			           public void onClick(DialogInterface dialog, int id) {
	       			                dialog.cancel();
	       			                finish();
	       			           }
	       			       });
	       	        AlertDialog alert = builder.create();
	       	        alert.show();
	            }
            }
            catch(Exception e){
            	
            }
        }
    }
    

    /**
     * Rebuilds both tabs with real content: the player tab gets the episode and its detail, and
     * the exercise tab gets the detail's quiz. It is reached both from a finished task and from
     * onStart when a detail is already held.
     */
    @Override
    public void onDetailLoaded(EpisodeDetail episodeDetail) {
        
        // A load that finishes after the activity began closing must not rebuild tabs on it.
        if (isFinishing()) {
            return;
        }
        assert episodeDetail != null;
        assert episode != null;
        // Kept so that onSaveInstanceState and later onStart calls reuse it.
        this.episodeDetail = episodeDetail;
        
        Intent playerIntent = new Intent(this, EpisodePlayerActivity.class);
        playerIntent.putExtra(EpisodePlayerActivity.EXTRA_EPISODE, episode);
        // This key must match the one EpisodePlayerActivity reads in onCreate.
        playerIntent.putExtra("episode_detail", episodeDetail);

        Intent exerciseIntent = new Intent(this, EpisodeWebActivity.class);
        exerciseIntent.putExtra("episode_exercise", episodeDetail.getQuiz());

        Resources res = getResources();
        TabHost tabHost = getTabHost();

        assert res != null;
        assert tabHost != null;
        
        // The loading tabs are removed first; adding without clearing would leave duplicate
        // transcript and exercise tabs.
        tabHost.clearAllTabs();

        tabHost.addTab(tabHost.newTabSpec("transcript")
                .setIndicator(res.getString(R.string.title_transcript))
                .setContent(playerIntent));
        tabHost.addTab(tabHost.newTabSpec("exercise")
                .setIndicator(res.getString(R.string.title_exercise))
                .setContent(exerciseIntent));
    }

    @Override
    public void onErrorLoadingDetail(Exception e) {
    }

    @Override
    public void onLoadingCancelled() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_EPISODE, episode);
        outState.putSerializable(KEY_EPISODE_DETAIL, episodeDetail);
    }

    @Override
    public void onLoadingDetail() {
    }

}
