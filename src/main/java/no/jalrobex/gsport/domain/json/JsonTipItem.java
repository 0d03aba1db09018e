/*
 * Copies one content entry into a TipItem and turns its type string into a TipItemType by name.
 */
package no.jalrobex.gsport.domain.json;

import java.util.List;

import no.jalrobex.gsport.domain.TipItem;

public class JsonTipItem implements Copyable<TipItem> {

    private String type;
    private String title;
    private String description;
    private List<String> images;
    private String video;
    private String link;

    @Override
    public TipItem copyTo(TipItem item) {
        item.setType(findType(type));
        item.setTitle(title);
        item.setDescription(description);
        // The images list is handed over as the same reference and may be null.
        item.setImagesUrls(images);
        item.setVideoUrl(video);
        item.setLink(link);
        return item;
    }

    /**
     * Returnerer TipItemType ut fra strengen mottatt i response, eller null om ingen passer.
     */
    private TipItem.TipItemType findType(String typeStr) {
        // Each constant's name() is compared ignoring case, so lowercase server text matches an
        // uppercase constant; the first match is returned.
        if (typeStr != null) {
            for (TipItem.TipItemType type : TipItem.TipItemType.values()) {
                if (typeStr.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }
            return null;
        }
        return null;
    }
}
