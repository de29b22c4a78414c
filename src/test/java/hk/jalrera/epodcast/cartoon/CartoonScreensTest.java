/*
 * Tests the cartoon screens against the local ContentServer: the cartoon list, a cartoon's grid,
 * which downloads page photos and thumbnails to files, and the swipe viewer with its flipper and
 * note switcher. OldScreens.await polls until a condition holds, since loading runs off the main
 * thread, and the OldScreens.RealViewAnimator shadow is installed for every test. The last test
 * starts its own socket server that cuts a download short, then checks that LoadCartoonTask keeps
 * the IOException and leaves no cache file behind.
 */
package hk.jalrera.epodcast.cartoon;

import static hk.jalrera.epodcast.OldScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import hk.bellatix.bcapi.PodcastService;
import hk.bellatix.bcapi.model.Cartoon;
import hk.bellatix.bcapi.model.CartoonDetail;
import hk.jalrera.epodcast.OldScreens;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.util.PodcastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
        // The list fills in asynchronously; two is the number of cartoons served.
        await(() -> list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter inflate a fresh row; index 1 is the second cartoon.
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals("Coffee Break", title.getText().toString());
    }

    private static void swipe(View view, float from, float to) {
        // DOWN at x = from and UP at x = to 50 ms later, both at y = 10; from greater than to is a
        // swipe to the left.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gridDownloadsThePagesAndTheViewerShowsAPageNoteOnATap() throws Exception {
        Cartoon cartoon = new Cartoon();
        // Only the id is set; the detail screen loads title and pages for cartoon 1 itself.
        cartoon.setId(1);
        CartoonDetailActivity detail = Robolectric.buildActivity(CartoonDetailActivity.class,
                new Intent().putExtra("cartoon", cartoon)).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.grid);
        await(() -> grid.getAdapter().getCount() == 3);
        assertEquals("The Lost Umbrella", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        CartoonDetailItem first = (CartoonDetailItem) grid.getAdapter().getItem(0);
        String served = "stubs/data/api.podcast-service.example/images/";
        // Equal file lengths show the photo and the thumbnail were downloaded in full, not only
        // started.
        assertEquals(new File(served + "photo1.png").length(), new File(first.getPhoto()).length());
        assertEquals(new File(served + "thumb1.png").length(), new File(first.getThumbnail()).length());

        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        // The viewer receives the whole page list, not only the page that was tapped.
        assertEquals(3, ((List<CartoonDetailItem>) open.getSerializableExtra("cartoon_list")).size());
        CartoonImageActivity viewer = Robolectric.buildActivity(CartoonImageActivity.class, open).setup().get();
        ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.flipper);
        ViewSwitcher note = (ViewSwitcher) viewer.findViewById(R.id.note);
        View noteImage = viewer.findViewById(R.id.image);
        assertEquals(3, flipper.getChildCount());
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(holdsPhoto(flipper, 0));
        // Of three pages only those near the shown one get a decoded bitmap.
        assertFalse("a page not near the shown one is not decoded", holdsPhoto(flipper, 2));

        flipper.performClick();
        assertEquals(View.VISIBLE, note.getVisibility());
        // A tap on page 1 shows the switcher with its image view, the page's note.
        assertSame(noteImage, note.getCurrentView());

        // a swipe to the left shows page 2, which has no note
        swipe(flipper, 300, 100);
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(holdsPhoto(flipper, 1));
        flipper.performClick();
        // Page 2 has no note, so the switcher shows its other view.
        assertNotSame(noteImage, note.getCurrentView());
    }

    private static boolean holdsPhoto(ViewFlipper flipper, int page) {
        Drawable photo = ((ImageView) flipper.getChildAt(page)).getDrawable();
        // True only when the page holds a BitmapDrawable whose bitmap exists.
        return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() != null;
    }

    @Test
    public void aPhotoCutShortIsNotKeptAsCached() throws Exception {
        // Port 0 picks any free port; a backlog of 1 is enough for the single request.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // The request headers end at the first empty line, after which the reply is
                // written.
                while (!request.readLine().isEmpty()) { }
                // the connection drops after 5 of the 256 bytes of the first chunk
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nshort".getBytes());
            } catch (IOException e) {
            }
        }).start();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
        CartoonDetail detail = new CartoonDetail(9, "Cut");
        detail.getPhotos().add(url);
        // The proxy answers every PodcastService method with this detail, so the task's only
        // download is the cut-off URL.
        PodcastService service = (PodcastService) Proxy.newProxyInstance(PodcastService.class.getClassLoader(),
                new Class<?>[] {PodcastService.class}, (proxy, method, args) -> detail);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadCartoonTask task = new LoadCartoonTask(activity, service, 9);
        task.execute();
        // The task runs off the main thread, so the test waits for FINISHED before reading its
        // result.
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        server.close();
        assertTrue(task.getException() instanceof IOException);
        // No cache file may exist for the URL after the cut-off download.
        assertFalse(PodcastUtils.getCacheFilename(PodcastUtils.getCartoonCachePath(activity, 9), url).exists());
    }
}
