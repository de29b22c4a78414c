package hk.jalrera.epodcast.episode;

import android.os.AsyncTask;
import android.util.Log;

import hk.bellatix.bcapi.PodcastService;
import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Load the latest list about episodes from PodCast service Async to load the
 * episode list of a series from Podcast service
 * 
 * childclass needs to override onPostExecute
 */
public abstract class LoadEpisodeListTask extends
		AsyncTask<Void, Integer, List<Episode>> {
	private static final String TAG = "LoadEpisodeListTask";
	private Exception exception;

	private PodcastService service;
	private Series series;

	public LoadEpisodeListTask(PodcastService service, Series series) {
		this.service = service;
		this.series = series;
	}

	/**
	 * On PodcastServiceException this returns an empty list, never null. A subclass cannot tell a
	 * failure apart from a series with no episodes.
	 */
	@Override
	protected List<Episode> doInBackground(Void... arg) {
		List<Episode> list;
		try {
			Log.d(TAG, "Load Episode List: " + series.getId());
			list = service.listEpisodes(series.getId());
			Log.d(TAG, String.format("  episodes size:"+ list.size()));
		} catch (PodcastServiceException e) {
			this.exception = e;
			Log.e(TAG, "error loading podcast list", this.exception);
			list = new ArrayList<Episode>();
		}

		return list;
	}
}
