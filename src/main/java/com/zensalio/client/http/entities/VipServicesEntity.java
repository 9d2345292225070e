/*
 * Wraps a single VipServices record under the field vip_id. Callers read it through getVip_id and
 * then the nested getters. The nested class has the same fields as VipServiceItem, kept private
 * behind getters and setters. Boolean fields use is-prefixed getters, such as isAvailable and
 * isOn_sale.
 */
package com.zensalio.client.http.entities;

public class VipServicesEntity {

    /**
     * Holds a whole VipServices object rather than a numeric id. It is null until setVip_id is
     * called.
     */
    private VipServices vip_id;

    public VipServices getVip_id() {
        return vip_id;
    }

    public void setVip_id(VipServices vip_id) {
        this.vip_id = vip_id;
    }

    /**
     * Defaults apply until the setters run: false for the booleans, 0 for the numbers, null for
     * the strings.
     */
    public static class VipServices {

        private boolean available;
        private String description;
        private String end_date;
        private String icon;
        private String icon_me;
        private String name;
        private boolean on_sale;
        private int remaining_days;
        private float remaining_percent;

        public String getDescription() {
            return description;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getIcon() {
            return icon;
        }

        public String getIcon_me() {
            return icon_me;
        }

        public String getName() {
            return name;
        }

        public int getRemaining_days() {
            return remaining_days;
        }

        public float getRemaining_percent() {
            return remaining_percent;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isOn_sale() {
            return on_sale;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIcon_me(String icon_me) {
            this.icon_me = icon_me;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOn_sale(boolean on_sale) {
            this.on_sale = on_sale;
        }

        public void setRemaining_days(int remaining_days) {
            this.remaining_days = remaining_days;
        }

        public void setRemaining_percent(float remaining_percent) {
            this.remaining_percent = remaining_percent;
        }
    }

}
