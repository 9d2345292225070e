/*
 * Full order record with money amounts as strings, coordinates as BigDecimal, and lists of dish
 * lines and negative options. getMenusString turns the dish lines back into a JSON array string,
 * and totalPrice sums their prices. Both methods need menus to be non-null.
 */
package com.zensalio.client.http.entities;

import java.math.BigDecimal;
import java.util.List;

public class OrderDetails {
    public long operation_time;
    public String order_code;
    public int status;
    public int deliver_method;
    public int pay_method;

    public long create_time;
    public String coupon_money;
    public String tip_money;
    public String deliver_money;
    public String amount_total;
    public String actual_money;
    public String store_id;

    public String address_id;
    public String address;
    public BigDecimal store_lat;
    public BigDecimal store_lng;
    public int overtime;
    public Coupon overtime_coupon;
    public boolean got_overtime_coupon;

    public List<NegativeOptions> negative_options;
    public List<Menus> menus;

    public BigDecimal address_lat;
    public BigDecimal address_lng;
    public String remark;
    public String store_name;
    public String store_address;
    public String consignee;
    public String consignee_mobile;
    public String deliver_photo;
    public String deliver_uid;
    public String deliver_name;
    public String deliver_mobile;
    public String deliver_mins;
    public int rate;
    public int stars;
    public long evaluate_time;
    public int order_evaluated;
    public int evaluated;
    public String delivery_evaluate;
    public String custom_evaluate;

    /**
     * Joins the fragment of each menu, each ending in a comma. An empty list leaves only the
     * bracket, so it yields [], and two items yield [{...},{...}].
     */
    public String getMenusString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for(Menus menu:menus){
            stringBuilder.append(menu.toJsonObject());
        }
        // drop the trailing comma, keeping the opening bracket
        if (stringBuilder.length() > 1) {
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
    public int display;

    /**
     * Adds each double price_total into a float total, so 12.5 and 8 give 20.5; precision is
     * limited to that of a float.
     */
    public float totalPrice() {
        float result = 0;
        for (Menus menu : menus) {
            result += menu.price_total;
        }
        return result;
    }
}
