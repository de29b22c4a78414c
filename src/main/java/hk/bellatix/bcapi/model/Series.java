/*
 * Serializable holder for one series' id, title and icon URL, filled through its setters; id is 0
 * and both strings are null until they are set.
 */
package hk.bellatix.bcapi.model;

import java.io.Serializable;

/**
 * A series of episodes, as listed by the API: id, title and icon URL.
 */
public class Series implements Serializable {

    private static final long serialVersionUID = 4139720634012876415L;

    private int id;

    private String title;

    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
