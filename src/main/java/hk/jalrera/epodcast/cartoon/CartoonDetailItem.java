/*
 * Immutable value for one cartoon page holding three path strings; isNoteAvailable decides from
 * the note's text whether the page has a note.
 */
package hk.jalrera.epodcast.cartoon;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * One page of a cartoon: the local paths of its photo, thumbnail and note image ("" when the page
 * has none).
 */
public class CartoonDetailItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String photo;
    private String thumbnail;
    private String note;

    public CartoonDetailItem(String photo, String thumbnail, String note) {
        this.photo = photo;
        this.thumbnail = thumbnail;
        this.note = note;
    }

    public String getPhoto() {
        return photo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getNote() {
        return note;
    }

    public boolean isNoteAvailable() {
        // False for null, for "" and for whitespace-only paths such as " ".
        return StringUtils.isNotBlank(note);
    }
}
