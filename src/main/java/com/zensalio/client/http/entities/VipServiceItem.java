/*
 * Public-field record for a VIP service's description, icons, end date, remaining days and
 * percent, and whether it is available and on sale.
 */
package com.zensalio.client.http.entities;

public class VipServiceItem {
    public String description;
    public String icon;
    public String name;
    public String icon_me;
    public String end_date;
    public int remaining_days;
    public float remaining_percent;
    public boolean available;
    public boolean on_sale;
}
