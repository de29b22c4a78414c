/*
 * Fetches the series catalogue JSON, parses it into Series objects, sorts them by title in a
 * chosen locale and records the ids of every series whose cost is not Free. getSearchData does all
 * of this on the calling thread and posts error toasts through the Activity's UI thread. It leaves
 * the paid ids in contentpacks for the caller to read after it returns.
 */
package hk.jalrera.epodcast;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.utils.JsonParser;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesPricing {

	public static final String TAG = SeriesPricing.class.getSimpleName();
	/**
	 * Must be an Activity rather than a plain Context, because getSearchData uses its window
	 * manager and runOnUiThread.
	 */
	private Activity ctx;
	ArrayList<Series> searchResultList = null;
	ArrayList<Series> cloneSearchResultList=null;
	public boolean isGetPriceSucess = true;

	/**
	 * Null until getSearchData runs; afterwards it holds the paid series ids in sorted order.
	 */
	public String[] contentpacks;

	public SeriesPricing(Activity ctx) {
		this.ctx = ctx;
	}

	public ArrayList<Series> getSearchData(final String receivedLocale)
			throws JSONException, Exception {

		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", "7");
		map.put("appversion", "1.2");
		// get phone density
		DisplayMetrics displayMetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int density = displayMetrics.densityDpi;

		// low and medium density screens use version type 1
		if (density == 120 || density == 160) {
			map.put("versiontype", "1");
		} else {
			map.put("versiontype", "2");
		}

		// Each call replaces searchResultList with freshly parsed results.
		String jsonResponse = Utils.getData("https://cdn.podcast-content.example/content/SearchResult3.json@2x");
		searchResultList = JsonParser.parseSearchResult(jsonResponse, ctx);
		SeriesDao seriesDao = new SeriesDao(ctx);
		ArrayList<Series> tmpList = seriesDao.getAllSeriesId();
		tmpList.size();
		int size = searchResultList.size();

		// Sort by series title in the received locale
		int k = 0;
		// Exchange sort: each position i is compared with every later j and swapped when the title
		// at i is greater, so after the inner loop position i holds the smallest remaining title.
		// Example: titles C, A, B become A, C, B at i = 0, then A, B, C at i = 1. Both titles are
		// parsed as JSON again for every comparison, and compareTo is case-sensitive, so uppercase
		// letters sort before lowercase.
		for (int i = 0; i < size - 1; i++) {
			k = i + 1;
			for (int j = k; j < size; j++) {
				JSONObject firstTitle;
				try {
					firstTitle = new JSONObject(searchResultList.get(i)
							.getSeriesTitle());
					String firstString = firstTitle.optString(receivedLocale);
					JSONObject secondTitle = new JSONObject(searchResultList.get(
							j).getSeriesTitle());
					String secondString = secondTitle.optString(receivedLocale);

					if (firstString.compareTo(secondString) > 0) {
						Series tmp = searchResultList.get(i);
						searchResultList.set(i, searchResultList.get(j));
						searchResultList.set(j, tmp);
					}
				} catch (Exception ex) {

					// A title without the locale key sorts as empty, so first. If a title is not
					// JSON, that pair is left in place. One toast is posted to the UI thread per
					// failed comparison.
					ex.printStackTrace();
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showToastMessage(ctx,
									"Please try again later- series pricing 1",
									Toast.LENGTH_LONG);

						}
					});

				}

			}

		}

		// collect the ids of series which price is not free
		if (searchResultList.size() >= 0) {
			// Example: 5 series with 2 costs equal to Free (case ignored, surrounding spaces
			// trimmed) give an array of 3 ids, filled in sorted order.
			int count = 0;
			for (int i = 0; i < searchResultList.size(); i++) {
				if (searchResultList.get(i).getSeriesCost().trim()
						.equalsIgnoreCase("Free")) {
					count++;
				}

			}
			contentpacks = new String[searchResultList.size() - count];
			int j = 0;
			for (int i = 0; i < searchResultList.size(); i++) {
				if (!searchResultList.get(i).getSeriesCost().trim()
						.equalsIgnoreCase("Free")) {
					contentpacks[j] = searchResultList.get(i).getSeriesId();
					j++;
				}

			}

		}

		return searchResultList;
	}



}
