/*
 * Reply for buying a VIP service: a name, a description, an icon, a date range and a day count,
 * plus one nested payload for each payment channel. Callers read the WeChat fields or the Alipay
 * order string through the matching getter. A payload that was never set stays null.
 */
package com.zensalio.client.http.entities;

public class RequestBuyVIPService {

    private String name;
    private String desc;
    private String icon;
    private String start_date;
    private String end_date;
    private int days;
    private WXpayEntity wxpay;
    private AlipayEntity alipay;

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setWxpay(WXpayEntity wxpay) {
        this.wxpay = wxpay;
    }

    public void setAlipay(AlipayEntity alipay) {
        this.alipay = alipay;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public int getDays() {
        return days;
    }

    public WXpayEntity getWxpay() {
        return wxpay;
    }

    public AlipayEntity getAlipay() {
        return alipay;
    }

    /**
     * Holds the nonce string, the prepay id, an int timestamp and the signature for a WeChat
     * payment call.
     */
    public static class WXpayEntity {

        private String noncestr;
        private String prepay_id;
        private int timestamp;
        private String sign;

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }

    /**
     * Alipay payment data carried as a single order string.
     */
    public static class AlipayEntity {

        private String order_str;

        public void setOrder_str(String order_str) {
            this.order_str = order_str;
        }

        public String getOrder_str() {
            return order_str;
        }
    }
}
