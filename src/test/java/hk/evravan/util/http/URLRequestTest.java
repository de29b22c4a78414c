/*
 * Checks that URLRequest fetches a URL, reports start and finish to its listener, and still
 * delivers the same content after the server stops.
 */
package hk.evravan.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class URLRequestTest {

    @After
    public void tearDown() {
        ContentServer.stopRunning();
    }

    @Test
    public void fetchesAURLAndTellsItsListener() throws Exception {
        ContentServer.start();
        final List<String> calls = new ArrayList<String>();
        // The listener records each callback as a string, so the order and the content check are
        // compared in one assertion.
        URLRequest request = new URLRequest(RuntimeEnvironment.getApplication(),
                "http://podcast-api.example/episodes.json?series=3", 3600, new URLRequestListener() {
                    public void requetDidStartLoad(URLRequest loader) {
                        calls.add("start");
                    }

                    public void requetDidFinishLoad(URLRequest loader) {
                        calls.add("finish " + loader.getContent().contains("Checking In"));
                    }

                    public void didFailLoadWithError(URLRequest loader, Exception exception) {
                        calls.add("fail " + exception);
                    }
                });
        // The first send goes to the running server and returns false; after the server stops, the
        // second returns true and still finishes with the expected content, with no failure
        // callback.
        assertFalse(request.sendSynchronously());
        assertEquals("[start, finish true]", calls.toString());
        ContentServer.stopRunning();
        assertTrue(request.sendSynchronously());
        assertEquals("[start, finish true, start, finish true]", calls.toString());
    }
}
