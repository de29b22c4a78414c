/*
 * Turns the server's JSON API into model objects and leaves obtaining the raw text to subclasses
 * through fetch. Each public method builds a URL under serverRoot, calls fetch, rejects a null or
 * empty reply, and hands the text to a private parser that reads fixed keys with org.json. A
 * JSONException, which includes a missing key or a value of the wrong type, is rethrown as
 * PodcastServiceException, so callers handle a single exception type. The lookups by id only build
 * the URL and delegate to the lookups by URL.
 */
package hk.bellatix.bcapi;

import android.util.Log;

import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.model.Cartoon;
import hk.bellatix.bcapi.model.CartoonDetail;
import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.EpisodeDetail;
import hk.bellatix.bcapi.model.Lyric;
import hk.bellatix.bcapi.model.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of {@link PodcastService} that leaves the fetching of data to
 * {@link #fetch(String)} and does the JSON parsing part
 */
public abstract class JsonPodcastService implements PodcastService {

    private static final String TAG = "JsonPodcastService";
    
    /**
     * Base URL with no trailing slash, because every format string adds its own "/".
     */
    private String serverRoot;

    public JsonPodcastService() {
        // Server root used when the caller does not supply one.
        this("http://podcast-api.example");
    }
    
    public JsonPodcastService(String serverRoot) {
        this.serverRoot = serverRoot;
    }

    /**
     * Expects a top-level array whose objects each carry description, title, detail_url, thumb,
     * id, series and order. getString and getInt throw when a key is absent, so one bad element
     * fails the whole list. Items keep the order of the array and are not sorted by the order
     * field.
     */
    private List<Cartoon> parseCartoon(String jsonResponse) throws JSONException {
        List<Cartoon> cartoons = new ArrayList<Cartoon>();
        JSONArray array = new JSONArray(jsonResponse);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String description = object.getString("description");
            String title = object.getString("title");
            String detail = object.getString("detail_url");
            String iconUrl = object.getString("thumb");
            int id = object.getInt("id");
            int seriesId = object.getInt("series");
            int order = object.getInt("order");
            
            Cartoon cartoon = new Cartoon();
            cartoon.setDescription(description);
            cartoon.setTitle(title);
            cartoon.setDetailUrl(detail);
            cartoon.setOrder(order);
            cartoon.setIconUrl(iconUrl);
            cartoon.setId(id);
            cartoon.setSeriesId(seriesId);
            cartoons.add(cartoon);
        }
        return cartoons;
    }

    /**
     * Expects an object with title, id and the arrays notes, photo and thumbnail. Each array must
     * be present even when it is empty, because getJSONArray throws on a missing key.
     */
    private CartoonDetail parseCartoonDetail(String jsonResponse) throws JSONException {
        Log.i(TAG, "begin parse cartoon detail");
        JSONObject object = new JSONObject(jsonResponse);
        
        String title = object.getString("title");
        int id = object.getInt("id");
        
        // The id and title are required before any note, photo or thumbnail can be added.
        CartoonDetail detail = new CartoonDetail(id, title);
        
        Log.i(TAG, " parsing notes ...");
        JSONArray noteArray = object.getJSONArray("notes");
        for (int i = 0; i < noteArray.length(); i++) {
            detail.addNote(noteArray.getString(i));
        }
        Log.i(TAG, String.format(" %d notes added", detail.getNotes().size()));

        Log.i(TAG, " parsing photos ...");
        JSONArray photoArray = object.getJSONArray("photo");
        for (int i = 0; i < photoArray.length(); i++) {
            detail.addPhoto(photoArray.getString(i));
        }
        Log.i(TAG, String.format(" %d photos added", detail.getPhotos().size()));
        
        Log.i(TAG, " parsing thumbnails ...");
        JSONArray imageArray = object.getJSONArray("thumbnail");
        for (int i = 0; i < imageArray.length(); i++) {
            detail.addThumbnail(imageArray.getString(i));
        }
        Log.i(TAG, String.format(" %d thumbnails added", detail.getThumbnails().size()));
        Log.i(TAG, " done");
        
        return detail;
    }

    /**
     * Expects id, quiz, title, audio_url and a script object that maps time keys written as
     * decimal strings to text. For example {"1500": "Hi"} becomes a lyric line at time 1500.
     */
    private EpisodeDetail parseEpisodeDetail(String jsonResponse) throws JSONException {
        EpisodeDetail detail = new EpisodeDetail();
        JSONObject object = new JSONObject(jsonResponse);
        
        detail.setId(object.getInt("id"));
        detail.setQuiz(object.getString("quiz"));
        detail.setTitle(object.getString("title"));
        detail.setAudioUrl(object.getString("audio_url"));
        
        Lyric lyric = new Lyric();
        JSONObject scripts = object.getJSONObject("script");
        @SuppressWarnings("unchecked")
        Iterator<String> keys = scripts.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = scripts.getString(key);
            // A key that is not a number makes Integer.parseInt throw NumberFormatException, which
            // is not a JSONException and so passes out unwrapped.
            lyric.addLyric(Integer.parseInt(key), value);
        }
        // JSON object keys come back in no guaranteed order, so the lines are sorted after
        // insertion into the natural ordering of LyricLine.
        Collections.sort(lyric.getLyrics());
        detail.setScripts(lyric);
        return detail;
    }

    /**
     * Reads the same fields as parseCartoon except order.
     */
    private List<Episode> parseEpisodes(String jsonResponse) throws JSONException {
        List<Episode> episodes = new ArrayList<Episode>();
        JSONArray array = new JSONArray(jsonResponse);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String description = object.getString("description");
            String title = object.getString("title");
            String detail = object.getString("detail_url");
            String iconUrl = object.getString("thumb");
            int id = object.getInt("id");
            int seriesId = object.getInt("series");
            
            Episode episode = new Episode();
            episode.setDescription(description);
            episode.setTitle(title);
            episode.setDetailUrl(detail);
            episode.setIconUrl(iconUrl);
            episode.setId(id);
            episode.setSeriesId(seriesId);
            episodes.add(episode);
        }
        return episodes;
    }

    /**
     * Series entries carry only title, thumb and id.
     */
    private List<Series> parseSeries(String jsonResponse) throws JSONException {
        List<Series> series = new ArrayList<Series>();
        JSONArray array = new JSONArray(jsonResponse);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String title = object.getString("title");
            String iconUrl = object.getString("thumb");
            int id = object.getInt("id");

            Series s = new Series();
            s.setTitle(title);
            s.setIconUrl(iconUrl);
            s.setId(id);
            series.add(s);
        }
        return series;
    }
    
    /**
     * Must return the raw response body for url. A null or empty result is reported by callers as
     * an improper server reply. Transport failures should be thrown as PodcastServiceException.
     */
    protected abstract String fetch(String url) throws PodcastServiceException;

    @Override
    public CartoonDetail getCartoonDetail(int cartoonId) throws PodcastServiceException {
        String url = String.format("%s/cartoon_details/%d.json", serverRoot, cartoonId);
        Log.i(TAG, "getCartoonDetail(): fetch url: " + url );
        return getCartoonDetail(url);
    }
    
    @Override
    public CartoonDetail getCartoonDetail(String url) throws PodcastServiceException {
        try {
            String jsonResponse = fetch(url);
            // Checked before parsing so that an empty reply gets its own message instead of the
            // malformed-JSON one. This exception is not a JSONException, so it leaves the method
            // unchanged.
            if (jsonResponse == null || "".equals(jsonResponse))
                throw new PodcastServiceException("server did not response properly");
            return parseCartoonDetail(jsonResponse);
        } catch (JSONException e) {
            throw new PodcastServiceException("api response unexpected", e);
        }
    }

    @Override
    public EpisodeDetail getEpisodeDetail(int episodeId) throws PodcastServiceException {
        // Same scheme as cartoons: id 12 maps to "<root>/episode_details/12.json".
        String url = String.format("%s/episode_details/%d.json", serverRoot, episodeId);
        Log.i(TAG, "getEpisodeDetail(): fetch url: " + url );
        return getEpisodeDetail(url);
    }
    
    @Override
    public EpisodeDetail getEpisodeDetail(String url) throws PodcastServiceException {
        try {
            String jsonResponse = fetch(url);
            if (jsonResponse == null || "".equals(jsonResponse))
                throw new PodcastServiceException("server did not response properly");
            return parseEpisodeDetail(jsonResponse);
        } catch (JSONException e) {
            throw new PodcastServiceException("api response unexpected", e);
        }
    }

    @Override
    public List<Cartoon> listCartoon() throws PodcastServiceException {
        String url = String.format("%s/cartoons.json", serverRoot);
        Log.i(TAG, "listCartoon(): fetch url: " + url );
        try {
            String jsonResponse = fetch(url);
            if (jsonResponse == null || "".equals(jsonResponse))
                throw new PodcastServiceException("server did not response properly");
            return parseCartoon(jsonResponse);
        } catch (JSONException e) {
            throw new PodcastServiceException("api response unexpected", e);
        }
    }

    @Override
    public List<Episode> listEpisodes() throws PodcastServiceException {
        String url = String.format("%s/episodes.json", serverRoot);
        Log.i(TAG, "listEpisodes(): fetch url: " + url );
        try {
            String jsonResponse = fetch(url);
            if (jsonResponse == null || "".equals(jsonResponse))
                throw new PodcastServiceException("server did not response properly");
            return parseEpisodes(jsonResponse);
        } catch (JSONException e) {
            throw new PodcastServiceException("api response unexpected", e);
        }
    }
    
    @Override
    public List<Episode> listEpisodes(int seriesId) throws PodcastServiceException {
        // Filters by series through a query parameter; for example, seriesId 3 gives
        // "<root>/episodes.json?series=3". The reply has the same shape as the full list and goes
        // through the same parser.
        String url = String.format("%s/episodes.json?series=%d", serverRoot, seriesId);
        Log.i(TAG, "listEpisodes(): fetch url: " + url );
        try {
            String jsonResponse = fetch(url);
            if (jsonResponse == null || "".equals(jsonResponse))
                throw new PodcastServiceException("server did not response properly");
            return parseEpisodes(jsonResponse);
        } catch (JSONException e) {
            throw new PodcastServiceException("api response unexpected", e);
        }
    }

    @Override
    public List<Series> listSeries() throws PodcastServiceException {
        String url = String.format("%s/series.json", serverRoot);
        Log.i(TAG, "listSeries(): fetch url: " + url );
        try {
            String jsonResponse = fetch(url);
            if (jsonResponse == null || "".equals(jsonResponse))
                throw new PodcastServiceException("server did not response properly");
            return parseSeries(jsonResponse);
        } catch (JSONException e) {
            throw new PodcastServiceException("api response unexpected", e);
        }
    }

}
