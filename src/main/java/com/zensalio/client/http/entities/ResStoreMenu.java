/*
 * Response wrapper with a result code and a list of store menus.
 */
package com.zensalio.client.http.entities;

import java.util.ArrayList;

public class ResStoreMenu {

    public int code;
    public ArrayList<StoreMenu> data;
}
