/*
 * Lists the available cartoons. onCreate wraps a CartoonAdapter in a ThumbnailAdapter that loads
 * row images through the application's cache, then starts a background load of the list. The
 * load's onPostExecute adds each cartoon and refreshes both adapters. An analytics session runs
 * from onStart to onStop.
 */
package hk.jalrera.epodcast.cartoon;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;

import hk.jalrera.epodcast.PodcastApplication;
import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Cartoon;

import java.util.List;

public class CartoonListActivity extends ListActivity {
    public static final String TAG = "CartoonListActivity";
    /**
     * Ids of the views inside each row whose images the thumbnail wrapper fills.
     */
    private static final int[] IMAGE_IDS = new int[] { R.id.image };
    private CartoonAdapter cartoonAdapter;
    private ThumbnailAdapter adapter;
    private LoadCartoonListTask task;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon);
        Log.d(TAG, "create CartoonListActivity");

        // initialize the cartoon listing view
        cartoonAdapter = new CartoonAdapter(this);
        adapter = new ThumbnailAdapter(this, cartoonAdapter, 
                ((PodcastApplication)getApplication()).getCache(), IMAGE_IDS);
        setListAdapter(adapter);
        
        // dispatch request for getting cartoon list
        task = new LoadCartoonListTaskImpl();
        task.execute();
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

    class LoadCartoonListTaskImpl extends LoadCartoonListTask {
        public LoadCartoonListTaskImpl() {
            super(PodcastApplication.getPodcastService());
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
            // A cancelled load closes the screen instead of leaving an empty list.
            finish();
        }

        @Override
        protected void onPostExecute(List<Cartoon> result) {
            // A failed load returns null and keeps its error, which is shown. The exception from
            // iterating the null is caught below, and the list stays empty.
            if (getException() != null) {
                Toast.makeText(CartoonListActivity.this, R.string.NO_CONNECTION, Toast.LENGTH_SHORT).show();
            }
            try {
                for (Cartoon cartoon : result) {
                    cartoonAdapter.add(cartoon);
                }
                cartoonAdapter.notifyDataSetChanged();
                // The wrapper is refreshed as well as the inner adapter, so the list shown through
                // it picks up the new rows.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };
}
