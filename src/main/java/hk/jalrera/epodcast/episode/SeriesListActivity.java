/*
 * Lists every podcast series from the shared PodcastService. onCreate starts MyLoadSeriesTask; its
 * onPostExecute copies the result into a SeriesAdapter, wraps that in a ThumbnailAdapter backed by
 * the application cache for the ImageView ids in IMAGE_IDS, and installs it on the list. Any
 * exception there shows the NO_CONNECTION toast instead. A Flurry session runs between onStart and
 * onStop.
 */
package hk.jalrera.epodcast.episode;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;

import hk.jalrera.epodcast.PodcastApplication;
import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Series;

import java.util.List;

public class SeriesListActivity extends ListActivity {

	/**
	 * These ids match the ImageView that SeriesAdapter tags with each series icon URL.
	 */
	private static final int[] IMAGE_IDS = {R.id.image};

	private MyLoadSeriesTask task;

	private SeriesAdapter seriesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

		this.task = new MyLoadSeriesTask();
		this.task.execute();
    }

    /**
     * LoadSeriesTask supplies only doInBackground; this subclass handles the result on the UI
     * thread.
     */
    class MyLoadSeriesTask extends LoadSeriesTask {
    	public MyLoadSeriesTask() {
    		super(PodcastApplication.getPodcastService());
    	}

    	@Override
    	protected void onPostExecute(List<Series> result) {
    		try{
    			seriesAdapter = new SeriesAdapter(SeriesListActivity.this);
    			// A null result from LoadSeriesTask throws here. The catch below tells the user, and
    			// the list is left without an adapter.
    			for (Series s : result) {
    				seriesAdapter.add(s);
    			}

    			com.commonsware.cwac.thumbnail.ThumbnailAdapter adapter = new com.commonsware.cwac.thumbnail.ThumbnailAdapter(
    				    SeriesListActivity.this, seriesAdapter,
    				    ((PodcastApplication) getApplication()).getCache(),
    				    IMAGE_IDS);
    				// The wrapper, not seriesAdapter, is what the list shows, so thumbnail loading
    				// happens as rows are bound.
    				getListView().setAdapter(adapter);
    		} catch(Exception e) {
    			Toast.makeText(SeriesListActivity.this, R.string.NO_CONNECTION, Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
    @Override
   	public void onStart() {
   		super.onStart();
   		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
   	}

   	@Override
   	public void onStop() {
   		super.onStop();
   		FlurryAgent.onEndSession(this);
   	}
    
}
