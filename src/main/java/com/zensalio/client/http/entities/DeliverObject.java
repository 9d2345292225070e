/*
 * Delivery quote with an arrival tip, an expected wait, an order number and one fee entry per
 * delivery method.
 */
package com.zensalio.client.http.entities;

import java.util.List;

public class DeliverObject {

    public String order_tip;       //到达预估时间提醒
    public String base_time;       //预期等候时间
    public String order_number;
    public List<Deliver> deliver_fee_info;

    /**
     * One delivery option: its id and name, with the fee, offer, rate and product money all held
     * as ints.
     */
    public static class Deliver {
        public int deliver_id;
        public String name;
        public int base_fee;
        public int fee_offer;
        public int rate;
        public int actual_product_money;
    }
}
