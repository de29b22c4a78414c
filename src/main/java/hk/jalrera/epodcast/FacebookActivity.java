/*
 * Shows a fixed Facebook page in an embedded WebView, with the same loading dialog, link routing
 * and back handling as the about screen. It uses a single layout and scales only the menu bar. As
 * on the other tab screens, the "page" extra steers link handling, and the tab bar inherited from
 * the base activity moves between screens.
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

public class FacebookActivity extends IGPSDActivity {
	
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
        // A "page" extra is required, since the link router below calls equals on it. The Facebook
        // tab passes "facebook".
        page = extras.getString("page");
        setContentView(R.layout.facebook);
        sUrl = "http://www.facebook.com/ExamplePodcastPage";
        // Runs after setContentView but before fitSubView, which needs the ratios this sets.
        setupRatio();
        setupTabbar();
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
            // Progress arrives as 0 to 100 and is scaled by 100 for the window bar's 0 to 10000
            // range; the dialog closes at 100.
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
        mWebView.setWebViewClient(new WebViewClient () {
       	 @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
       		 Log.i("URL", url);
       		 // Mail links become a send intent addressed to the text after the first colon.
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
		 		   	// With the "facebook" value this branch is not taken, so ordinary links load
		 		   	// inside the WebView.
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
        // A value of 0 lets the tab-bar handlers finish this screen when another tab is opened.
        checkPageType = 0;
   }

   private class HelloWebViewClient extends WebViewClient {
       @Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	   // Ignores the clicked URL and reloads the fixed page address.
    	   view.loadUrl(sUrl);
    	   return true;
       }
   }
   
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back moves through pages visited inside the WebView before closing the screen.
       if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
           mWebView.goBack();
           return true;
       }
       return super.onKeyDown(keyCode, event);
   }
   public void onStart() {
		super.onStart();
		// Opens an analytics session for the visible span and records that the list was shown.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("Load Facebook List");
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
