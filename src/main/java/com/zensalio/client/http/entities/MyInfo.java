/*
 * Profile data with placeholder avatar and phone defaults, an empty VIP services map and a shared
 * EMPTY instance.
 */
package com.zensalio.client.http.entities;

import java.util.HashMap;
import java.util.Map;

public class MyInfo {
    public static MyInfo EMPTY = new MyInfo();

    public String account;
    public String avatar = "avatar_url_key";
    public String coupon_code;
    public String service_phone = "400-000-0000";
    public int evaluate;
    public int points;
    public Map<String, VipServiceItem> vip_services = new HashMap<>();

    /**
     * True only when evaluate is exactly 0.
     */
    public boolean hasUncommentedOrder() {
        return evaluate==0;
    }
}
