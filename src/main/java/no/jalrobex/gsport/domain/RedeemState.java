/*
 * Records one coupon redemption by a member as a row of the redeem_states table: the member, the
 * coupon and its type, whether it was redeemed and synced, and when. CouponsLogic reads these rows
 * back and deletes each one the server accepts.
 */
package no.jalrobex.gsport.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A redemption made on this device, kept in the "redeem_states" table until the server took it.
 */
@DatabaseTable(tableName = "redeem_states")
public class RedeemState {

    /**
     * Assigned by the database when the row is created; the class gives no accessor for it.
     */
    @DatabaseField(generatedId = true, columnName = "redeem_pk")
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "coupon_id")
    private int couponId;

    @DatabaseField(columnName = "coupon_type")
    private Coupon.CouponType couponType;

    /**
     * Redeemed and synced can be written through this class but never read back by it.
     */
    @DatabaseField(columnName = "is_redeemed")
    private boolean redeemed;

    @DatabaseField(columnName = "is_synced")
    private boolean synced;

    @DatabaseField(columnName = "redeem_time")
    private long redeemTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public Coupon.CouponType getCouponType() {
        return couponType;
    }

    public void setCouponType(Coupon.CouponType couponType) {
        this.couponType = couponType;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public long getRedeemTime() {
        return redeemTime;
    }

    public void setRedeemTime(long redeemTime) {
        this.redeemTime = redeemTime;
    }
}
