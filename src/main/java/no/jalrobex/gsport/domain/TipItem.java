/*
 * Describes one block of a tip's article, whose type selects the fields TipArticleScreen reads:
 * IMAGES uses the image URLs, VIDEO the video URL, LINK the title and link, and TEXT the title and
 * description.
 */
package no.jalrobex.gsport.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One part of a tip's article; the type tells which of the other fields it uses.
 */
public class TipItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * TipArticleScreen shows TEXT, and any type it has no case for, as a title with a description.
     */
    public enum TipItemType {
        TEXT, IMAGES, VIDEO, LINK
    }

    private TipItemType type;
    private String title;
    private String description;
    private List<String> imagesUrls;
    private String videoUrl;
    /**
     * Opened when the LINK item's button is tapped; the item's title is the button text.
     */
    private String link;

    public TipItemType getType() {
        return type;
    }

    public void setType(TipItemType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImagesUrls() {
        return imagesUrls;
    }

    public void setImagesUrls(List<String> imagesUrls) {
        this.imagesUrls = imagesUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
