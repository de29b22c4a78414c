/*
 * Shows one cartoon's pages as a grid of thumbnails. onCreate reads the Cartoon passed in the
 * launching intent, binds an empty CartoonDetailAdapter to the grid and starts a
 * CartoonLoadCartoonTask. That task's onPostExecute turns the downloaded detail into one
 * CartoonDetailItem per index, then refreshes the grid and the title. Tapping a cell hands the
 * adapter's whole item list and the tapped position to CartoonImageActivity. onDestroy cancels a
 * task that is still running.
 */
package hk.jalrera.epodcast.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import hk.jalrera.epodcast.PodcastApplication;
import hk.jalrera.epodcast.PodcastExtra;
import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Cartoon;
import hk.bellatix.bcapi.model.CartoonDetail;

import java.io.Serializable;
import java.util.List;

public class CartoonDetailActivity extends Activity implements PodcastExtra, AdapterView.OnItemClickListener {
    private static final String TAG = "CartoonActivity";
    private Cartoon cartoon;
    private CartoonDetailAdapter cartoonAdapter;
    private CartoonLoadCartoonTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_grid);
        Log.d(TAG, "create CartoonDetailActivity");

        // The launching intent must carry a Cartoon under "cartoon"; its id is read below without
        // a null check to start the load.
        cartoon = (Cartoon) getIntent().getExtras().get("cartoon");
        GridView gridview = (GridView) findViewById(R.id.grid);
        cartoonAdapter = new CartoonDetailAdapter(this);

        LayoutAnimationController grid_anim = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_grid);
        gridview.setLayoutAnimation(grid_anim);
        gridview.setAdapter(cartoonAdapter);
        gridview.setOnItemClickListener(this);

        // dispatch request to download
        task = new CartoonLoadCartoonTask(cartoon.getId());
        task.execute();
        Log.d(TAG, "create CartoonDetailActivity end");
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // cancel(true) may interrupt the download thread; the onCancelled override then clears
            // this field.
            task.cancel(true);
        }
        super.onDestroy();
    }
    
    class CartoonLoadCartoonTask extends LoadCartoonTask {

        public CartoonLoadCartoonTask(Integer cartoonId) {
            super(CartoonDetailActivity.this, PodcastApplication.getPodcastService(), cartoonId);
        }

        @Override
        protected void onCancelled() {
            task = null;
        }

        @Override
        protected void onPostExecute(CartoonDetail result) {
            // A null detail means the fetch failed before anything was built; the base call here
            // only dismisses the progress dialog.
            if (result == null) {
                super.onPostExecute(result);
                return;
            }
            List<String> thumnails = result.getThumbnails();
            List<String> notes = result.getNotes();
            List<String> photos = result.getPhotos();
            // The thumbnail count drives the loop, and the three lists are matched by index. If
            // photos or notes are shorter, the missing index throws and only that item is skipped:
            // with 3 thumbnails and 2 photos, items 0 and 1 are added and item 2 is logged. Photos
            // or notes beyond the thumbnail count are ignored.
            for (int i = 0; i < thumnails.size(); i++) {
                try {
                    String photo = photos.get(i);
                    String thumbnail = thumnails.get(i);
                    String note = notes.get(i);
                    CartoonDetailItem item = new CartoonDetailItem(photo, thumbnail, note);
                    cartoonAdapter.add(item);
                } catch(IndexOutOfBoundsException e) {
                    Log.e(TAG, "unexpected data: items on photo/thumbnails/notes does not match");
                }
            }
            cartoonAdapter.notifyDataSetChanged();
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(result.getTitle());
            // Dismisses the progress dialog that the base task opened.
            super.onPostExecute(result);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.i(TAG, "item clicked: " + position);
        Intent intent = new Intent(this, CartoonImageActivity.class);
        // Grid positions match indexes in this list because both grow through the same add calls;
        // CartoonImageActivity reads the list and the position back under these two keys.
        intent.putExtra("cartoon_list", (Serializable)cartoonAdapter.getDetailItems());
        intent.putExtra("cartoon_pos", position);
        startActivity(intent);
    }
}
