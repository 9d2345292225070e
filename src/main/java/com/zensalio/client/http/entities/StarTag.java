/*
 * Holds a tag with a label and a level, plus a lazily created map from int keys to strings.
 * getLabels splits a label that packs several labels joined by '&'.
 */
package com.zensalio.client.http.entities;

import android.text.TextUtils;
import android.util.SparseArray;

public class StarTag {
    /**
     * Stays null until getSet first runs, so clear on a fresh tag does nothing.
     */
    private SparseArray<String> set;
    public String label;
    public int level;

    public void clear(){
        if(set!=null)set.clear();
    }

    /**
     * Returns null for a null or empty label. "a&b" gives ["a","b"], and a label without '&' gives
     * a one-element array. String.split drops trailing empty pieces, so "a&" gives ["a"].
     */
    public String[] getLabels() {
        if(TextUtils.isEmpty(label))return null;
        return label.contains("&")?label.split("&"):new String[]{label};
    }

    public SparseArray<String> getSet() {
        if(set==null){
            set=new SparseArray<>();
        }
        return set;
    }
}
