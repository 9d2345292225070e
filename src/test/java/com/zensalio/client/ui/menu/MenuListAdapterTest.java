/*
 * Checks that MenuListAdapter's view types stay within its type count and are shared by rows of
 * the same kind, which ListView recycling requires.
 */
package com.zensalio.client.ui.menu;

import static org.junit.Assert.*;

import com.zensalio.client.http.entities.StoreMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MenuListAdapterTest {
    /** A ListView recycles a row only into rows of the same view type: one type per layout, below the type count. */
    @Test
    public void rowsOfEachCoverTypeKeepTheirOwnLayout() {
        List<StoreMenu> menus = new ArrayList<>();
        // Five menus with cover types 1, 3, 2, 3, 0. Only four of them become rows.
        for (int type : new int[]{1, 3, 2, 3, 0}) {
            StoreMenu m = new StoreMenu();
            m.cover_type = type;
            menus.add(m);
        }
        // A null context is enough because only counts and types are asked for and no view is
        // built.
        MenuListAdapter adapter = new MenuListAdapter(null, menus);
        assertEquals(4, adapter.getCount());
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            assertTrue(type >= 0 && type < adapter.getViewTypeCount());
            types.add(type);
        }
        // Four rows use three distinct types, and the rows at positions 2 and 3 share one.
        assertEquals(3, types.size());
        assertEquals(adapter.getItemViewType(2), adapter.getItemViewType(3));
    }
}
