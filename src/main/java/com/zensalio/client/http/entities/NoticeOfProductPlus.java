/*
 * New-product notice at priority 2 that carries the product; the no-arg constructor leaves the
 * product null.
 */
package com.zensalio.client.http.entities;

import com.zensalio.client.http.BaseNotice;

public class NoticeOfProductPlus extends BaseNotice {
    Product newProduct;

    public NoticeOfProductPlus() {
        super();
        priority = 2;
    }

    public NoticeOfProductPlus(Product newProduct) {
        super();
        priority = 2;
        this.newProduct = newProduct;
    }

    public Product getNewProduct() {
        return newProduct;
    }
}
