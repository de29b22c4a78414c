/*
 * Mutable holder for one episode's download progress and status, set field by field; only the
 * progress has a getter.
 */
package hk.jalrera.epodcast.model;

/**
 * Download progress of one episode (0 to 100) and its download status, kept in Constants.dataMap
 * by series id and episode id.
 */
public class ProgressData {
    private int progress;
    private int downloadStatus;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
