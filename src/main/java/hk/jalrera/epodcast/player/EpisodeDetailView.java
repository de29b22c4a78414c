/*
 * Callbacks a detail loader uses to tell its view that loading started, succeeded, failed or was
 * cancelled.
 */
package hk.jalrera.epodcast.player;

import hk.bellatix.bcapi.model.EpisodeDetail;

public interface EpisodeDetailView {

    void onLoadingDetail();
    
    void onDetailLoaded(EpisodeDetail episodeDetail);

    void onErrorLoadingDetail(Exception e);

    void onLoadingCancelled();

}
