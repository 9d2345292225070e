/*
 * Data holder for one menu category's id, name and hot icon.
 */
package com.zensalio.client.http.entities;

public class Category {
    public int category_id;
    public String category_name;
    public String hot_icon;
}
