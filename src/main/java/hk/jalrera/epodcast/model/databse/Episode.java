/*
 * Holds one episode's data in memory: ids, name, media type and file, content URL, progress,
 * download and install status codes, session time, play and upload times, favorite flag, keywords,
 * series title and icon, and category, plus screen-only state such as an attached View and an
 * expanded flag. Getters and setters read and write the fields directly. writeToParcel and the
 * private Parcel constructor, reached through CREATOR, carry an episode across Android Parcels and
 * must read and write the same fields in the same order. compareTo orders episodes by id without
 * regard to case.
 */
package hk.jalrera.epodcast.model.databse;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class Episode implements Parcelable, Comparable<Episode> {
	private final static String TAG = "Episode";
	private static final long serialVersionUID = 1L;
    /**
     * View currently bound to this episode on screen; it lives only in memory and is never written
     * to a Parcel, so an episode rebuilt through CREATOR starts with this as null.
     */
    private View episodeView;
    private String episodeId;
    private String seriesId;
    private String episodeName;
    private int episodeProgress;
    private String episodeMediaType;
    private String episodeMediaFile;
    private int episodeDownloadStatus;
    private String episodeDescription;
    private int sessionTime;
    private String episodeSize;
    private String episodeVersion;
    /**
     * Starts as an empty string rather than null, so a freshly built episode returns "" here until
     * a URL is set; writeString and readString carry whatever value was set, null included.
     */
    private String contentUrl = "";
    private int episodeDownloadStatusFromNetwork;
    private int episodeInstallStatusFromNetwork;
    /**
     * Starts true for a new episode; in a Parcel it travels as a single byte, 1 for true and 0 for
     * false.
     */
    private boolean onFirstClick = true;
    /**
     * Screen state for an expandable list row; it is not written to the Parcel, so a rebuilt copy
     * always starts collapsed (false).
     */
    private boolean isGroupElementExpanded = false;
    private boolean isPlayed; 
    private long lastPlayedTime; 
    private long uploadTime; 
    private boolean isFavorite; 
    private String keywords; 
    private String seriesTitle; 
    private String seriesIcon;
    /**
     * Empty string by default, for the same reason as contentUrl: reads before any set return ""
     * instead of null.
     */
    private String category = "";

    /**
     * Leaves every field at its declared default; the View is cleared explicitly, and callers fill
     * the rest through setters.
     */
    public Episode() {
        this.episodeView = null;
    }

    /**
     * Parcel has no field names, only positions, so each read here must match the type and
     * position of the matching write in writeToParcel. Adding a field means adding it at the same
     * place in both methods; otherwise every later value is read from the wrong offset.
     */
    private Episode(Parcel in) {
        episodeId = in.readString();
        seriesId = in.readString();
        episodeName = in.readString();
        episodeProgress = in.readInt();
        episodeMediaType = in.readString();
        episodeMediaFile = in.readString();
        contentUrl = in.readString();
        episodeDownloadStatus = in.readInt();
        episodeDescription = in.readString();
        sessionTime = in.readInt();
        episodeSize = in.readString();
        episodeVersion = in.readString();
        episodeInstallStatusFromNetwork = in.readInt();
        episodeDownloadStatusFromNetwork = in.readInt();
        // Any nonzero byte becomes true; writeToParcel only ever writes 1 or 0.
        onFirstClick = in.readByte() != 0;
        lastPlayedTime = in.readLong();
        uploadTime = in.readLong();
        isFavorite = in.readByte() != 0;
        keywords = in.readString();
        seriesTitle = in.readString();
        seriesIcon = in.readString();
        category = in.readString();
    }

    public View getEpisodeView() {
        return episodeView;
    }

    public void setEpisodeView(View episodeView) {
        this.episodeView = episodeView;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public int getEpisodeProgress() {
        return episodeProgress;
    }

    public void setEpisodeProgress(int episodeProgress) {
        this.episodeProgress = episodeProgress;
    }

    public String getEpisodeMediaType() {
        return episodeMediaType;
    }

    public void setEpisodeMediaType(String episodeMediaType) {
        this.episodeMediaType = episodeMediaType;
    }

    public String getEpisodeMediaFile() {
        return episodeMediaFile;
    }

    public void setEpisodeMediaFile(String episodeMediaFile) {
        this.episodeMediaFile = episodeMediaFile;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getEpisodeDownloadStatus() {
        return episodeDownloadStatus;
    }

    public void setEpisodeDownloadStatus(int episodeDownloadStatus) {
        this.episodeDownloadStatus = episodeDownloadStatus;
    }

    public String getEpisodeDescription() {
        return episodeDescription;
    }

    public void setEpisodeDescription(String episodeDescription) {
        this.episodeDescription = episodeDescription;
    }

    public int getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(int sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getEpisodeSize() {
        return episodeSize;
    }

    public void setEpisodeSize(String episodeSize) {
        this.episodeSize = episodeSize;
    }

    public String getEpisodeVersion() {
        return episodeVersion;
    }

    public void setEpisodeVersion(String episodeVersion) {
        this.episodeVersion = episodeVersion;
    }

    public boolean isGroupElementExpanded() {
        return isGroupElementExpanded;
    }

    public void setGroupElementExpanded(boolean isGroupElementExpanded) {
        this.isGroupElementExpanded = isGroupElementExpanded;
    }

    /**
     * Compares only episodeId, ignoring case and character by character rather than numerically.
     * For example, "ep10" against "EP2" compares '1' (49) with '2' (50), so ep10 sorts first. Both
     * ids must be non-null, or the call throws NullPointerException.
     */
    @Override
    public int compareTo(Episode other) {
        return this.episodeId.compareToIgnoreCase(other.getEpisodeId());
    }

    /**
     * Android finds this field by its name, CREATOR, when it unpacks an Episode from a Parcel.
     * createFromParcel delegates to the private constructor, and newArray supplies typed arrays
     * for parcelled lists.
     */
    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    /**
     * Zero means the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(episodeId);
        dest.writeString(seriesId);
        dest.writeString(episodeName);
        dest.writeInt(episodeProgress);
        dest.writeString(episodeMediaType);
        dest.writeString(episodeMediaFile);
        dest.writeString(contentUrl);
        dest.writeInt(episodeDownloadStatus);
        dest.writeString(episodeDescription);
        dest.writeInt(sessionTime);
        dest.writeString(episodeSize);
        dest.writeString(episodeVersion);
        dest.writeInt(episodeInstallStatusFromNetwork);
        dest.writeInt(episodeDownloadStatusFromNetwork);
        // Booleans go out as one byte, 1 or 0, which the constructor turns back with a nonzero
        // test.
        dest.writeByte((byte) (onFirstClick ? 1 : 0));
        dest.writeLong(lastPlayedTime);
        dest.writeLong(uploadTime);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeString(keywords);
        dest.writeString(seriesTitle);
        dest.writeString(seriesIcon);
        dest.writeString(category);
    }

    public int getEpisodeInstallStatusFromNetwork() {
        return episodeInstallStatusFromNetwork;
    }

    public void setEpisodeInstallStatusFromNetwork(int episodeInstallStatusFromNetwork) {
        this.episodeInstallStatusFromNetwork = episodeInstallStatusFromNetwork;
    }

    public int getEpisodeDownloadStatusFromNetwork() {
        return episodeDownloadStatusFromNetwork;
    }

    public void setEpisodeDownloadStatusFromNetwork(int episodeDownloadStatusFromNetwork) {
        this.episodeDownloadStatusFromNetwork = episodeDownloadStatusFromNetwork;
    }

    public void setOnFirstClick(boolean onFirstClick) {
        this.onFirstClick = onFirstClick;
    }

    public boolean isOnFirstClick() {
        return onFirstClick;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean played) {
        isPlayed = played;
    }

    public long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getSeriesIcon() {
        return seriesIcon;
    }

    public void setSeriesIcon(String seriesIcon) {
        this.seriesIcon = seriesIcon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
