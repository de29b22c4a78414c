/*
 * Tests for the three tab pages, AboutUsActivity, FacebookActivity and TwitterActivity, each
 * opened with a "page" extra. Each test checks the URL the page's web view last loaded, then taps
 * tab buttons and reads the intent the tap started. click fails unless the button lies wholly
 * inside the window, so running the same flow on a larger screen also checks the layout. The web
 * view clients are called directly to see which URLs are handed to other apps and which stay in
 * the view.
 */
package hk.jalrera.epodcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tab-bar shell: its buttons open the pages, whose web views load their URLs. */
@RunWith(RobolectricTestRunner.class)
public class TabBarShellTest {

    private static <T extends Activity> T open(Class<T> c, String page) {
        // setup runs the activity through create, start and resume, so the web view has loaded its
        // page before the test reads it.
        return Robolectric.buildActivity(c, new Intent().putExtra("page", page)).setup().get();
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.mWebView);
    }

    private static Intent click(Activity a, int button) {
        View b = a.findViewById(button);
        Rect seen = new Rect();
        // a user reaches only a button that lies wholly inside the window
        assertTrue(b.getGlobalVisibleRect(seen) && seen.width() == b.getWidth() && seen.height() == b.getHeight());
        b.performClick();
        // Null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenThePagesWhoseWebViewsLoadTheirUrls() {
        AboutUsActivity about = open(AboutUsActivity.class, "aboutus");
        assertEquals("http://le.podcast-maker.example/about_android.phtml?v=1.0",
                shadowOf(web(about)).getLastLoadedUrl());
        Intent i = click(about, R.id.imagebtnFB);
        assertEquals(FacebookActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("facebook", i.getStringExtra("page"));
        // The about page closes itself after handing over to another tab.
        assertTrue(about.isFinishing());

        FacebookActivity fb = open(FacebookActivity.class, "facebook");
        assertEquals("http://www.facebook.com/ExamplePodcastPage", shadowOf(web(fb)).getLastLoadedUrl());
        i = click(fb, R.id.imagebtnTwitter);
        assertEquals(TwitterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("twitter", i.getStringExtra("page"));

        TwitterActivity tw = open(TwitterActivity.class, "twitter");
        assertEquals("http://twitter.com/ExamplePodcastPage", shadowOf(web(tw)).getLastLoadedUrl());
        i = click(tw, R.id.imagebtnAboutUs);
        assertEquals(AboutUsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("aboutus", i.getStringExtra("page"));
        // Only that the Twitter page finishes is checked here, not which screen the series button
        // starts.
        click(tw, R.id.imagebtnSeries);
        assertTrue(tw.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 x 1920 px; the default screen is 320 x 470
    public void onALargeScreenTooTheButtonsOpenThePages() {
        // Reruns the whole button flow under this test's screen qualifiers.
        buttonsOpenThePagesWhoseWebViewsLoadTheirUrls();
    }

    @Test
    public void fittingKeepsSizesThatFollowTheParentOrTheContent() {
        AboutUsActivity about = open(AboutUsActivity.class, "aboutus");
        RelativeLayout group = new RelativeLayout(about);
        View child = new View(about);
        group.addView(child, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // fitSubView must leave MATCH_PARENT and WRAP_CONTENT as they are, since they follow the
        // parent or the content, not a fixed pixel size.
        about.fitSubView(group);
        assertEquals(LayoutParams.MATCH_PARENT, child.getLayoutParams().width);
        assertEquals(LayoutParams.WRAP_CONTENT, child.getLayoutParams().height);
    }

    @Test
    public void mailAndStoreLinksGoToOtherApps() {
        // The same mail and store checks run for all three pages.
        for (Activity a : new Activity[] { open(AboutUsActivity.class, "aboutus"),
                open(FacebookActivity.class, "facebook"), open(TwitterActivity.class, "twitter") }) {
            WebView view = web(a);
            WebViewClient client = shadowOf(view).getWebViewClient();
            // True means the client handles the link itself, here by starting ACTION_SEND with the
            // address as the first EXTRA_EMAIL entry.
            assertTrue(client.shouldOverrideUrlLoading(view, "mailto:team@podcast-maker.example"));
            Intent mail = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("team@podcast-maker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            // A market link is handed on as ACTION_VIEW with the link unchanged as data.
            assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=hk.jalrera.epodcast"));
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=hk.jalrera.epodcast", store.getDataString());
        }
    }

    @Test
    public void aboutPageSendsOtherLinksToTheBrowserWhileFacebookKeepsThem() {
        AboutUsActivity about = open(AboutUsActivity.class, "aboutus");
        // The about client starts an activity for any other link, so it opens outside the app.
        shadowOf(web(about)).getWebViewClient().shouldOverrideUrlLoading(web(about), "http://news.example/a");
        assertEquals("http://news.example/a", shadowOf(about).getNextStartedActivity().getDataString());

        FacebookActivity fb = open(FacebookActivity.class, "facebook");
        shadowOf(web(fb)).getWebViewClient().shouldOverrideUrlLoading(web(fb), "http://www.facebook.com/p/2");
        // The Facebook client starts nothing and loads the link in its own web view.
        assertEquals(null, shadowOf(fb).getNextStartedActivity());
        assertEquals("http://www.facebook.com/p/2", shadowOf(web(fb)).getLastLoadedUrl());
    }
}
