/*
 * Shows the about page in an embedded WebView, loaded from a fixed address with the app's version
 * number added as a query value. onCreate picks a layout by screen height and scales it with the
 * inherited ratio helpers. It then wires the shared tab bar and shows a loading dialog that the
 * progress callback closes. It also installs link routing that sends mail and market links to
 * other apps. Back steps through WebView history before leaving, and each start and stop brackets
 * an analytics session.
 */
package hk.jalrera.epodcast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

public class AboutUsActivity extends IGPSDActivity {
	
	/*
	 * checkPageType = value represents what kind of  i.e. 0=facebook/twitter/aboutus 1=other
	 * 
	 */
	
	WebView mWebView;
	ProgressDialog dialog;
	String sUrl;
	public String page;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a "page" extra. The tab bar passes "aboutus", and the
        // value later decides whether text is resized and how links open.
        page = extras.getString("page");
        sUrl = "http://le.podcast-maker.example/about_android.phtml?v="+ getString(R.string.version_number);
        // Must run before any fit call: the scale ratios start at 0, so fitting earlier would
        // shrink every margin and size to 0.
        setupRatio();
        Log.i("height", ""+ height);
        // A screen exactly 320 pixels high gets its own layout; any other height uses the default
        // one.
        if (height==320) {
        	setContentView(R.layout.about_us_320);
        } else {
        	setContentView(R.layout.about_us);
        }
        setupTabbar();
        View view = findViewById(R.id.RelativeLayoutMain);
    	fitSubView(view);
    	// Only the about page also scales its text views, using the width ratio.
    	if (page.equals("aboutus")) {
    		fitTextviews(view);
    	}
        View view2 = findViewById(R.id.RelativeLayoutMenu);
    	fitSubView(view2);
    	dialog = ProgressDialog.show(this, "", 
                "Loading...", true);
    	
    	Activity activity = this;
    	 getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
         mWebView = (WebView) findViewById(R.id.mWebView);
         mWebView.setWebChromeClient(new WebChromeClient() {
           public void onProgressChanged(WebView view, int progress)
           {
             //Update the progress bar and close the loading dialog once the page has loaded
             activity.setProgress(progress * 100);
             // The chrome client reports 0 to 100 but setProgress takes 0 to 10000, hence the
             // factor of 100. At 100 the page is done and the dialog goes away.
             if(progress == 100) {
             dialog.dismiss();
             }
           }
         });
         mWebView.setWebViewClient(new HelloWebViewClient());
         mWebView.getSettings().setJavaScriptEnabled(true);
         mWebView.setScrollbarFadingEnabled(true);
         mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
         mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
         mWebView.getSettings().setUserAgentString("Android");
         // Every branch returns true, so the WebView never follows a link on its own; each case
         // below decides what happens instead.
         mWebView.setWebViewClient(new WebViewClient () {
        	 @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		 Log.i("URL", url);
        		 if(url.startsWith("mailto:")) {
	 				 String[] blah_email = url.split(":");
	 				 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	 				 emailIntent.setType("text/plain");
	 				 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{blah_email[1]});
	 				 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

	 				 Log.v("NOTICE", "Sending Email to: " + blah_email[1] + " with subject: ");
	 				 startActivity(emailIntent);
        		 } else if (url.startsWith("market:")) {
        			 Intent i = new Intent(Intent.ACTION_VIEW);
        			 i.setData(Uri.parse(url));
        			 startActivity(i);
        		 } else {
 		 		   	// From the about tab, ordinary links open in an outside viewer; with any other
 		 		   	// page value they load inside this WebView.
 		 		   	if (page.equals("aboutus")) {
 		 		   		Intent i = new Intent(Intent.ACTION_VIEW);
 		 		   		i.setData(Uri.parse(url));
 		 		   		startActivity(i);
 		 		   	} else {
		             	view.loadUrl(url);
 		 		   	}
        		 }
        		 return true;
        	 }
         });
         mWebView.loadUrl(sUrl);
         // Marks this as a tab screen, so a tab-bar tap finishes it after starting the next tab
         // instead of stacking screens.
         checkPageType = 0;
    }
    

    
    
    //Open links in this app instead of external browser
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
            return true;
        }
    }

    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history and only leaves the screen when there is
        // nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	public void onStart() {
		super.onStart();
		// The session spans start to stop, and the page event is logged again on every return to
		// the screen.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("Load About Page");
	}

	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * A screen left before its page loaded still shows the loading dialog, so it goes here.
	 */
	public void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
	}
}
