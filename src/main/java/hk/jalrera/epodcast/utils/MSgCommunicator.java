/*
 * Routes download progress and post-download row refreshes to whichever screen has registered
 * itself on one shared instance. Screens store themselves through the setters, and each message
 * goes to one screen only, checked in a fixed order: filter screen, episode fragment, see-more
 * list, then series screen. Registering one screen does not clear the others, so a screen earlier
 * in the order keeps priority until its field is set back to null.
 */
package hk.jalrera.epodcast.utils;

import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hk.jalrera.epodcast.SeeMoreListActivity;
import hk.jalrera.epodcast.series.SeriesActivity;
import hk.jalrera.epodcast.series.SeriesFilterActivity;
import hk.jalrera.epodcast.series.episodes.EpisodeFragment;

public class MSgCommunicator {


    /**
     * Created on first getInstance call and never reset, so screen references stored here persist
     * until a setter replaces them.
     */
    public static MSgCommunicator instance;
    SeriesFilterActivity seriesFilterActivity;
    EpisodeFragment episodeFragment = null;
    SeriesActivity seriesActivity = null;
    SeeMoreListActivity seeMoreListActivity = null;


    private MSgCommunicator() {
        // Private constructor to prevent instantiation from outside

    }

    public static MSgCommunicator getInstance() {
        if (instance == null) {
            instance = new MSgCommunicator();
        }
        return instance;
    }

    /**
     * Only the series screen receives episodeCategory, and the episode fragment gets no parent
     * position. Any exception from the chosen screen is caught here, including the case where no
     * screen is registered and the last branch runs on a null field. Such an exception is recorded
     * as a Crashlytics log line with the device model and is not rethrown.
     */
    public void receiveMsg(int parentpos, int position, String episodeId, String seriesid,String episodeCategory) {


        try {
            if (seriesFilterActivity != null) {
                seriesFilterActivity.updateProgess(parentpos, position, episodeId, seriesid);

            }
            else if (episodeFragment != null) {
                episodeFragment.updateProgess(position, episodeId, seriesid);

            }
            else if(seeMoreListActivity!=null){
                seeMoreListActivity.updateProgess(parentpos,position,episodeId,seriesid);
            }
            else {
                seriesActivity.updateProgess(parentpos, position, episodeId, seriesid,episodeCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();

            String deviceModel = Build.MODEL;
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.log("MsgCommunicator -receiveMsg "+deviceModel);

        }
    }
    /**
     * Uses the same priority order as receiveMsg. The download handler passes action true after a
     * completed download and false after a failed one, and exceptions here reach the caller.
     */
    public void receiveUIUpdateMsg(int parentpos, int position, String episodeId, String seriesid,boolean action,String episodeCategory) {
        if (seriesFilterActivity != null) {
            seriesFilterActivity.updateUIAfterInstallation(parentpos, position, episodeId, seriesid,action);

        }
        else if (episodeFragment != null) {
            episodeFragment.updateUIAfterInstallation(position, episodeId, seriesid,action);

        }
        else if(seeMoreListActivity!=null){
            seeMoreListActivity.updateUIAfterInstallation(parentpos,position,episodeId,seriesid,action);
        }
        else {
            seriesActivity.updateUIAfterInstallation(parentpos, position, episodeId, seriesid,action,episodeCategory);
        }

    }

    public void setActivity(EpisodeFragment episodeFragmentActivity) {
        this.episodeFragment = episodeFragmentActivity;

    }

    public void setFilterActivity(SeriesFilterActivity seriesFilterActivity) {

        this.seriesFilterActivity = seriesFilterActivity;
    }
    public SeriesActivity getSeriesActivity(){
        return this.seriesActivity;
    }
    public void setSeriesActivity(SeriesActivity seriesActivity){
        this.seriesActivity=seriesActivity;
    }

    public void setSeeMoreListActivity(SeeMoreListActivity seeMoreListActivity){
        this.seeMoreListActivity = seeMoreListActivity;
    }


}
