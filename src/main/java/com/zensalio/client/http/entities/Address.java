/*
 * A serializable delivery address holding contact details, place text and coordinates. owner_type,
 * gender, street and last_address have getters but no setters, so only deserialization or code in
 * this class sets them. isNull treats a pair of zero coordinates as unknown.
 */
package com.zensalio.client.http.entities;

import java.io.Serializable;

public class Address implements Serializable {

    // -1, not 0: MainActivity starts its last requested address id at 0, and an address built
    // from a location fix has no id of its own
    private long id = -1;
    /**
     * Kept as a raw int code; nothing in this class maps it to OwnerType.
     */
    private int owner_type;
    private int gender;
    private String consignee;
    private String mobile;
    private String street;
    private String business;
    private String detail;
    private double longitude;
    private double latitude;
    private boolean last_address;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOwner_type() {
        return owner_type;
    }

    public int getGender() {
        return gender;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStreet() {
        return street;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isLast_address() {
        return last_address;
    }

    /**
     * True when no coordinates are known (the placeholder of AddressManager.getCurrentAddress).
     */
    public boolean isNull() {
        // Both values must be exactly zero: latitude 0 with longitude 12.5 does not count as null.
        return latitude == 0 && longitude == 0;
    }
}
