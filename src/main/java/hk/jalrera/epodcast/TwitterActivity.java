/*
 * Loads one Twitter page into a WebView with JavaScript enabled, under the shared tab bar. Mail
 * and store links are routed to other apps, and the Back key steps through page history before
 * leaving. Each visible period is wrapped in a Flurry session with one event.
 */
package hk.jalrera.epodcast;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

/**
 * Shows a fixed Twitter page in a WebView with the shared tab bar, like FacebookActivity. Mail and
 * store links go to other apps; other links load in the view.
 */
public class TwitterActivity extends IGPSDActivity {

	WebView mWebView;
	String sUrl = "http://twitter.com/ExamplePodcastPage";
	public String page;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras, or getExtras() gives null and this line throws.
		page = getIntent().getExtras().getString("page");
		setContentView(R.layout.twitter_layout);
		setupRatio();
		setupTabbar();
		fitSubView(findViewById(R.id.RelativeLayoutMenu));
		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					// substring(7) drops the seven characters of "mailto:" and keeps the rest,
					// query part included, as the recipient.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { url.substring(7) });
					startActivity(emailIntent);
				} else if (url.startsWith("market:")) {
					// Store links open in whatever app handles market: URIs.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				// Returns true for every URL, so the WebView never passes a link to the system
				// browser; pages load only through loadUrl.
				return true;
			}
		});
		mWebView.loadUrl(sUrl);
		checkPageType = 0;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; the activity handles it only when no history is
		// left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period counts as one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("Load Twitter List");
	}

	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
