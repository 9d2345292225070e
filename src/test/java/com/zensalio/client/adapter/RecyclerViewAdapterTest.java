/*
 * Lays out a RecyclerView with RecyclerViewAdapter over a ResStoreMenu and inspects the views it
 * builds. The adapter turns the whole menu list into one child, a container whose rows depend on
 * each dish's cover_type. The test checks the row order, which dish fills which slot, and that an
 * empty list builds nothing.
 */
package com.zensalio.client.adapter;

import static com.zensalio.client.Helpers.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zensalio.client.R;
import com.zensalio.client.http.entities.ResStoreMenu;
import com.zensalio.client.http.entities.StoreMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {
    static StoreMenu menu(String name, int coverType) {
        StoreMenu m = new StoreMenu();
        m.name = name;
        m.cover_type = coverType;
        m.cover = "http://localhost:8765/img/" + name + ".png";
        return m;
    }

    static RecyclerView list(Activity activity, ResStoreMenu res) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(new RecyclerViewAdapter(activity, res));
        // Measured and laid out by hand because nothing is drawn in the test; without this the
        // RecyclerView has no attached children to count.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void buildsOneContainerOfMenuRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResStoreMenu res = new ResStoreMenu();
        res.data = new ArrayList<>();
        res.data.add(menu("rice", 0));
        res.data.add(menu("soup", 1));
        res.data.add(menu("tea", 9));    // unknown cover type: no row
        res.data.add(menu("noodle", 3));
        res.data.add(menu("bun", 0));    // shown in the right-hand slot of the row before
        RecyclerView list = list(activity, res);

        // The five dishes become one adapter item; inside it the first child is the menu_image1
        // view, then one row per shown dish, with bun sharing noodle's row, which makes 4
        // children.
        assertEquals(1, list.getChildCount());
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        assertEquals(4, rows.getChildCount());
        assertEquals(R.id.menu_image1, rows.getChildAt(0).getId());
        // Titles read "name:cover_type", so each assertion also shows the type the row was built
        // for.
        assertEquals("rice:0", text(rows.getChildAt(1), R.id.menu_title));
        assertEquals("soup:1", text(rows.getChildAt(2), R.id.menu_title));
        assertEquals("noodle:3", text(rows.getChildAt(3), R.id.menu_title));
        assertEquals("bun:0", text(rows.getChildAt(3), R.id.menu_title1));

        // list() builds a new RecyclerView and adapter, so clearing data here tests the empty case
        // from scratch, not a change notified to the old adapter.
        res.data.clear();
        assertEquals(0, list(activity, res).getChildCount());
    }
}
