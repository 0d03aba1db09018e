/*
 * Coupon record stored by OrmLite in the coupons table, with each annotated field as one column.
 * It is Serializable, so a whole coupon can also be passed as one object. JsonCoupon.copyTo fills
 * it through the setters. The nearest store id is the one value kept outside the table.
 */
package no.jalrobex.gsport.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "coupons")
public class Coupon implements Serializable {

    /**
     * id = true makes this the primary key, and its value comes from the caller rather than being
     * generated by the database. JsonCoupon sets it from the server id, so two coupons with the
     * same id map to the same row.
     */
    @DatabaseField(id = true, columnName = "coupon_pk")
    private int id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "start_date")
    private Date startDate;

    @DatabaseField(columnName = "stop_date")
    private Date stopDate;

    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    @DatabaseField(columnName = "bar_code_url")
    private String barCodeUrl;

    @DatabaseField(columnName = "bar_code_ean")
    private String barCodeEan;

    @DatabaseField(columnName = "type")
    private CouponType type;

    @DatabaseField(columnName = "is_redeemed")
    private boolean isRedeemed;

    /**
     * DataType.SERIALIZABLE writes the whole int array as one serialized value in a single column,
     * so individual store ids cannot be queried.
     */
    @DatabaseField(columnName = "stores", dataType = DataType.SERIALIZABLE)
    private int[] stores;

    @DatabaseField(columnName = "is_viewed")
    private boolean isViewed;

    @DatabaseField(columnName = "is_poster")
    private boolean isPoster;

    @DatabaseField(columnName = "is_for_selected_stores")
    private boolean isForSelectedStores;

    /**
     * Not annotated, so it is not written to the table. It survives only in memory and in Java
     * serialization, and is 0 on a coupon loaded from the database.
     */
    private int nearestStoreId;

    /**
     * Fixed serialization version; changing it stops older serialized coupons from being read
     * back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * OrmLite needs this no-argument constructor to create an object for each row before setting
     * its fields.
     */
    public Coupon() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

	@SuppressWarnings("UnusedDeclaration")
	public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

	public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

	@SuppressWarnings("UnusedDeclaration")
	public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

	@SuppressWarnings("UnusedDeclaration")
	public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

	public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

	public void setBarCodeUrl(String barCodeUrl) {
        this.barCodeUrl = barCodeUrl;
    }

    public String getBarCodeEan() {
        return barCodeEan;
    }

	public void setBarCodeEan(String barCodeEan) {
        this.barCodeEan = barCodeEan;
    }

    public CouponType getType() {
        return type;
    }

	@SuppressWarnings("UnusedDeclaration")
	public void setType(CouponType type) {
        this.type = type;
    }

    public boolean isRedeemed() {
        return isRedeemed;
    }

	public void setRedeemed(boolean isRedeemed) {
        this.isRedeemed = isRedeemed;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this coupon.
     */
    public int[] getStores() {
        return stores;
    }

	public void setStores(int[] stores) {
        this.stores = stores;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean isViewed) {
        this.isViewed = isViewed;
    }

	@SuppressWarnings("UnusedDeclaration")
	public boolean isPoster() {
        return isPoster;
    }

	@SuppressWarnings("UnusedDeclaration")
	public void setPoster(boolean isPoster) {
        this.isPoster = isPoster;
    }

	@SuppressWarnings("Unused")
	public boolean isForSelectedStores() {
        return isForSelectedStores;
    }

	@SuppressWarnings("UnusedDeclaration")
	public void setForSelectedStores(boolean isForSelectedStores) {
        this.isForSelectedStores = isForSelectedStores;
    }

    public int getNearestStoreId() {
        return nearestStoreId;
    }

    public void setNearestStoreId(int nearestStoreId) {
        this.nearestStoreId = nearestStoreId;
    }

    /**
     * Returns only the id, so a coupon with id 42 prints as "42", not its title.
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }

    /**
     * Kinds of coupon; the chosen value is stored in the type column.
     */
    public enum CouponType {
        REGULAR, WELCOME, BIRTHDAY, NEAREST
    }
}
