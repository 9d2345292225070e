/*
 * Coupon record with bean getters and setters. Several setters take narrower types than their
 * fields: create_time is stored as a long but set from an int, and the two amounts are stored as
 * floats but set from ints. Any value that passes through these setters is therefore a whole
 * number.
 */
package com.zensalio.client.http.entities;

public class GetCouponResponse {

    private long id;
    private String from_desc;
    private String desc;
    private long create_time;
    private String valid_until;
    private float expire_amount;
    private float minus_amount;
    private int brand_id;
    private String coupon_code_phone;

    public void setId(long id) {
        this.id = id;
    }

    public void setFrom_desc(String from_desc) {
        this.from_desc = from_desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The int argument widens to long, so 1000 is stored as 1000L and the getter returns it
     * unchanged.
     */
    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setValid_until(String valid_until) {
        this.valid_until = valid_until;
    }

    /**
     * An int such as 20 widens to 20.0f; a fractional amount cannot be passed through this setter,
     * and the same holds for setMinus_amount.
     */
    public void setExpire_amount(int expire_amount) {
        this.expire_amount = expire_amount;
    }

    public void setMinus_amount(int minus_amount) {
        this.minus_amount = minus_amount;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setCoupon_code_phone(String coupon_code_phone) {
        this.coupon_code_phone = coupon_code_phone;
    }

    public long getId() {
        return id;
    }

    public String getFrom_desc() {
        return from_desc;
    }

    public String getDesc() {
        return desc;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getValid_until() {
        return valid_until;
    }

    public float getExpire_amount() {
        return expire_amount;
    }

    public float getMinus_amount() {
        return minus_amount;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public String getCoupon_code_phone() {
        return coupon_code_phone;
    }
}
