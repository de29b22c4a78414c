/*
 * Supplies the network half of JsonPodcastService. fetch downloads the URL through WebUtil and
 * returns the body text unchanged. It maps HTTP protocol errors to PodcastServiceException and
 * other I/O failures to PodcastServiceIOException.
 */
package hk.bellatix.bcapi;

import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.error.PodcastServiceIOException;
import hk.evravan.util.WebUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class WebJsonPodcastService extends JsonPodcastService {
    
    public WebJsonPodcastService() {
        super("http://podcast-api.example");
    }

    public WebJsonPodcastService(String serverRoot) {
        super(serverRoot);
    }

    @Override
    protected String fetch(String url) throws PodcastServiceException {
        String jsonResponse;
        // ClientProtocolException is a subclass of IOException, so it has to be caught first to
        // keep its own mapping.
        try {
            jsonResponse = WebUtil.fetch(url);
        } catch (ClientProtocolException e) {
            throw new PodcastServiceException("unexpected protocol error while contact API server", e);
        } catch (IOException e) {
            throw new PodcastServiceIOException("error downloading JSON from API server", e);
        }
        return jsonResponse;
    }

}
