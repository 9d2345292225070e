/*
 * Describes a VIP service by icon and name together with its purchasable plans. The fields are
 * private and reached through getters and setters.
 */
package com.zensalio.client.http.entities;

import java.util.List;

public class VipServiceDetail {

    private String icon;
    private String name;
    /**
     * Stays null until setPlans runs. getPlans returns this same list object, so changes to it are
     * seen here.
     */
    private List<VipServicePlans> plans;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public List<VipServicePlans> getPlans() {
        return plans;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlans(List<VipServicePlans> plans) {
        this.plans = plans;
    }

    /**
     * A single purchase option: its length in days, a plan id, and a current price shown next to
     * an original price.
     */
    public static class VipServicePlans {

        private int days;
        private float original_price;
        private int plan_id;
        private float price;

        public int getDays() {
            return days;
        }

        public float getOriginal_price() {
            return original_price;
        }

        public int getPlan_id() {
            return plan_id;
        }

        public float getPrice() {
            return price;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setOriginal_price(float original_price) {
            this.original_price = original_price;
        }

        public void setPlan_id(int plan_id) {
            this.plan_id = plan_id;
        }

        public void setPrice(float price) {
            this.price = price;
        }
    }
}
