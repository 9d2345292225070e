/*
 * Response to a submitted order, holding its code, overtime, store coordinates, an optional coupon
 * and the payment entities.
 */
package com.zensalio.client.http.entities;

import com.baidu.mapapi.model.LatLng;

public class OrderSubmitedResult {
    public String order_code;
    public int overtime;
    public double store_lat;
    public double store_lng;
    public Coupon coupon;
    public RequestBuyVIPService.WXpayEntity wxpay;
    public RequestBuyVIPService.AlipayEntity alipay;

    /**
     * Builds a new LatLng on each call, latitude first.
     */
    public LatLng getStoreAddress() {
        return new LatLng(store_lat, store_lng);
    }
}
