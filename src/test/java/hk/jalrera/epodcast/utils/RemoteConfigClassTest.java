package hk.jalrera.epodcast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigClassTest {

    @Test
    public void answersTheInAppDefaultsWhenNoServerIsReached() {
        RemoteConfigClass config = RemoteConfigClass.getInstance();
        assertEquals("http://play.google.com/store/apps/details?id=hk.jalrera.epodcast", config.getString("redirect_url"));
        assertEquals("http://ads.example/banner.png", config.getString("image_url"));
        assertFalse(config.getBoolean("image_url"));
        assertEquals(0L, config.getInteger("redirect_url"));
    }
}
