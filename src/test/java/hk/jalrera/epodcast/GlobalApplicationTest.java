package hk.jalrera.epodcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import hk.bellatix.bcapi.CachedPodcastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @Test
    public void onCreateBuildsThePodcastServiceAndTheSharedState() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GlobalApplication);
        assertTrue(PodcastApplication.getPodcastService() instanceof CachedPodcastService);
        assertSame(app, GlobalApplication.context);
        // No episodes under the old Downloads folder, and Android 11+: the scoped path is used.
        assertFalse(GlobalApplication.isToSetOldPath);
        assertFalse(GlobalApplication.removeAds);
    }
}
