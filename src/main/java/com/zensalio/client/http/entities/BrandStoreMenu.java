/*
 * Data holder that pairs a brand's menu list with an area flag and a logo.
 */
package com.zensalio.client.http.entities;

import java.util.List;

public class BrandStoreMenu {
    public List<StoreMenu> menus;//菜品
    public int in_area;        //位于指定地区内
    public String brand_cover; //品牌 LOGO
}
