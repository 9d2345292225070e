/*
 * Plain data holder for one brand's id, name, cover, description and type.
 */
package com.zensalio.client.http.entities;

public class BrandRestaurant {
    public int brand_id;
    public String brand_name;
    public String cover;
    public String desc;
    public int type;
}
