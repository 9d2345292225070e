/*
 * Serializable order draft built from a token, a store, a menu string, a food price and an
 * address. Its defaults are cash payment, deliver method 1, empty delivery and take times, and
 * invoice type 0. The getters render the address, contact, payment and invoice as display text.
 * getSignature hashes the amount, coupon id, token and a timestamp into the request signature. It
 * reads actual_money, so setActual_money should run first, or 0.0 is what gets signed.
 */
package com.zensalio.client.http.entities;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.Constants;
import com.zensalio.client.common.OrderTextFormatter;

import java.io.Serializable;

public class Order2Submit implements Serializable {

    private String token;
    private String store_id;
    private int pay_method = Constants.PAY_TYPE_CASH;
    private int deliver_method = 1;
    private String deliver_time = "";
    private int deliver_id;
    private int rate;
    private String take_time = "";
    private String menus;
    private int coupon_id;
    private double coupon_discout;
    private String remark;
    private float actual_money;
    private int invoice_type = 0;
    private String invoice_header;
    private long address_id;
    private float priceOfFood;
    private String check_area;
    private Address address;

    /**
     * address_id copies the address id, or 0 when no address is given; the address itself is also
     * kept for the display getters.
     */
    public Order2Submit(String token, String store_id, String menus, float priceOfFood, Address address) {
        this.token = token;
        this.store_id = store_id;
        this.address_id = address == null ? 0 : address.getId();
        this.menus = menus;
        this.priceOfFood = priceOfFood;
        this.address = address;
    }

    public void setPay_method(int pay_method) {
        this.pay_method = pay_method;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public float getActual_money() {
        return actual_money;
    }

    /**
     * Returns the text null when there is no address. Otherwise it gives the business followed by
     * a space, then the detail, and skips either one when it is empty or null: Tower A and Room 5
     * give Tower A Room 5.
     */
    public String getCustomerAddress() {
        if (address == null) return "null";
        String str1 = TextUtils.isEmpty(address.getBusiness()) ? "" : address.getBusiness() + " ";
        String str2 = address.getDetail() == null ? "" : address.getDetail();
        return str1 + str2;
    }

    /**
     * Joins consignee and mobile with a comma, so C and M give C,M; an empty consignee drops the
     * comma and a null mobile becomes empty.
     */
    public String getCustomerInfo() {
        if (address == null) return "null";
        String str1 = TextUtils.isEmpty(address.getConsignee()) ? "" : address.getConsignee() + ",";
        String str2 = address.getMobile() == null ? "" : address.getMobile();
        return str1 + str2;
    }

    /**
     * Builds a new LatLng from the address on each call, or returns null when there is no address.
     */
    public LatLng getDeliverAddress() {
        if (address == null) return null;
        else return new LatLng(address.getLatitude(), address.getLongitude());
    }

    public int getPay_method() {
        return pay_method;
    }

    /**
     * Nested ternary: the cash, WeChat Pay and Alipay codes map to their labels, and every other
     * code falls through to the last label.
     */
    public String getPayment() {
        return pay_method == Constants.PAY_TYPE_CASH ? "现金支付" : (
                pay_method == Constants.PAY_TYPE_WXPAY ? "微信支付" : (
                        pay_method == Constants.PAY_TYPE_ALIPAY ? "支付宝" : "Apple Pay"));
    }

    /**
     * A negative total is clamped, so -3.5 after a large coupon is stored as 0.
     */
    public void setActual_money(float actual_money) {
        this.actual_money = actual_money < 0 ? 0 : actual_money;
    }

    public long getAddress_id() {
        return address_id;
    }

    public void setAddress_id(long address_id) {
        this.address_id = address_id;
    }

    public int getDeliver_id() {
        return deliver_id;
    }

    public void setDeliver_id(int deliver_id) {
        this.deliver_id = deliver_id;
    }

    /**
     * A null or empty menu string is returned as an empty JSON array string.
     */
    public String getMenus() {
        if (TextUtils.isEmpty(menus)) return "[]";
        else return menus;
    }

    public void setMenus(String menus) {
        this.menus = menus;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public int getDeliver_method() {
        return deliver_method;
    }

    public String getDeliver_time() {
        return deliver_time;
    }

    public String getInvoice_header() {
        return invoice_header;
    }

    public int getInvoice_type() {
        return invoice_type;
    }

    /**
     * 0 means no invoice and 1 a personal invoice; every other value is treated as a company
     * invoice.
     */
    public String getInvoideTypeName() {
        return invoice_type == 0 ? "不需要" : (invoice_type == 1 ? "个人发票" : "公司发票");
    }

    public void setDeliver_time(String deliver_time) {
        this.deliver_time = deliver_time;
    }

    public void setInvoice_header(String invoice_header) {
        this.invoice_header = invoice_header;
    }

    public void setInvoice_type(int invoice_type) {
        this.invoice_type = invoice_type;
    }

    public void setDeliver_method(int deliver_method) {
        this.deliver_method = deliver_method;
    }

    public void setCheck_area(String check_area) {
        this.check_area = check_area;
    }

    public String getCheck_area() {
        return check_area;
    }

    public void setTake_time(String take_time) {
        this.take_time = take_time;
    }

    public String getTake_time() {
        return take_time;
    }

    public float getPriceOfFood() {
        return priceOfFood;
    }

    public void setPriceOfFood(float priceOfFood) {
        this.priceOfFood = priceOfFood;
    }

    public double getCoupon_discout() {
        return coupon_discout;
    }

    public void setCoupon_discout(double coupon_discout) {
        this.coupon_discout = coupon_discout;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_id() {
        return store_id;
    }

    /**
     * Builds actual_money, coupon_id, timestamp and token as name=value pairs joined by &, in
     * alphabetical name order. It appends the fixed key pair last, then returns the upper-cased
     * MD5 from OrderTextFormatter. The float prints through Java's default conversion, so 25f
     * appears as actual_money=25.0. Changing the field order or the number format changes the
     * hash.
     */
    public String getSignature(long timestamp) {
        String param0 = "actual_money=" + getActual_money() + "&";
        String param1 = "coupon_id=" + getCoupon_id() + "&";
        String param2 = "timestamp=" + timestamp + "&";
        String param3 = "token=" + getToken() + "&";
        String param4 = "key=YOUR_SIGN_KEY";
        return OrderTextFormatter.md5(param0 + param1 + param2 + param3 + param4).toUpperCase();
    }
}
