/*
 * Checks that MenuAdapter clears images when a view holder is bound again to a row without covers.
 * A row holds a main and a sub StoreMenu, each with a cover URL. One holder is bound first to a
 * row with both covers, then to a row with an empty and a null cover.
 */
package com.zensalio.client.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.zensalio.client.R;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.entities.StoreMenuRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {
    static StoreMenuRow row(String cover, String subCover) {
        StoreMenuRow row = new StoreMenuRow();
        row.setMenu(new StoreMenu());
        row.getMenu().cover = cover;
        row.setSubMenu(new StoreMenu());
        row.getSubMenu().cover = subCover;
        return row;
    }

    /** A drawee's controller names its image request; one without a picture has none. */
    static boolean requestsImage(RecyclerView.ViewHolder holder, int id) {
        // Reads the Fresco controller's toString and looks for "request=", so the check relies on
        // that text form and not on a public getter.
        return String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) holder.itemView.findViewById(id)).getController()).contains("request=");
    }

    @Test
    public void aRecycledRowWithoutCoversShowsNoOldPicture() {
        List<StoreMenuRow> rows = new ArrayList<>();
        rows.add(row("http://localhost:8765/img/rice.png", "http://localhost:8765/img/soup.png"));
        rows.add(row("", null));
        MenuAdapter adapter = new MenuAdapter(RuntimeEnvironment.getApplication(), rows);
        // 3 is passed as the view type; the test relies on it giving a holder with both menu_image
        // and menu_image1.
        MenuAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 3);
        adapter.bindViewHolder(holder, 0);
        assertTrue(requestsImage(holder, R.id.menu_image) && requestsImage(holder, R.id.menu_image1));
        // Binding the same holder again works like recycling: an empty cover and a null cover must
        // each leave no image request behind.
        adapter.bindViewHolder(holder, 1);
        assertFalse(requestsImage(holder, R.id.menu_image));
        assertFalse(requestsImage(holder, R.id.menu_image1));
    }
}
