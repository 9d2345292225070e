/*
 * Lets the host receive menu pages by category id and learn when the tabs are laid out.
 */
package com.zensalio.client.ui.menu;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

public interface MenuCallback {
    void setFragments(SparseArray<Fragment> fragments);

    void onTabsLaidOut();

}
