/*
 * Application object that starts app-wide services once per process: an analytics session, crash
 * reporting, a one-thread executor and a cached podcast service. The executor and service live in
 * static fields, so getPodcastService returns null until onCreate has run. A thumbnail bus and web
 * image cache are held for activities to reach through the application instance.
 */
package hk.jalrera.epodcast;

import android.app.Application;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.flurry.android.FlurryAgent;
import com.nullwire.trace.ExceptionHandler;

import hk.bellatix.bcapi.CachedPodcastService;
import hk.bellatix.bcapi.PodcastService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application class holding the shared podcast service and image cache.
 * 
 */
public class PodcastApplication extends Application {

	private static String TAG = "PodcastApplication";

	private static final String API_ENDPOINT = "http://api.podcast-service.example";
	/**
	 * Seconds in one day, passed as the service's cache timeout.
	 */
	private static final int CACHE_TIMEOUT = 86400; // 1 * 24 * 60 * 60
	private static ExecutorService executor = null;
	private static CachedPodcastService service = null;
	private ThumbnailBus bus=new ThumbnailBus();
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache=
			new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(null, null, 101, bus);
	
	@Override
	public void onCreate() {
		super.onCreate();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		ExceptionHandler.register(this, getString(R.string.error_reporting_server));
		executor = Executors.newScheduledThreadPool(1);
		service = new CachedPodcastService(this, API_ENDPOINT, CACHE_TIMEOUT);
	}

	@Override
	public void onTerminate() {
		FlurryAgent.onEndSession(this);
		// The service and executor are released before the superclass call.
		service.cleanup();
		executor.shutdown();
		super.onTerminate();
	}

	public ThumbnailBus getBus() {
		return(bus);
	}
	
	public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
		return(cache);
	}
	
	public static PodcastService getPodcastService() {
		return service;
	}

}
