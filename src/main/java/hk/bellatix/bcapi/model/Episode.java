/*
 * Serializable summary of an episode: ids, title, icon and detail links, and a description, each
 * set through plain setters. With no equals or hashCode override, two episodes are equal only when
 * they are the same object, so lookups in sets or maps go by identity.
 */
package hk.bellatix.bcapi.model;

import java.io.Serializable;

public class Episode implements Serializable {

    private static final long serialVersionUID = -2989240798877975533L;

    private int id;

    private int seriesId;

    private String title;

    private String iconUrl;

    private String detailUrl;

    private String description;

    public Episode() {
    }

    /**
     * Chains to the no-argument constructor, leaving every field but the title at its default of
     * zero or null.
     */
    public Episode(String title) {
        this();
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints only the title and detail link, for example Episode [title=Intro, detailUrl=null]
        // before a link is set.
        return "Episode [title=" + title + ", detailUrl=" + detailUrl + "]";
    }
}
