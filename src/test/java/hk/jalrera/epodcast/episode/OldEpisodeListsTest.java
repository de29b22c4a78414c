/*
 * Drives the series list and episode list screens under Robolectric while ContentServer supplies
 * their content; the server is started before each test and stopped after it. Each test opens a
 * screen and uses await to wait until the background load reaches the adapter or the banner. It
 * then checks titles, thumbnails, started intents, toasts or dialogs. The episodes helper opens
 * the episode list with a Series extra and the id as a string. A construction mock of Random fixes
 * which banner is chosen.
 */
package hk.jalrera.epodcast.episode;

import static hk.jalrera.epodcast.OldScreens.await;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.Series;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.player.EpisodeHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

import java.util.Random;

/** The older series and episode lists, against the podcast stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldEpisodeListsTest {

    @Before
    public void startServer() throws Exception {
        // Every test begins with the server up; the no-connection test stops it itself.
        ContentServer.start();
    }

    @After
    public void stopServer() {
        // Stopping after each test keeps one test's server from answering the next.
        ContentServer.stopRunning();
    }

    private static String title(ListView list, int position) {
        // Builds a new row view from the adapter and reads its title, so it checks what the
        // adapter would show at that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title))
                .getText().toString();
    }

    private static EpisodeListActivity episodes(int seriesId) {
        Series series = new Series();
        series.setId(seriesId);
        series.setTitle("Series " + seriesId);
        // The list screen gets both the Series object and its id as a string. Per the tests below,
        // series 1 has two episodes on the server and series 9 has none.
        Intent i = new Intent().putExtra("series", series).putExtra("seriesid", "" + seriesId);
        return Robolectric.buildActivity(EpisodeListActivity.class, i).setup().get();
    }

    @Test
    public void seriesListShowsTheSeriesWithTheirThumbnails() throws Exception {
        ListView list = Robolectric.buildActivity(SeriesListActivity.class).setup().get().getListView();
        // The adapter is set only after the background load, so the test waits until it exists and
        // holds all 3 series.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Everyday Conversations", title(list, 0));
        assertEquals("Travel Talk", title(list, 2));
        // The thumbnail is loaded asynchronously into this same view, so await polls the width of
        // its drawable.
        ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.image);
        // the 24 px placeholder gives way to the 16 px thumbnail from the server
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
    }

    @Test
    public void episodeListShowsTheEpisodesAndATapOpensTheEpisodeHome() throws Exception {
        EpisodeListActivity activity = episodes(1);
        ListView list = activity.getListView();
        await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Meeting a Neighbour", title(list, 0));
        assertEquals("At the Market", title(list, 1));

        // Clicking row 1 starts EpisodeHomeActivity with the tapped episode as a serializable
        // extra; 102 is the id of that second episode.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(102, ((Episode) home.getSerializableExtra("episode")).getId());
    }

    @Test
    public void theHouseAdShowsItsBannerAndATapOpensItsLink() throws Exception {
        EpisodeListActivity activity;
        // the banner's coin falls on the house ad
        try (MockedConstruction<Random> coin = mockConstruction(Random.class, (r, c) -> when(r.nextInt(2)).thenReturn(0))) {
            // The activity is built inside the try so the banner's Random is the mocked one; the
            // mock ends with the block.
            activity = episodes(1);
        }
        LinearLayout banner = (LinearLayout) activity.findViewById(R.id.linear_layout);
        // The banner gets its second child once the ad image has loaded. The 48 px bitmap width
        // identifies it, and tapping it starts a view intent on the ad's link.
        await(() -> banner.getChildCount() == 2);
        ImageView ad = (ImageView) banner.getChildAt(1);
        assertEquals(48, ((BitmapDrawable) ad.getBackground()).getBitmap().getWidth());
        ad.performClick();
        assertEquals("http://ads.example/offer.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theHouseAdBannerIsReadOffTheMainThread() throws Exception {
        // Drawable is mocked with real methods so the banner still decodes. Finding no
        // createFromStream call on this thread shows the decoding ran on another thread.
        try (MockedConstruction<Random> coin = mockConstruction(Random.class, (r, c) -> when(r.nextInt(2)).thenReturn(0));
             MockedStatic<Drawable> mainThread = mockStatic(Drawable.class, CALLS_REAL_METHODS)) {
            LinearLayout banner = (LinearLayout) episodes(1).findViewById(R.id.linear_layout);
            await(() -> banner.getChildCount() == 2);
            // a static mock sees only the calls of its own thread, the main one here
            mainThread.verify(() -> Drawable.createFromStream(any(), any()), never());
        }
    }

    @Test
    public void whenTheSeriesCantBeHadTheSeriesListSaysSo() throws Exception {
        // With the server stopped the series request fails, and the screen shows the NO_CONNECTION
        // string as a toast.
        ContentServer.stopRunning();
        Robolectric.buildActivity(SeriesListActivity.class).setup();
        String noConnection = RuntimeEnvironment.getApplication().getString(R.string.NO_CONNECTION);
        await(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmptySeriesShowsTheNotFoundDialog() throws Exception {
        EpisodeListActivity activity = episodes(9);
        // the loading dialog is an AlertDialog too
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Series 9 has no episodes, so the screen shows the not-found message and never sets an
        // adapter.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Content not found. \nPlease connect to the internet.",
                shadowOf(dialog).getMessage().toString());
        assertEquals(null, activity.getListView().getAdapter());
    }
}
