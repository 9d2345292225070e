/*
 * Rating draft for one order. The constructor fixes the order code, courier and menus, and the
 * three text fields start as empty strings. setmTags supplies the star tags that getTag later
 * searches.
 */
package com.zensalio.client.http.entities;

import java.util.List;

public class Evaluation {
    public String delivery_evaluate = "";
    public String menu_evaluate = "";
    public String custom_evaluate = "";
    public String order_code;
    public String courier_name;
    public String courier_avatar;
    public int stars;
    public List<Menus> menus;
    List<StarTag> mTags;

    public Evaluation(String order_code, String courier_avatar, String courier_name, List<Menus> menus) {
        this.order_code = order_code;
        this.courier_avatar = courier_avatar;
        this.courier_name = courier_name;
        this.menus = menus;
    }

    /**
     * Scans the list in order and returns the first tag whose level equals stars. It returns null
     * when no tags were set or none match; with tags at levels 1 to 5, stars 4 returns the level-4
     * tag.
     */
    public StarTag getTag(int stars) {
        if (mTags != null) {
            for (StarTag tag : mTags) {
                if (tag.level == stars) return tag;
            }
        }
        return null;
    }

    public void setmTags(List<StarTag> mTags) {
        this.mTags = mTags;
    }
}
