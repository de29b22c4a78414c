/*
 * Runs a small share menu for one podcast episode. onCreate reads the episode and series data from
 * the launching intent, chooses a layout by locale and wires each row. The Facebook row logs
 * analytics and shows a Facebook share dialog, logging in first if no session is valid. The email
 * row logs analytics and opens an email chooser. The Twitter row checks connectivity, then logs
 * and opens a plain-text chooser. Message text is built from JSON name maps keyed by locale, and
 * the static activity, ctx and facebookConnector fields are set in onCreate before any listener
 * can use them.
 */
package hk.jalrera.epodcast.series.episodes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.firebase.analytics.FirebaseAnalytics;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.facebook.FacebookConnector;
import hk.jalrera.epodcast.facebook.FacebookShareDialog;
import hk.jalrera.epodcast.facebook.SessionEvents;
import hk.jalrera.epodcast.facebook.SessionEvents.AuthListener;
import hk.jalrera.epodcast.tagmanager.GTMConstants;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.StringUtils;
import hk.jalrera.epodcast.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShareDialog extends Activity implements OnClickListener
{
	private static final String TAG = "ShareDialog";

	LinearLayout dialoglayout;
	/**
	 * Static, so each new ShareDialog replaces the connector built by the previous one.
	 */
	public static FacebookConnector facebookConnector;
	
	/**
	 * The no-argument Handler constructor binds each handler to the looper of the thread that
	 * builds the activity.
	 */
	private final Handler mFacebookHandler = new Handler();
	private final Handler mTwitterHandler = new Handler();
	ProgressDialog mSpinner;
	private SharedPreferences prefs;
	FacebookShareDialog fbShareDialog;
	/**
	 * Set from intent extras in onCreate. episodeName and seriesName hold JSON objects that the
	 * message builders read with the locale value as key.
	 */
	String locale = null;
	String episodeName = null;
	String seriesName = null;
	String seriesId = null;
	String episodeId = null;
	String icon = null;
	boolean isVideo = false;
	/**
	 * Static references to the most recently created ShareDialog, assigned in onCreate; the
	 * listeners and message builders go through them.
	 */
	static Context ctx;
	public static Activity activity;
	/**
	 * Written by getEmailMsg and kept between calls, so a failed rebuild returns the earlier text.
	 */
	String shortLinkUrl = "";
	String msg = "";
	public static boolean isTwitter = false;
	public static ProgressDialog twitterPd;
	/**
	 * Set only through setTSActivityInstance.
	 */
	TSBaseActivity playerController;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Built here because a ProgressDialog needs a live Context, which exists only once the
		// activity is created.
		mSpinner =  new ProgressDialog(this);
		ctx = this;
		activity = this;
		twitterPd = new ProgressDialog(ctx);
		
		// getExtras() must be non-null, and each String extra is cast directly. A missing key
		// gives null, and a value of another type throws ClassCastException.
		locale = (String) this.getIntent().getExtras().get("Locale");
		episodeName = (String) this.getIntent().getExtras().get("episodeName");
		seriesName = (String) this.getIntent().getExtras().get("seriesName");
		seriesId = (String) this.getIntent().getExtras().get("seriesId");
		episodeId = (String) this.getIntent().getExtras().get("episodeId");
		icon = (String) this.getIntent().getExtras().get("icon");
		isVideo = this.getIntent().getExtras().getBoolean("isVideo");
		prefs = PreferenceManager.getDefaultSharedPreferences(this.ctx);
		
		
		// Android only accepts window features before content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the values english, spanish and japanese, in any case, pick a layout.
		if(locale.equalsIgnoreCase("english"))
		{
			setContentView(R.layout.share_options);	
		}
		else if (locale.equalsIgnoreCase("spanish"))
		{
			setContentView(R.layout.share_options_sp);
		}
		else if (locale.equalsIgnoreCase("japanese"))
		{
			setContentView(R.layout.share_options_jp);
		}
	    	
		
		dialoglayout = (LinearLayout) findViewById(R.id.dialogLayout);
		RelativeLayout dialogBg = (RelativeLayout) findViewById(R.id.shareDialogBackground);

		// Tapping the backdrop outside the options closes the menu without sharing.
		dialogBg.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShareDialog.this.finish();
			}
		});

		((TableRow) this.findViewById(R.id.facebookrow)).setOnClickListener(this);
		// This row has its own listener instead of the shared onClick, so it can check
		// connectivity first. It does not call finish() when online.
		TableRow twitterRow = (TableRow) this.findViewById(R.id.twitterrow1);
			twitterRow.setOnClickListener(new OnClickListener()
			{
				
				
				@Override
				public void onClick(View v) {
					// Online, the tap logs the event and shares. Offline, it shows a toast and closes
					// the dialog.
					if(Utils.isOnline(activity)){
					
					Bundle params = new Bundle();
					params.putString("episode_id",episodeId);
					FirebaseAnalytics.getInstance(activity).logEvent("twitter_share_clicked",params);
				shareTwitter();
					}else{
						Utils.showToastMessage(activity,activity.getString(R.string.NO_CONNECTION),1);
				ShareDialog.this.finish();
					}
				}
			});
		((TableRow) this.findViewById(R.id.emailrow)).setOnClickListener(this);
	
		((TableRow) this.findViewById(R.id.facebookrow)).setOnClickListener(this);
		((TableRow) this.findViewById(R.id.cancelrow)).setOnClickListener(this);
		
		// Requests the publish_stream permission. postMessageToFacebook uses this connector for
		// the session check and the login.
		facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", activity, ctx, new String[] { "publish_stream" });
		
}		
	
	/**
	 * Does the same logging as the Facebook case in onClick, and also sends the generic share
	 * event through postShareAppFirebaseEvent.
	 */
	private void sendFacebookShareEvents() {
		
		

			GTMConstants.MailOrFBOrTwitterLaunched=true;
				Bundle params = new Bundle();
				 params.putString("episode_id",episodeId);
				FirebaseAnalytics.getInstance(activity).logEvent("facebook_share_clicked",params);
			
				 GTMUtility.addShareEvent(ctx,"Facebook",this.episodeId);
				 
				 
				 //Firebase share event for facebook.
				 postShareAppFirebaseEvent("facebook");
	}
	/**
	 * Handles the Facebook, email and cancel rows.
	 */
	@Override
	public void onClick(View view)
	{
		// finish() only schedules the activity to close, so the share code below still runs, and
		// the chooser or dialog it starts appears as the menu goes away.
		this.finish();
		
		
		// The cancel row has no case, so for it finish() above is the only effect.
		switch (view.getId())
		{
			case R.id.facebookrow:
				GTMConstants.MailOrFBOrTwitterLaunched=true;
				 Bundle params = new Bundle();
				 params.putString("episode_id",episodeId);
				FirebaseAnalytics.getInstance(activity).logEvent("facebook_share_clicked",params);
				
				 GTMUtility.addShareEvent(ctx,"Facebook",this.episodeId);
				postMessageToFacebook();
				break;
			case R.id.emailrow:
				GTMConstants.MailOrFBOrTwitterLaunched=true;
				Bundle emailParams = new Bundle();
				emailParams.putString("episode_id",episodeId);
				FirebaseAnalytics.getInstance(activity).logEvent("email_share_clicked",emailParams);
				
				//Firebase share event for email.
				postShareAppFirebaseEvent("email");
				
				
				GTMUtility.addShareEvent(ctx,"Email",this.episodeId);
				sendEmail();
				break;
		}
	}

	/**
	 * Only passes the result to the superclass; no request code is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Subject comes from a string resource and body from getEmailMsg.
	 */
	private void sendEmail()
	{
		Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
		sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.email_subject));
		// The message/rfc822 type limits the chooser to apps that declare that MIME type.
		sendMailIntent.setType("message/rfc822");
		sendMailIntent.putExtra(android.content.Intent.EXTRA_TEXT,getEmailMsg());
		
		startActivity(Intent.createChooser(sendMailIntent, "Share by Email"));
	}
	/**
	 * Shares the same text as email, sent straight to one app.
	 */
	private void shareFacebook()
	{
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// setClassName pins the intent to one component of the named package, so only that app can
		// receive it.
		intent.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");

		intent.putExtra(android.content.Intent.EXTRA_TEXT, getEmailMsg());

		startActivity(Intent.createChooser(intent, "Share by Facebook"));

	}
	/**
	 * With a valid session the dialog is shown at once. Otherwise the dialog is shown from the
	 * auth callback after login succeeds.
	 */
	public void postMessageToFacebook()
	{
		if (facebookConnector.getFacebook().isSessionValid())
		{
			postFacebookMessageInThread();

		}
		else
		{
			try
			{
				// Registered before login() so that a success reported during login still reaches
				// this listener.
				SessionEvents.addAuthListener(new AuthListener()
				{
					public void onAuthSucceed()
					{
						postFacebookMessageInThread();
					}

					// A failed login does nothing, and no dialog is shown.
					public void onAuthFail(String error)
					{

					}

				});
				facebookConnector.login();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}
	/**
	 * Two fixed series IDs get canned resource text. Any other series builds text from the
	 * localized episode and series titles. Any parse failure returns "".
	 */
	@SuppressWarnings("deprecation")
	private String getFacebookMsg(){
		 
		String msg="";
		if(seriesId.equalsIgnoreCase("EP10001")){
			msg = ctx.getResources().getString(R.string.FB_FREE_MSG);
		} else if(seriesId.equalsIgnoreCase("EP10002")){
			msg = ctx.getResources().getString(R.string.FB_FREE_MSG2);  
		}
		else{

		try
		{
			JSONObject episodeNames = new JSONObject(episodeName);
			String episodeTitle= episodeNames.getString(locale);
			// For Japanese only the second token is used. For example, the title Lesson 5 Hello
			// gives 5, if StringUtils.getTokens splits on spaces.
			String[] titleWords= StringUtils.getTokens(episodeTitle, " ", false);
			
			JSONObject seriesNames = new JSONObject(seriesName);
			String serieName=seriesNames.getString(locale);
			// The two Japanese branches build the same text, with the series name before the
			// episode token.
			if(locale.equalsIgnoreCase("japanese")){
				if(isVideo){
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ " "
					+ serieName + ctx.getResources().getString(R.string.FB_MSG4)+ " "+ titleWords[1] + " " + ctx.getResources().getString(R.string.FB_MSG5) ;
				} else{
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ " "
							+ serieName + ctx.getResources().getString(R.string.FB_MSG4)+ " "+ titleWords[1]+ " " + ctx.getResources().getString(R.string.FB_MSG5);
				}
			}else{
				// Video text uses FB_MSG2 and FB_MSG5, and audio text uses FB_MSG3 and FB_MSG6.
				// Double quotes are removed from the episode title.
				if(isVideo){
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ctx.getResources().getString(R.string.FB_MSG2)+" " + episodeTitle.replace("\"", "") +
					" " + ctx.getResources().getString(R.string.FB_MSG4)+ " " + serieName +" "+ctx.getResources().getString(R.string.FB_MSG5);
				} else{
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ctx.getResources().getString(R.string.FB_MSG3)+" " + episodeTitle.replace("\"", "") +
					" " + ctx.getResources().getString(R.string.FB_MSG4)+ " " + serieName +" "+ctx.getResources().getString(R.string.FB_MSG6);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		}
		return msg;
	}
	/**
	 * Builds email text whose wording depends on whether the localized episode title starts with a
	 * digit.
	 */
	private String getEmailMsg1(){
		
		String msg="";
		if(seriesId.equalsIgnoreCase("EP10001")){
			msg = ctx.getResources().getString(R.string.EMAIL_FREE_MSG)+" https://media.podcasts.example/content_live/deeplink.html?seriesid=";
		} else if(seriesId.equalsIgnoreCase("EP10002")){
			msg = ctx.getResources().getString(R.string.EMAIL_FREE_MSG2)+" https://media.podcasts.example/content_live/deeplink.html?seriesid=";  
		}
		else{	

		try
		{
			JSONObject episodeNames = new JSONObject(episodeName);
			String episodeTitle= episodeNames.getString(locale);
			String[] titleWords;
			Boolean fallback = false;
			
			//String convert to integer.
			try{
				Log.i("devuser",episodeTitle);
				// Parses only the first character, as a test of whether the title starts with a
				// digit. A non-digit throws NumberFormatException, which goes to the fallback
				// path. An empty title throws StringIndexOutOfBoundsException, which reaches the
				// outer catch and returns "".
				Integer.parseInt((String.valueOf(episodeTitle.charAt(0))));  
				episodeTitle=episodeNames.getString(locale);
				episodeTitle=episodeTitle.replaceAll("[0-9]", "");
				episodeTitle=episodeTitle.replace(".","");
				episodeTitle=episodeTitle.replace("\ufffd", "");
				episodeTitle=episodeTitle.replace("\ufffd", "");
				episodeTitle=episodeTitle.trim(); 
				// Example: "12. Greetings" becomes "\"Greetings\"". For Spanish and Japanese,
				// episodeTitle is then replaced by the digits alone, "12".
				episodeTitle="\""+episodeTitle+"\"";

				if(locale.equalsIgnoreCase("spanish") || locale.equalsIgnoreCase("japanese") ){
					StringBuffer titleDigits = new StringBuffer();
					// Taking out only number from the string.
					Matcher m = Pattern.compile("[0-9]+").matcher(episodeNames.getString(locale));
					while (m.find()) {
						titleDigits.append(m.group());
					}
					episodeTitle=titleDigits.toString();
				}
			 } catch(NumberFormatException e){
				 // The title does not start with a digit, so episodeTitle keeps only its digits.
				 // Example: "Lesson 3 part 4" gives "34", and a title with no digits gives "".
				 fallback = true;
				// String doesn't contain number at starting of episode ttile.
					StringBuffer titleDigits = new StringBuffer();
					// Taking out only number from the string.
					Matcher m = Pattern.compile("[0-9]+").matcher(episodeTitle);
					while (m.find()) {
						titleDigits.append(m.group());
					}
					episodeTitle=titleDigits.toString();
			 }
			
			

				titleWords= StringUtils.getTokens(episodeTitle, " ", false);
			
		

			// Quotes are stripped from the series title and then added back around it, so it
			// always appears quoted exactly once.
			String seriesTitle=new JSONObject(seriesName).getString(locale);
			String plainSeriesTitle =  seriesTitle.replace("\"", "").trim();
			// Japanese puts the series name first, and its video and audio branches are the same.
			if(locale.equalsIgnoreCase("japanese")){
				if(isVideo){
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ " \""
					+ plainSeriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG4)+ " "+ episodeTitle + " " + ctx.getResources().getString(R.string.FB_MSG5) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
				} else{
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ " \""
							+ plainSeriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG4)+ " "+ episodeTitle + " " + ctx.getResources().getString(R.string.FB_MSG5) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
				}
			} else if(locale.equalsIgnoreCase("english")){
				// English adds FB_MSG2 only when the title had no leading digit. Video or audio
				// then chooses FB_MSG5 or FB_MSG6 as the closing text.
				if(fallback){
					if(isVideo){
						msg = ctx.getResources().getString(R.string.FB_MSG1)+" "+ctx.getResources().getString(R.string.FB_MSG2)+" " + episodeTitle +
							" " + ctx.getResources().getString(R.string.FB_MSG4)+ " \"" + plainSeriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG5) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
					} else{
							msg = ctx.getResources().getString(R.string.FB_MSG1)+" "+ctx.getResources().getString(R.string.FB_MSG2)+" " + episodeTitle +
							" " + ctx.getResources().getString(R.string.FB_MSG4)+ " \"" + plainSeriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG6) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
						}
				} else{
					if(isVideo){
						msg = ctx.getResources().getString(R.string.FB_MSG1)+" "+episodeTitle +
							" " + ctx.getResources().getString(R.string.FB_MSG4)+ " \"" + plainSeriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG5) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
					} else{
							msg = ctx.getResources().getString(R.string.FB_MSG1)+" "+episodeTitle +
							" " + ctx.getResources().getString(R.string.FB_MSG4)+ " \"" + plainSeriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG6) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
						}
				}
				
			}else{
				// Spanish and any other locale join FB_MSG1 directly to FB_MSG2 for video or
				// FB_MSG3 for audio, with no space between them.
				if(isVideo){
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ctx.getResources().getString(R.string.FB_MSG2)+" " + episodeTitle +
					" " + ctx.getResources().getString(R.string.FB_MSG4)+ " \"" + plainSeriesTitle +"\" "+ctx.getResources().getString(R.string.FB_MSG5) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
				} else{
					msg = ctx.getResources().getString(R.string.FB_MSG1)+ctx.getResources().getString(R.string.FB_MSG3)+" " + episodeTitle +
					" " + ctx.getResources().getString(R.string.FB_MSG4)+ " \"" + plainSeriesTitle +"\" "+ctx.getResources().getString(R.string.FB_MSG6) + " https://media.podcasts.example/content_live/deeplink.html?seriesid=";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		}
		return msg;
	}
	
	/**
	 * Builds the text used by the email, Facebook and Twitter intents. It writes the msg field,
	 * not a local, so if parsing throws, it returns whatever msg already held, initially "".
	 * Example: title Hello gives FB_MSG "Hello"  - urllink, with two spaces before the dash.
	 */
	private String getEmailMsg(){
	
	{	

		try
		{
			// Input that is not JSON, or a JSON object without the locale key, throws
			// JSONException into the catch below.
			JSONObject episodeNames = new JSONObject(episodeName);
			String episodeTitle= episodeNames.getString(locale);
			Boolean fallback = false;			
			String seriesTitle=new JSONObject(seriesName).getString(locale);
			String plainSeriesTitle =  seriesTitle.replace("\"", "").trim();
			// Unlike the other builders, this one appends seriesId to the deep link.
			String urllink = "https://media.podcasts.example/content_live/deeplink.html?seriesid="+seriesId;
			msg = ctx.getResources().getString(R.string.FB_MSG)+ " " +"\"" + episodeTitle +"\"" +
					" " + " - " + urllink;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		}
		return msg;
	}

	/**
	 * Runs on the caller's thread and starts no thread of its own.
	 */
	private void postFacebookMessageInThread()
	{
		 // The dialog is created and shown at most once per ShareDialog. Later calls do nothing
		 // while the field is set.
		 if (fbShareDialog == null) { 
			 fbShareDialog = new FacebookShareDialog(ctx, isVideo, seriesName, episodeName, icon, seriesId, locale, episodeId); 
			 
			 fbShareDialog.show(); 
			 }
		 
	}
	/**
	 * Builds tweet text that puts a numeric episode label next to the quoted series title, capped
	 * at 140 characters.
	 */
	private String getTweetMsg1(){
		String msg="";
		if(seriesId.equalsIgnoreCase("EP10001")){
			msg = ctx.getResources().getString(R.string.TWITTER_FREE_MSG1)+" https://media.podcasts.example/content_live/deeplink.html?seriesid=";
		} else if(seriesId.equalsIgnoreCase("EP10002")){
			msg = ctx.getResources().getString(R.string.TWITTER_FREE_MSG2)+" https://media.podcasts.example/content_live/deeplink.html?seriesid=";
		}
		else{

		try
		{
			JSONObject episodeNames = new JSONObject(episodeName);
			StringBuffer titleDigits = new StringBuffer();
			String episodeTitle= episodeNames.getString(locale);
			boolean isstring
			 = false;
			//String convert to integer.
			try{
				  // Only NumberFormatException is caught here. An empty title throws an exception
				  // that goes to the outer catch, so msg stays "".
				  Integer.parseInt((String.valueOf(episodeTitle.charAt(0)))); 
			 } catch(NumberFormatException e){
				// String doesn't contain number at starting of episode ttile.
				 isstring = true;
					// Taking out only number from the string.
					Matcher m = Pattern.compile("[0-9]+").matcher(episodeTitle);
					while (m.find()) {
						titleDigits.append(m.group());
					}
					episodeTitle=titleDigits.toString();
			 }
			// When the title starts with a digit, its first token loses its dots. For example, 12.
			// Greetings gives 12. Otherwise the digits-only string from the catch is kept.
			if(isstring){
				
			}else{
				episodeTitle = StringUtils.getTokens(episodeTitle, " ", false)[0];
				episodeTitle=episodeTitle.replace(".", "");
				episodeTitle=episodeTitle.toString();
			}
			
			JSONObject seriesNames = new JSONObject(seriesName);
			String seriesTitle= seriesNames.getString(locale);
	        // Removes quotes and U+FFFD characters, then trims the title and quotes it once.
	        seriesTitle = seriesTitle.replace("\"", "");
	        seriesTitle = seriesTitle.replace("\ufffd", "");
	        seriesTitle = seriesTitle.trim();
	        seriesTitle="\""+seriesTitle+"\"";
				// Japanese puts the series before the episode label, and other locales put the
				// episode label first.
				if(locale.equalsIgnoreCase("japanese")){
					
						msg = ctx.getResources().getString(R.string.TWITTER_MSG1)+ " "+ seriesTitle + " "+
						ctx.getResources().getString(R.string.TWITTER_MSG2)+ " " + episodeTitle + " "+ ctx.getResources().getString(R.string.TWITTER_MSG3) +
						" https://media.podcasts.example/content_live/deeplink.html?seriesid=";
				} else{
						
					
						
						msg = ctx.getResources().getString(R.string.TWITTER_MSG1)+ " " + episodeTitle + " "+
						ctx.getResources().getString(R.string.TWITTER_MSG2)+ " "+ seriesTitle + " "+ctx.getResources().getString(R.string.TWITTER_MSG3) +
						" https://media.podcasts.example/content_live/deeplink.html?seriesid=";
					}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		}
		// Cuts the text at 140 UTF-16 units, which can split a word or the link.
		if(msg.length()>140){
			msg= msg.substring(0, 140);
		}
		return msg;
	}
	
	/**
	 * Builds FB_MSG followed by the quoted title and the deep link with seriesId. A parse failure
	 * gives "".
	 */
	private String getTweetMsg(){
		String msg = "";
		try{
			JSONObject episodeNames = new JSONObject(episodeName);
			String episodeTitle =  episodeNames.getString(locale);
			 JSONObject seriesNames = new JSONObject(seriesName);
			
				// The non-Japanese text adds one more space before the link, giving two spaces
				// after the dash.
				if(locale.equalsIgnoreCase("japanese")){
					msg = ctx.getResources().getString(R.string.FB_MSG)+ " "+ "\"" + episodeTitle + "\"" +" "+ " - " + "https://media.podcasts.example/content_live/deeplink.html?seriesid="+seriesId;
				}else{
					
					
					msg = ctx.getResources().getString(R.string.FB_MSG)+ " "+ "\"" + episodeTitle + "\"" +" "+ " - " + " " + "https://media.podcasts.example/content_live/deeplink.html?seriesid="+seriesId;

				}
				
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Cuts the text at 200 UTF-16 units.
		if(msg.length()>200){
			msg = msg.substring(0, 200);
		}
		return msg;
	}
	
	/**
	 * Logs the generic share event, with the channel as content_type and an empty item_id.
	 */
	private void postShareAppFirebaseEvent(String contentType) {
		
		Bundle params = new Bundle();
		params.putString("content_type", contentType);
		params.putString("item_id", "");
	
		FirebaseAnalytics.getInstance(activity).logEvent("share",params);


	}
	
	/**
	 * Stores the reference only; nothing else in this class reads it.
	 */
	public void setTSActivityInstance(TSBaseActivity instance) {
		this.playerController=instance;
	}

/**
 * Opens a chooser for any app that accepts text/plain.
 */
private void shareTwitter() {
	
	
	final Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	// Sends the getEmailMsg text, not getTweetMsg, so it has no length cap.
	intent.putExtra(android.content.Intent.EXTRA_TEXT, getEmailMsg());
	
	startActivity(Intent.createChooser(intent, "Share by twitter"));

}
}
