/*
 * Exercises MyApplication's cart and sale rules directly, without any screen. menu and store build
 * plain entities, and the tests add, remove and price cart items, then ask whether a dish may be
 * bought now. The cart and the nearest store both live on the one MyApplication instance, so the
 * steps inside each test build on one another in order.
 */
package com.zensalio.client;

import static org.junit.Assert.*;

import com.zensalio.client.http.entities.NearestStore;
import com.zensalio.client.http.entities.StoreMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationCartTest {
    final MyApplication app = MyApplication.getInstance();

    static StoreMenu menu(int id, float price, int status, String begin, String end) {
        StoreMenu m = new StoreMenu();
        m.id = id;
        m.price = price;
        m.status = status;
        m.begin_time = begin;
        m.end_time = end;
        return m;
    }

    static NearestStore store(int status, String begin, String end, int inArea, int ascription) {
        NearestStore s = new NearestStore();
        s.status = status;
        s.begin_time = begin;
        s.end_time = end;
        s.in_area = inArea;
        s.ascription = ascription;
        return s;
    }

    @Test
    public void cartMergesByIdRemovesAtZeroSumsAndWritesJson() {
        // rice and sameRice share id 1 but are separate objects, which shows the cart merges
        // entries by id and not by identity.
        StoreMenu rice = menu(1, 10, 1, "00:00", "23:59"), sameRice = menu(1, 10, 1, "00:00", "23:59"), tea = menu(2, 2.5f, 1, "00:00", "23:59");
        StoreMenu combo = menu(3, 20, 1, "00:00", "23:59");
        combo.drinks = new ArrayList<>();
        StoreMenu.Drinks cola = new StoreMenu.Drinks();
        cola.id = 302;
        cola.difference = 2;
        combo.drinks.add(cola);
        StoreMenu.WithGift withCola = new StoreMenu.WithGift(cola, null, combo);
        combo.withGifts.add(withCola);
        // addMenu takes the count from the item's deal_num; after sameRice is added with 3, rice's
        // own deal_num reads 3, so the merge replaces the stored count instead of adding 1 + 3.
        rice.deal_num = 1;
        app.addMenu(rice);
        tea.deal_num = 2;
        app.addMenu(tea, true);
        sameRice.deal_num = 3;
        app.addMenu(sameRice);
        // For a combo the count sits on the WithGift entry; the 44 below is 2 × (20 + 2 for the
        // cola's difference), next to 3 × 10 for rice and 2 × 2.5 for tea.
        withCola.deal_num = 2;
        app.addMenu(combo, true);
        assertEquals(3, app.cartMenus.size());
        assertEquals(3, rice.deal_num);
        assertEquals(7, app.getTotalDealCount());
        assertEquals(30 + 5 + 44, app.getTotalPrice(), 0.001);
        // Only the entry with a gift gets side_dish and drink; the gift was built with a null side
        // dish, which comes out as an empty string.
        assertEquals("[{\"menu_id\":1,\"amount\":3},{\"menu_id\":2,\"amount\":2},{\"menu_id\":3,\"amount\":2,\"side_dish\":\"\",\"drink\":302}]", app.toJson());
        // removeMenu with a count still above zero keeps the entry; only deal_num 0 removes it,
        // taking the cart from 3 entries to 2.
        tea.deal_num = 1;
        app.removeMenu(tea);
        assertEquals(3, app.cartMenus.size());
        tea.deal_num = 0;
        app.removeMenu(tea, true);
        assertEquals(2, app.cartMenus.size());
        app.clearCart();
        assertEquals("[]", app.toJson());
        // clearCart also zeroes the counts held on the items themselves, for a plain dish and for
        // a combo's gift entry alike.
        assertEquals(0, rice.deal_num + withCola.deal_num);
    }

    @Test
    public void buyableOnlyWhenStoreAndDishCanSell() {
        // Picks hours that leave out the current time: before noon the window is 12:00 to 23:59,
        // otherwise 00:00 to 11:59.
        String closedFrom = new SimpleDateFormat("HH:mm").format(new Date()).compareTo("12:00") < 0 ? "12:00" : "00:00";
        String closedTo = closedFrom.equals("12:00") ? "23:59" : "11:59";
        StoreMenu open = menu(1, 10, 1, "00:00", "23:59");
        // With no nearest store set, nothing can be bought, yet getMenuError gives an empty
        // message and isInArea is false.
        assertFalse(app.canBuyMenu(open));
        assertEquals("", app.getMenuError(open));
        assertFalse(app.isInArea());
        app.setNearestStore(store(1, "00:00", "23:59", 1, 0));
        assertTrue(app.canBuyMenu(open));
        // in_area 1 with ascription 0 counts as inside an area but not the store's own; ascription
        // 1 further down makes isInOwnArea true.
        assertTrue(app.isInArea() && !app.isInOwnArea());
        assertEquals("菜品售罄！已被吃货抢光！", app.getMenuError(menu(2, 1, 2, "00:00", "23:59")));
        assertEquals("别急！" + closedFrom + "~" + closedTo + "开抢！", app.getMenuError(menu(3, 1, 1, closedFrom, closedTo)));
        assertFalse(app.canBuyMenu(menu(3, 1, 1, closedFrom, closedTo)));
        // A store status of 2 blocks even a dish sold all day, and it has its own message.
        app.setNearestStore(store(2, "00:00", "23:59", 1, 1));
        assertTrue(app.isInOwnArea());
        assertFalse(app.canBuyMenu(open));
        assertEquals("临时休息，下次再来过招", app.getMenuError(open));
        // Store hours that leave out the current time block every dish; the message quotes the
        // store's hours.
        app.setNearestStore(store(1, closedFrom, closedTo, 1, 1));
        assertEquals("店铺打烊，" + closedFrom + "~" + closedTo + "再约！", app.getMenuError(open));
    }

    @Test
    public void hoursThatEndBeforeTheyBeginRunAcrossMidnight() {
        LocalTime now = LocalTime.now();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        // 12:00 to 11:59 ends before it begins, so it runs across midnight and covers every minute
        // except the one between 11:59 and 12:00.
        app.setNearestStore(store(1, "12:00", "11:59", 1, 1));
        assertTrue(app.canBuyMenu(menu(1, 10, 1, "12:00", "11:59")));
        // now + 2 min to now − 2 min also wraps midnight, but it leaves out the four minutes
        // around now, so the dish is closed.
        assertFalse(app.canBuyMenu(menu(2, 10, 1, now.plusMinutes(2).format(hm), now.minusMinutes(2).format(hm))));
    }
}
