package hk.jalrera.epodcast.cartoon;

import static hk.jalrera.epodcast.OldScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import hk.bellatix.bcapi.model.Cartoon;
import hk.jalrera.epodcast.OldScreens;
import hk.jalrera.epodcast.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ContentServer;

/** The cartoon list, a cartoon's grid of pages and the swipe viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldScreens.RealViewAnimator.class)
public class CartoonScreensTest {

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void stopServer() {
        ContentServer.stopRunning();
    }

    @Test
    public void cartoonListShowsTheCartoons() throws Exception {
        ListView list = Robolectric.buildActivity(CartoonListActivity.class).setup().get().getListView();
        await(() -> list.getAdapter().getCount() == 2);
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals("Coffee Break", title.getText().toString());
    }

    private static void swipe(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gridDownloadsThePagesAndTheViewerShowsAPageNoteOnATap() throws Exception {
        Cartoon cartoon = new Cartoon();
        cartoon.setId(1);
        CartoonDetailActivity detail = Robolectric.buildActivity(CartoonDetailActivity.class,
                new Intent().putExtra("cartoon", cartoon)).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.grid);
        await(() -> grid.getAdapter().getCount() == 3);
        assertEquals("The Lost Umbrella", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        CartoonDetailItem first = (CartoonDetailItem) grid.getAdapter().getItem(0);
        String served = "stubs/data/api.podcast-service.example/images/";
        assertEquals(new File(served + "photo1.png").length(), new File(first.getPhoto()).length());
        assertEquals(new File(served + "thumb1.png").length(), new File(first.getThumbnail()).length());

        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(3, ((List<CartoonDetailItem>) open.getSerializableExtra("cartoon_list")).size());
        CartoonImageActivity viewer = Robolectric.buildActivity(CartoonImageActivity.class, open).setup().get();
        ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.flipper);
        ViewSwitcher note = (ViewSwitcher) viewer.findViewById(R.id.note);
        View noteImage = viewer.findViewById(R.id.image);
        assertEquals(3, flipper.getChildCount());
        assertEquals(0, flipper.getDisplayedChild());

        flipper.performClick();
        assertEquals(View.VISIBLE, note.getVisibility());
        assertSame(noteImage, note.getCurrentView());

        // a swipe to the left shows page 2, which has no note
        swipe(flipper, 300, 100);
        assertEquals(1, flipper.getDisplayedChild());
        flipper.performClick();
        assertNotSame(noteImage, note.getCurrentView());
    }
}
