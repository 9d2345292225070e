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

    @Test
    public void buildsOneContainerOfMenuRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        ResStoreMenu res = new ResStoreMenu();
        res.data = new ArrayList<>();
        res.data.add(menu("rice", 0));
        res.data.add(menu("soup", 1));   // the menu after a shown one is skipped
        res.data.add(menu("tea", 9));    // unknown cover type: no row
        res.data.add(menu("noodle", 3));
        list.setAdapter(new RecyclerViewAdapter(activity, res));
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        assertEquals(1, list.getChildCount());
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        assertEquals(3, rows.getChildCount());
        assertEquals(R.id.menu_image1, rows.getChildAt(0).getId());
        assertEquals("rice:0", text(rows.getChildAt(1), R.id.menu_title));
        assertEquals("noodle:3", text(rows.getChildAt(2), R.id.menu_title));
    }
}
