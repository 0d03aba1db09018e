/*
 * Holds one category's id, title, image URL and the tip now current for it, as a serializable
 * value. The tip travels with it when it is serialized, and Tip itself points back to a Category.
 */
package no.jalrobex.gsport.domain;

import java.io.Serializable;

/**
 * A tips category of the wheel, with the tip that is current for it.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String imageUrl;
    /**
     * May be null, and nothing here keeps it in step with the tip's own category fields.
     */
    private Tip currentTip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Tip getCurrentTip() {
        return currentTip;
    }

    public void setCurrentTip(Tip currentTip) {
        this.currentTip = currentTip;
    }
}
