/*
 * Builds configured HttpClient instances. fetch uses a fresh client for each call and shuts it
 * down afterwards, so no client or connection is shared between calls.
 */
package hk.evravan.util;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP helpers on Apache HttpClient.
 */
public class WebUtil {

    /**
     * In seconds, so fetch's connect and read limits are 30,000 ms each.
     */
    private static final int TIMEOUT = 30;

    private static final String USER_AGENT = "Android";

    /**
     * A client whose connect and read timeouts are timeout seconds, sending userAgent. The caller
     * shuts down its connection manager.
     */
    public static HttpClient createHttpClient(int timeout, String userAgent) {
        HttpParams params = new BasicHttpParams();
        // timeout * 1000 is int arithmetic, so timeout must stay below 2,147,484 for the
        // milliseconds to stay positive.
        HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new DefaultHttpClient(params);
    }

    /**
     * The body of url (null when there is none). A status other than 2xx throws
     * HttpResponseException, a ClientProtocolException; a failed connection throws IOException.
     */
    public static String fetch(String url) throws IOException {
        HttpClient client = createHttpClient(TIMEOUT, USER_AGENT);
        try {
            return client.execute(new HttpGet(url), new BasicResponseHandler());
        } finally {
            // Runs after success or exception alike, releasing the connection because the client
            // is never reused.
            client.getConnectionManager().shutdown();
        }
    }
}
