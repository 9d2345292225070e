/*
 * Pairs a menu with an optional sub-menu as one row, using plain getters and setters that do no
 * checks or copying.
 */
package com.zensalio.client.http.entities;

/**
 * Store的实体类
 */
public class StoreMenuRow {
    /**
     * Either may be null. The accessors return exactly what was set or parsed.
     */
    StoreMenu menu;
    StoreMenu subMenu;

    public StoreMenu getMenu() {
        return menu;
    }

    public StoreMenu getSubMenu() {
        return subMenu;
    }

    public void setMenu(StoreMenu menu) {
        this.menu = menu;
    }

    public void setSubMenu(StoreMenu subMenu) {
        this.subMenu = subMenu;
    }


}
