/*
 * Base activity that scales layouts built for a 480 by 800 portrait design to the real screen, and
 * wires the four-button tab bar. setupRatio reads the display metrics and stores width and height
 * ratios; the fit methods then multiply the margins and sizes of views by them. The static
 * variants use class-wide copies of the portrait ratios, so the most recent setupRatio call from
 * any instance sets them. Subclasses call setContentView, then setupRatio, then the fit methods
 * and setupTabbar.
 */
package hk.jalrera.epodcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IGPSDActivity extends Activity {
	/*
	 * checkPageType = value represents what kind of  i.e. 0=facebook/twitter/aboutus 1=other
	 * 
	 */
	
	public int checkPageType;
	
	public static String languageValue;
	
	protected double screenWidthDensity = 0;
	protected double screenHeightDensity = 0;
	
	protected double screenWidthDensityLandscape = 0;
	protected double screenHeightDensityLandscape = 0;
	
	private static double screenWidthDensityStatic;
	private static double screenHeightDensityStatic;
	
	public int width;
	public int height;
	
	float density = 0;
	int densityDpi = 0;
	
	
	
	/**
	 * The design height is 800 minus an estimated status bar of 25 dp. For a 720 by 1280 screen at
	 * density 1.5 the bar is ceil(37.5) = 38. That gives a width ratio of 720 / 480 = 1.5 and a
	 * height ratio of 1280 / 762, about 1.68. The landscape ratios swap the two design lengths.
	 */
	public void setupRatio() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; 
		height = metric.heightPixels;
		
		density  = metric.density;  
		densityDpi = metric.densityDpi;
		
		int status_bar_height = (int) Math.ceil(25 * density);
		
		Log.i("Status Bar Height", status_bar_height + "");
		
		//set ratio of device to layout file width and height
		screenWidthDensity = (double) width / 480; //width of the the layout file (portrait)
		// The static copy lets the static fit helpers work without an instance; each call
		// overwrites it for all screens.
		screenWidthDensityStatic = (double) width / 480;
		
		screenHeightDensity = height / (double) (800 - status_bar_height); //height of the the layout file (portrait)
		screenHeightDensityStatic = height / (double) (800 - status_bar_height);
		
		screenWidthDensityLandscape = width / (double) (800 - status_bar_height); //width of the the layout file (landscape)
		screenHeightDensityLandscape = height / (double) 480; //height of the the layout file (landscape)
	}

	public void fitSubView(View view) {
		// Only direct children are scaled, not deeper descendants. Each child must have
		// RelativeLayout params, or the cast in fitToScreen throws.
		for (int i = 0; i< ((ViewGroup)view).getChildCount(); ++i) {
			 View nextChild = ((ViewGroup)view).getChildAt(i);
			 fitToScreen(nextChild);
		 }
	}
	
	public static void fitSubViewStatic(View view) {
		for (int i = 0; i< ((ViewGroup)view).getChildCount(); ++i) {
			 View nextChild = ((ViewGroup)view).getChildAt(i);
			 fitToScreenStatic(nextChild);
		 }
	}

/**
 * Scales the container itself as well as its direct children. Only the container's failure is
 * caught and logged; a child that cannot be scaled still throws.
 */
public void fitSubView2(View view) {
		
		try {
		 fitToScreen2(view);
		} catch (Exception e) {
			 Log.i("fitSubView2", e.toString());
		}
		
		for (int i = 0; i< ((ViewGroup)view).getChildCount(); ++i) {
			 View nextChild = ((ViewGroup)view).getChildAt(i);
			 fitToScreen2(nextChild);
		 }
	}
	
	public void fitToScreen(View viewObject) {
		// Margins are scaled and truncated, so leftMargin 20 at ratio 1.5 becomes 30. Only
		// positive sizes change, leaving MATCH_PARENT and WRAP_CONTENT, which are negative, as
		// they are.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) viewObject.getLayoutParams();
		para.leftMargin = (int) (para.leftMargin * screenWidthDensity);
		para.topMargin = (int) (para.topMargin * screenHeightDensity);
		if (para.height > 0) para.height = (int) (para.height * screenHeightDensity);
		if (para.width > 0) para.width = (int) (para.width * screenWidthDensity);
		// Setting the params back makes the view request a new layout. Calling this twice on one
		// view scales it twice.
		viewObject.setLayoutParams(para);
	}
	
	public void fitToScreenLandscape(View viewObject) {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) viewObject.getLayoutParams();
		para.leftMargin = (int) (para.leftMargin * screenWidthDensityLandscape);
		para.topMargin = (int) (para.topMargin * screenHeightDensityLandscape);
		if (para.height > 0) para.height = (int) (para.height * screenHeightDensityLandscape);
		if (para.width > 0) para.width = (int) (para.width * screenWidthDensityLandscape);
		viewObject.setLayoutParams(para);
	}
	
	public static void fitToScreenStatic(View viewObject) {
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) viewObject.getLayoutParams();
			
			para.leftMargin = (int) (para.leftMargin * screenWidthDensityStatic);
			para.topMargin = (int) (para.topMargin * screenHeightDensityStatic);
			if (para.height > 0) para.height = (int) (para.height * screenHeightDensityStatic);
			if (para.width > 0) para.width = (int) (para.width * screenWidthDensityStatic);
			viewObject.setLayoutParams(para);
	}
	
	public void fitToScreenFrame(View viewObject) {
		// Same scaling as fitToScreen, for views held in a FrameLayout.
		FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) viewObject.getLayoutParams();
		
		para.leftMargin = (int) (para.leftMargin * screenWidthDensity);
		para.topMargin = (int) (para.topMargin * screenHeightDensity);
		if (para.height > 0) para.height = (int) (para.height * screenHeightDensity);
		if (para.width > 0) para.width = (int) (para.width * screenWidthDensity);
		viewObject.setLayoutParams(para);
	}
	
	public void fitToScreen2(View viewObject) {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) viewObject.getLayoutParams();
		
		para.leftMargin = (int) (para.leftMargin * screenWidthDensity);
		para.topMargin = (int) (para.topMargin * screenHeightDensity);
		if (para.height > 0) para.height = (int) (para.height * screenHeightDensity);
		if (para.width > 0) para.width = (int) (para.width * screenWidthDensity);
		viewObject.setLayoutParams(para);
	}
	
	public void fitTextviews(View view) {
		for (int i = 0; i< ((ViewGroup)view).getChildCount(); ++i) {
			 View nextChild = ((ViewGroup)view).getChildAt(i);
			 // Matches the exact class, so subclasses such as Button or EditText are left
			 // unscaled.
			 if(nextChild.getClass() == TextView.class) {
				 updateFontSize((TextView) nextChild);
			 }
		 }
	}
	
	public static void fitTextviewsStatic(View view) {
		for (int i = 0; i< ((ViewGroup)view).getChildCount(); ++i) {
			View nextChild = ((ViewGroup)view).getChildAt(i);
			 if(nextChild.getClass() == TextView.class) {
				 updateFontSizeStatic((TextView) nextChild);
			 }
		 }
	}
	
	public void updateFontSize(TextView text) {
		if (text != null) {
			// getTextSize returns pixels, so the size is set back in pixels, scaled by the width
			// ratio: 20 px at 1.5 gives 30 px.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (text.getTextSize() * screenWidthDensity));
		}
	}
	
	public static void updateFontSizeStatic(TextView text) {
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (text.getTextSize() * screenWidthDensityStatic));
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * The layout must contain all four button ids, so setContentView has to run first.
	 */
	protected void setupTabbar(){
		 ImageButton btnSeries = (ImageButton) findViewById(R.id.imagebtnSeries);
		 ImageButton btnFacebook = (ImageButton) findViewById(R.id.imagebtnFB);
		 ImageButton btnTwitter = (ImageButton) findViewById(R.id.imagebtnTwitter);
		 ImageButton btnAboutUs = (ImageButton) findViewById(R.id.imagebtnAboutUs);
		
		 btnSeries.setOnClickListener(new View.OnClickListener() {
	 	     public void onClick(View v) {
	 	    	// The series button starts nothing; it only closes the current screen to return to
	 	    	// the one beneath it.
	 	    	if (checkPageType != 1) {
	 	    		finish();
	 	    	}
	 	     }
	 	 });
		 
		 btnFacebook.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  // Each tab starts its screen with the "page" value that screen's link handling
		    	  // checks, then finishes this one unless checkPageType is 1.
		    	  Intent spinActivityIntent = new Intent(IGPSDActivity.this, FacebookActivity.class);
		    	  spinActivityIntent.putExtra("page", "facebook");
		    	  startActivity(spinActivityIntent);
		    	  if (checkPageType != 1) {
		    		  finish();
		    	  }
		      }
		  });
		 
		 btnTwitter.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent spinActivityIntent = new Intent(IGPSDActivity.this, TwitterActivity.class);
		    	  spinActivityIntent.putExtra("page", "twitter");
		    	  startActivity(spinActivityIntent);
		    	  if (checkPageType != 1) {
		    		  finish();
		    	  }
		      }
		  });
		   
		 btnAboutUs.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent spinActivityIntent = new Intent(IGPSDActivity.this, AboutUsActivity.class);
		    	  spinActivityIntent.putExtra("page", "aboutus");
		    	  startActivity(spinActivityIntent);
		    	  if (checkPageType != 1) {
		    		  finish();
		    	  }
		      }
		  });
	}
}
