/*
 * Carries a tip's header and article items between screens by Java serialization. Only the id and
 * the viewed flag are columns in the tips table, so a stored row records no more than whether the
 * tip was viewed.
 */
package no.jalrobex.gsport.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A sports tip. Only viewed tips are stored, in the "tips" table, so a stored id means viewed;
 * the rest of the tip lives in memory and in Java serialization.
 */
@DatabaseTable(tableName = "tips")
public class Tip implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is the tip's own id rather than a generated one, so each tip has at most one row.
     */
    @DatabaseField(id = true, columnName = "tip_pk")
    private int id;

    @DatabaseField(columnName = "is_viewed")
    private boolean viewed;

    /**
     * From here on the fields carry no DatabaseField, so ORMLite never writes them to the table.
     */
    private Date startDate;
    private int categoryId;
    /**
     * Kept apart from categoryId; setting either one leaves the other unchanged.
     */
    private Category category;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * May be null, in which case TipArticleScreen shows no items.
     */
    private List<TipItem> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<TipItem> getItems() {
        return items;
    }

    public void setItems(List<TipItem> items) {
        this.items = items;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
