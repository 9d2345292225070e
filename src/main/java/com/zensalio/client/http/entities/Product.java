/*
 * Serializable product with an id, a name, a price, a cover and button text; EMPTY is a shared
 * blank instance.
 */
package com.zensalio.client.http.entities;

import java.io.Serializable;

public class Product implements Serializable {
    public static Product EMPTY = new Product();

    public int product_id;
    public String product_name;
    public float price;
    public String cover;
    public String btn_text;
}
