/*
 * Carries a catalogue series between the database, the screens and Parcels. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, with the episodes last as a
 * typed list. Cloneable lets screens copy a series, and setSeriesEpisodeList then gives the copy
 * its own list.
 */
package hk.jalrera.epodcast.model;

import android.os.Parcel;
import android.os.Parcelable;

import hk.jalrera.epodcast.model.databse.Episode;

import java.util.ArrayList;

/**
 * One series of the catalogue with its episodes. Title and description hold JSON text keyed by
 * locale name ("english", "spanish", "japanese"). clone() is shallow: the copy shares the episode
 * list until a new one is set on it.
 */
public class Series implements Parcelable, Cloneable {
    private String seriesId;
    private String seriesTitle;
    private String seriesDescription;
    private String seriesCost;
    private String seriesLevel;
    /**
     * Read back from the REAL version column with Cursor.getFloat.
     */
    private float seriesVersion;
    private String seriesMediaType;
    private String seriesIcon;
    private String seriesLength;
    private String seriesNumberOfepisode;
    /**
     * Starts empty, so a Series built with the no-argument constructor already has a non-null list
     * before episodes are attached.
     */
    private ArrayList<Episode> seriesEpisodeList = new ArrayList<>();

    public Series() {
    }

    /**
     * Must read the same types in the same order as writeToParcel; a new field has to go in the
     * same place in both methods.
     */
    private Series(Parcel in) {
        seriesId = in.readString();
        seriesTitle = in.readString();
        seriesDescription = in.readString();
        seriesCost = in.readString();
        seriesLevel = in.readString();
        seriesVersion = in.readFloat();
        seriesMediaType = in.readString();
        seriesIcon = in.readString();
        seriesLength = in.readString();
        seriesNumberOfepisode = in.readString();
        // createTypedArrayList rebuilds each Episode with Episode.CREATOR; a list written as null
        // comes back as null.
        seriesEpisodeList = in.createTypedArrayList(Episode.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seriesId);
        dest.writeString(seriesTitle);
        dest.writeString(seriesDescription);
        dest.writeString(seriesCost);
        dest.writeString(seriesLevel);
        dest.writeFloat(seriesVersion);
        dest.writeString(seriesMediaType);
        dest.writeString(seriesIcon);
        dest.writeString(seriesLength);
        dest.writeString(seriesNumberOfepisode);
        // writeTypedList writes a length of -1 for a null list, which createTypedArrayList reads
        // back as null.
        dest.writeTypedList(seriesEpisodeList);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Succeeds only because the class implements Cloneable; Object.clone would otherwise throw
        // CloneNotSupportedException.
        return super.clone();
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getSeriesDescription() {
        return seriesDescription;
    }

    public void setSeriesDescription(String seriesDescription) {
        this.seriesDescription = seriesDescription;
    }

    public String getSeriesCost() {
        return seriesCost;
    }

    public void setSeriesCost(String seriesCost) {
        this.seriesCost = seriesCost;
    }

    public String getSeriesLevel() {
        return seriesLevel;
    }

    public void setSeriesLevel(String seriesLevel) {
        this.seriesLevel = seriesLevel;
    }

    public float getSeriesVersion() {
        return seriesVersion;
    }

    public void setSeriesVersion(float seriesVersion) {
        this.seriesVersion = seriesVersion;
    }

    public String getSeriesMediaType() {
        return seriesMediaType;
    }

    public void setSeriesMediaType(String seriesMediaType) {
        this.seriesMediaType = seriesMediaType;
    }

    public String getSeriesIcon() {
        return seriesIcon;
    }

    public void setSeriesIcon(String seriesIcon) {
        this.seriesIcon = seriesIcon;
    }

    public String getSeriesLength() {
        return seriesLength;
    }

    public void setSeriesLength(String seriesLength) {
        this.seriesLength = seriesLength;
    }

    public String getSeriesNumberOfepisode() {
        return seriesNumberOfepisode;
    }

    public void setSeriesNumberOfepisode(String seriesNumberOfepisode) {
        this.seriesNumberOfepisode = seriesNumberOfepisode;
    }

    public ArrayList<Episode> getSeriesEpisodeList() {
        return seriesEpisodeList;
    }

    public void setSeriesEpisodeList(ArrayList<Episode> seriesEpisodeList) {
        // Keeps the given list itself, not a copy, so later changes the caller makes to it show
        // here.
        this.seriesEpisodeList = seriesEpisodeList;
    }
}
