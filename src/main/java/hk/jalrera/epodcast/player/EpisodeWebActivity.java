/*
 * Makes a WebView the whole screen and loads the quiz HTML from the intent into it; without the
 * extra the view stays blank.
 */
package hk.jalrera.epodcast.player;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.jalrera.epodcast.PodcastExtra;

/**
 * The exercise tab: shows the episode's quiz (the HTML in the "episode_exercise" extra).
 */
public class EpisodeWebActivity extends Activity implements PodcastExtra {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String quiz = getIntent().getStringExtra(EXTRA_EPISODE_EXERCISE);
        if (quiz != null) {
            // With a null base URL the page loads with about:blank as its base, so relative links
            // in the HTML don't resolve to any site.
            webView.loadDataWithBaseURL(null, quiz, "text/html", "utf-8", null);
        }
    }
}
