/*
 * Copies parsed category id, title and image into a Category; the image string becomes its image
 * URL.
 */
package no.jalrobex.gsport.domain.json;

import no.jalrobex.gsport.domain.Category;

public class JsonCategory implements Copyable<Category> {
    private int id;
    private String title;
    private String image;

    @Override
    public Category copyTo(Category cat) {
        cat.setId(id);
        cat.setTitle(title);
        cat.setImageUrl(image);
        return cat;
    }
}
