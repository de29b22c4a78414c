/*
 * Fetches the cartoon list off the UI thread. A PodcastServiceException yields a null result and
 * is kept for getException, which the subclass's onPostExecute checks; any other exception is not
 * caught here.
 */
package hk.jalrera.epodcast.cartoon;

import android.os.AsyncTask;

import hk.bellatix.bcapi.PodcastService;
import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.model.Cartoon;

import java.util.List;

public class LoadCartoonListTask extends AsyncTask<Void, Void, List<Cartoon>> {
    private Exception exception;
    private PodcastService service;

    public LoadCartoonListTask(PodcastService service) {
        this.service = service;
    }

    @Override
    protected List<Cartoon> doInBackground(Void... params) {
        List<Cartoon> result = null;
        try {
            result = service.listCartoon();
        } catch (PodcastServiceException e) {
            exception = e;
        }

        return result;
    }

    public Exception getException() {
        return exception;
    }
}
