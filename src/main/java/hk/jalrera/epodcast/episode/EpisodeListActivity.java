/*
 * Shows the episodes of one series passed in the launching Intent and places either a house banner
 * or an AdMob banner below them. onCreate computes the banner size, flips a coin to choose the ad
 * path and starts MyLoadEpisodeListTask, whose onPostExecute fills the list or alerts the user.
 * The house ad path chains two tasks: checkAdv stores the first feed entry in the shared json
 * field, and LoadSmallAdv reads it to download the image and set adLink. onStart and onStop open
 * and close a Flurry session around each visible period.
 */
package hk.jalrera.epodcast.episode;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import hk.jalrera.epodcast.PodcastApplication;
import hk.jalrera.epodcast.PodcastExtra;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.player.EpisodeHomeActivity;
import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.Series;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeListActivity extends ListActivity implements PodcastExtra {
	private static final String TAG = "EpisodeListActivity";
	private static final int[] IMAGE_IDS = { R.id.image };

	private LoadEpisodeListTask task;
	private ListView episodeList;
	private EpisodeAdapter episodeAdapter;
	private ThumbnailAdapter adapter;
	/**
	 * Shown in onCreate and dismissed in every branch of MyLoadEpisodeListTask.onPostExecute, as
	 * well as when no series extra is found.
	 */
	ProgressDialog dialog;
	protected Context context;
	/**
	 * Set once in onCreate, before any ad task runs, and read by LoadSmallAdv as the pixel size of
	 * the house banner button.
	 */
	int advW, advH;
	ImageButton advSelf;
	String seriesid;
	
	/**
	 * json is filled on checkAdv's background thread and later read by LoadSmallAdv, which starts
	 * only after checkAdv's onPostExecute.
	 */
	JSONObject json, jObject;
    JSONArray jArray;
	
	/**
	 * FlurrySeries labels the onStart analytics event; adLink is set by LoadSmallAdv and given a
	 * scheme on the first click.
	 */
	String FlurrySeries,adLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

		// Example with density 1.5 and an 800-pixel height: statusHeight = ceil(37.5) = 38, so hh
		// = 800/762 ≈ 1.05 and advH = (int) 78.7 = 78.
		int statusHeight = (int) Math.ceil(25 * density);
		double ww = width / 480.0;
		double hh = height / (double) (800 - statusHeight);

		advH = (int) (75 * hh);
		// advW = 480 * (width / 480.0), which comes back to the screen width: 720 gives ww = 1.5
		// and advW = 720.
		advW = (int) (480 * ww);

		setContentView(R.layout.main);
		
		Bundle extras = getIntent().getExtras();  		
		// seriesid is used only to build the Flurry label; the episodes are loaded from the
		// Serializable "series" extra further down.
		seriesid = extras.getString("seriesid");
		FlurrySeries = "Series " + seriesid;
		Log.i("Current Series ", FlurrySeries);
		
		Random r = new Random();
        // nextInt(2) returns 0 or 1 with roughly equal odds: 0 tries the house ad feed first, and
        // 1 goes straight to AdMob.
        int coin = r.nextInt(2);
        
        Log.i("random", coin + "");
        
        if(coin == 0) {
            new checkAdv().execute();
        } else {
        	AdView adView = (AdView) this.findViewById(R.id.adView); 
			adView.loadAd(new AdRequest());
        }
		
		dialog = ProgressDialog.show(this, "", "Loading...", true);
		
		// MyLoadEpisodeListTask uses this as the owner of its AlertDialog.
		context = this;   //declare which activity context should be under

		if (getIntent() == null || getIntent().getExtras() == null) {
			return;
		}

		Series series = (Series) getIntent().getExtras().getSerializable(
				"series");
		if (series != null) {
			Log.d(TAG, "episode list for series: " + series.getTitle());
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(series.getTitle());

			// The task runs LoadEpisodeListTask.doInBackground off the UI thread; the result
			// reaches the overridden onPostExecute on the UI thread.
			this.task = new MyLoadEpisodeListTask(series);
			this.task.execute();
		} else {
			Log.w(TAG, "series not found! episode list activity need " + "EXTRA_SERIES");
			dialog.dismiss();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes episodeAdapter, which is the adapter wrapped by the
		// ThumbnailAdapter that the list shows.
		Intent i = new Intent(this, EpisodeHomeActivity.class);
		i.putExtra("episode", episodeAdapter.getItem(position));
		startActivity(i);
	}
	
	class MyLoadEpisodeListTask extends LoadEpisodeListTask {
		public MyLoadEpisodeListTask(Series series) {
			super(PodcastApplication.getPodcastService(), series);
		}

		@Override
		protected void onPostExecute(List<Episode> result) {
			try{
				// LoadEpisodeListTask returns an empty list when the service throws, so an empty
				// result covers both a failed request and a series with no episodes.
				if (result.size() == 0 ){
					dialog.dismiss();
					Log.i(TAG, "onPostExecute : no result return from server" );
					AlertDialog.Builder builder = new AlertDialog.Builder(context);				
					builder.setMessage("Content not found. \nPlease connect to the internet.")
					       .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.cancel();
					           }
					       });
						
						AlertDialog alert = builder.create();
						alert.show();
				} else {	
					dialog.dismiss();
					episodeAdapter = new EpisodeAdapter(EpisodeListActivity.this, result);
					// The wrapper uses the application cache to load thumbnails into the row views
					// whose ids are in IMAGE_IDS.
					com.commonsware.cwac.thumbnail.ThumbnailAdapter adapter = new com.commonsware.cwac.thumbnail.ThumbnailAdapter(
							EpisodeListActivity.this, episodeAdapter,
							((PodcastApplication) getApplication()).getCache(), IMAGE_IDS);
					setListAdapter(adapter);
				}
			} catch(Exception e) {
				// Any failure while building the list still clears the progress dialog, and the
				// list is left empty.
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Fetches the house ad feed. It returns false on any exception, when no feed came or when
	 * "display" is not "Y", and onPostExecute then falls back to AdMob.
	 */
	private class checkAdv extends AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			
		}

		protected Boolean doInBackground(String... sUrl) {
			
			ConnectivityManager CM = (ConnectivityManager)getSystemService
            (Context.CONNECTIVITY_SERVICE);
			// Runs on a background thread; a POST is sent only when the active network reports
			// itself connected.
			NetworkInfo info = CM.getActiveNetworkInfo();

   try{
    if (info.isConnected()) {
     String rUrl = "http://ads.example/ad_content.phtml?os=android";
     
        HttpClient httpClient = new DefaultHttpClient();
  
        HttpPost postRequest = new HttpPost(rUrl);
		// The request carries an empty multipart body.
		MultipartEntity reqEntity = new MultipartEntity();       
		postRequest.setEntity(reqEntity);
		HttpResponse response = httpClient.execute(postRequest);
		HttpEntity resEntity = response.getEntity();
		
		if (resEntity != null) {
		  String respondText = EntityUtils.toString(resEntity);
		  respondText = respondText.trim();		           

		  jObject = new JSONObject(respondText);
			     
		  System.out.println("*****JARRAY***** Num of Array = "+jObject.getString("display"));
			     
		  // Only "Y" turns the house ad on; then the first element of "list" becomes json, and its
		  // "src" and "link" keys are what LoadSmallAdv reads.
		  if(jObject.getString("display").equals("Y")){
			   jArray = jObject.getJSONArray("list");
					    
			   json = jArray.getJSONObject(0);
			          
			   System.out.println("*****JARRAY***** Num of Array = "+json.getString("src"));
		  } else {
				return false;
		  }
		} 
    }
   } catch (Exception e) {
    e.printStackTrace();
    
    return false;
   } 
   // Reached when there was no network or no response entity; true only if json has been set.
   return json != null;
	}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		/**
		 * Runs on the UI thread: true chains the image download, while false or any caught error
		 * loads the AdMob banner instead.
		 */
		protected void onPostExecute(Boolean result) {
			Log.e("Get Survey Json", "onPostExecute");
			
			if(result) {
				new LoadSmallAdv().execute();
			} else {
				AdView adView = (AdView) EpisodeListActivity.this.findViewById(R.id.adView); 
				adView.loadAd(new AdRequest());
			}
		}
	} 
	
	/**
	 * Downloads the house banner image named by json's "src". The stream is opened, read and
	 * closed here in the background; onPostExecute only shows the image.
	 */
	private class LoadSmallAdv extends AsyncTask<String, Integer, Boolean> {
		
		InputStream is;
		String src;
		Drawable d1;

		protected void onPreExecute() {
		}

		protected Boolean doInBackground(String... sUrl) {
			try{				
				// A missing "src" or "link" key throws JSONException, which returns false, and
				// then no banner is added.
				src = json.getString("src");
				adLink = json.getString("link");
	
				is = new URL(src).openStream();
				d1 = Drawable.createFromStream(is, "src name");
				is.close();
			} catch (Exception e) {
				e.printStackTrace();

				return false;
			}
			
			return true;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		protected void onPostExecute(Boolean result) {
			Log.e(TAG,"Update image success");
					
			if(result){						
		        // The button is appended to linear_layout with the size computed in onCreate, and
		        // the downloaded drawable becomes its background.
		        LinearLayout layout = (LinearLayout)findViewById(R.id.linear_layout);    
			        
				advSelf = new ImageButton(EpisodeListActivity.this);
				advSelf.setBackgroundDrawable(d1);
				advSelf.setLayoutParams(new LinearLayout.LayoutParams(advW, advH));
				        		
				layout.addView(advSelf);		
				
				int id = advSelf.getId();
				
				ImageButton ib = (ImageButton) findViewById(id);
										
				advSelf.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
																											
						if (!adLink.startsWith("http://") && !adLink.startsWith("https://"))
						   adLink = "http://" + adLink;

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));
						
						// The opened URL is recorded as a Flurry event after the browser intent
						// starts.
						HashMap<String, String> parameters = new HashMap<String, String>();
						parameters.put("url", adLink);
				        FlurryAgent.onEvent("Load Advertisement", parameters);
					}
				});//end onClickListener
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Series", FlurrySeries);
        FlurryAgent.onEvent("Load Episode List", parameters);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
