/*
 * Serializable detail of one cartoon, keyed by id, collecting photo links, thumbnail links and
 * notes as they are added. The constructor creates all three lists, so the add methods and getters
 * never meet null. Getters hand out the stored lists themselves, so a caller's changes show up in
 * this object. Equality and hash use the id only, with the same 31 plus id scheme as Cartoon.
 */
package hk.bellatix.bcapi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartoonDetail implements Serializable {

    private static final long serialVersionUID = -309681052047846866L;

    private int id;

    private String title;

    /**
     * Photos and thumbnails are separate lists, and nothing keeps them the same length or pairs
     * them by index.
     */
    private List<String> photos;
    private List<String> thumbnails;
    private List<String> notes;

    public CartoonDetail(int id, String title) {
        this.id = id;
        this.title = title;
        this.notes = new ArrayList<String>();
        this.photos = new ArrayList<String>();
        this.thumbnails = new ArrayList<String>();
    }

    public void addNote(String notes) {
        this.notes.add(notes);
    }

    public void addPhoto(String photo) {
        this.photos.add(photo);
    }

    public void addThumbnail(String thumbnail) {
        this.thumbnails.add(thumbnail);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        CartoonDetail other = (CartoonDetail) obj;

        if (this.id != other.id) {
            return false;
        }

        return true;
    }

    public int getId() {
        return id;
    }

    public List<String> getNotes() {
        return notes;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        return prime + id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
