package hk.jalrera.epodcast.episode;

import android.os.AsyncTask;
import android.util.Log;

import hk.bellatix.bcapi.PodcastService;
import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.model.Series;

import java.util.List;

/**
 * Load the latest list about series from PodCast service Async to load the
 * series list from Podcast service
 * 
 * childclass needs to override onPostExecute
 */
public class LoadSeriesTask extends AsyncTask<Void, Void, List<Series>> {
	private static final String TAG = "LoadSeriesTask";
	private Exception exception;

	private PodcastService service;

	public LoadSeriesTask(PodcastService service) {
		this.service = service;
	}

	@Override
	protected List<Series> doInBackground(Void... params) {
		// Stays null if the service throws. Unlike LoadEpisodeListTask, callers must handle a null
		// result.
		List<Series> list = null;
		try {
			list = service.listSeries();
		} catch (PodcastServiceException e) {
			this.exception = e;
			Log.e(TAG, "error loading series list", this.exception);
		}

		return list;
	}
}
