/*
 * Defines the read operations clients run against the podcast API: listing series, episodes (all,
 * or those of one series) and cartoons, and loading one cartoon's or one episode's detail. A
 * detail can be loaded either by numeric id or by the detail URL carried by a list item. Every
 * operation reports failure through PodcastServiceException.
 */
package hk.bellatix.bcapi;

import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.model.Cartoon;
import hk.bellatix.bcapi.model.CartoonDetail;
import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.EpisodeDetail;
import hk.bellatix.bcapi.model.Series;

import java.util.List;

public interface PodcastService {

    public abstract List<Series> listSeries() throws PodcastServiceException;

    public abstract List<Episode> listEpisodes() throws PodcastServiceException;

    public abstract List<Cartoon> listCartoon() throws PodcastServiceException;

    /**
     * Loads a detail by numeric id; the String overload takes a full URL instead.
     */
    public abstract CartoonDetail getCartoonDetail(int cartoonId) throws PodcastServiceException;

    /**
     * 
     * @param detailUrl this url should be the {@link Cartoon#getDetailUrl()}
     * @return
     * @throws PodcastServiceException
     */
    public abstract CartoonDetail getCartoonDetail(String detailUrl) throws PodcastServiceException;

    public abstract EpisodeDetail getEpisodeDetail(int episodeId) throws PodcastServiceException;

    /**
     * 
     * @param detailUrl this url should be the {@link Episode#getDetailUrl()}
     * @return
     * @throws PodcastServiceException
     */
    public abstract EpisodeDetail getEpisodeDetail(String detailUrl)
            throws PodcastServiceException;

    /**
     * Lists only the episodes that belong to the given series id.
     */
    public abstract List<Episode> listEpisodes(int seriesId) throws PodcastServiceException;

}
