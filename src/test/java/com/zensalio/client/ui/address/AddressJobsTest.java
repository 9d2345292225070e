/*
 * Robolectric tests that drive the address screens against the server behind RetrofitUtils.
 * Addresses are seeded with save and read back with saved, and screens are chained with next,
 * which launches the activity the previous one started for a result, and back, which returns that
 * result. Start.idle and until advance app time so posted work and network replies land before
 * each assert. Each test logs in with its own number, and the add-edit-delete test's empty start
 * relies on that account holding nothing. The device fix in LocationClient is static and outlives
 * a test, so the map test restores the default fix in finally.
 */
package com.zensalio.client.ui.address;

import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.login;
import static com.zensalio.client.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.zensalio.client.Helpers;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.adapter.AddressListAdapter;
import com.zensalio.client.Start;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * Posts one address synchronously through execute() and returns the server's copy. The phone,
     * the empty field, the detail "1号" and both 1 arguments are fixed. addAddress takes longitude
     * before latitude, the reverse of this method's parameter order.
     */
    public static Address save(String token, String name, String business, double lat, double lng) throws Exception {
        return RetrofitUtils.getRetrofit().create(AddressService.class)
                .addAddress(token, 1, 1, name, "13800000000", "", business, "1号", lng, lat).execute().body().getResponseParams();
    }

    /**
     * Reads every address of the account synchronously. The tests that call it hold a single
     * address, so its first entry is the one just created or edited.
     */
    static List<Address> saved(String token) throws Exception {
        return RetrofitUtils.getRetrofit().create(AddressService.class).getAll(token).execute().body().getResponseParams();
    }

    /** Starts, for its result, the activity the given one started last. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type, int requestCode) {
        // Peeking leaves the entry queued. back later consumes it with
        // getNextStartedActivityForResult, and would find nothing if it had been taken here.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertStarted(type, started.intent);
        assertEquals(requestCode, started.requestCode);
        // setup runs the new activity to resumed and visible with the very intent the caller sent,
        // so its extras arrive as in the app.
        ActivityController<T> c = Robolectric.buildActivity(type, started.intent).setup();
        // 300 ms lets the new screen's posted loads and requests finish before the caller looks at
        // its views.
        Start.idle(300);
        return c;
    }

    /** Hands the result of a finished activity back to the one that started it. */
    static void back(Activity from, Activity to) {
        // A result exists only once the child has finished, so this fails early if the tested
        // click did not close it.
        assertTrue(from.isFinishing());
        // receiveResult finds the request code from the original intent, so the parent's
        // onActivityResult gets the code that next asserted, with the child's code and data.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Start.idle(200);
    }

    /** Helpers.until, then 100 ms more of app time. */
    public static void until(BooleanSupplier condition) {
        Helpers.until(condition);
        Start.idle(100);
    }

    /**
     * setText bypasses key events, but the field's text watchers still run, which is what starts
     * the keyword search on the map screen.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idles first so a toast or message posted by the preceding click has appeared before
     * Start.describe renders the activity as text.
     */
    static boolean shows(Activity a, String text) {
        Start.idle(200);
        return Start.describe(a).contains(text);
    }

    @Test
    public void theChosenAddressBecomesTheDeliveryAddress() throws Exception {
        // Two seeded addresses. The first one saved is expected to be the delivery address at
        // start: the main screen shows it and its row is selected.
        String token = login("13900010001");
        save(token, "张三", "王府井", 39.914, 116.416);
        Address office = save(token, "李四", "国贸", 39.908, 116.46);
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Store 1 is the one expected for the first address's location. Waiting for it means the
        // main screen has finished locating its store.
        until(() -> MyApplication.getInstance().getNearestStoreId() == 1);
        assertEquals("王府井1号", text(main.get(), R.id.tv_address));
        assertEquals(1, MyApplication.getInstance().getNearestStoreId());

        // rl_center opens the list with a plain start, so Helpers.next fetches that intent instead
        // of next with a request code.
        main.get().findViewById(R.id.rl_center).performClick();
        Intent started = Helpers.next();
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class, started).setup();
        Start.idle(300);
        ListView rows = (ListView) list.get().findViewById(R.id.list_view);
        // getChildCount counts rows laid out on screen; both rows fit.
        assertEquals(2, rows.getChildCount());
        assertEquals("家", text(rows.getChildAt(1), R.id.tv_type));
        // The list joins business and detail with a space, while the main screen shows them with
        // none.
        assertEquals("国贸 1号", text(rows.getChildAt(1), R.id.tv_address));
        assertEquals("李四 13800000000", text(rows.getChildAt(1), R.id.tv_name_and_phone));
        assertTrue(rows.getChildAt(0).findViewById(R.id.root_view).isSelected());

        // Tapping the second row selects the office address and moves the highlight off the first
        // row.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Start.idle(200);
        assertTrue(rows.getChildAt(1).findViewById(R.id.root_view).isSelected());
        assertFalse(rows.getChildAt(0).findViewById(R.id.root_view).isSelected());
        list.get().findViewById(R.id.tv_back).performClick();
        assertTrue(list.get().isFinishing());
        // The main screen is paused and resumed as on a real return, so its resume reloads the
        // current address and looks up the nearest store again, which becomes 2.
        list.pause().stop().destroy();
        main.pause().resume();
        until(() -> MyApplication.getInstance().getNearestStoreId() == 2);
        assertEquals(office.getId(), AddressManager.getInstance(main.get()).getCurrentAddress().getId());
        assertEquals("国贸1号", text(main.get(), R.id.tv_address));
        assertEquals(2, MyApplication.getInstance().getNearestStoreId());
        main.pause();
    }

    @Test
    public void addEditAndDeleteAnAddressFromTheList() throws Exception {
        String token = login("13900010002");
        // Sets the fix before locating, so the manager holds this address and the new-address form
        // fills its business field from it.
        LocationClient.setDeviceLocation(39.915119, 116.403963, "北京市东城区东长安街", BDLocation.TypeGpsLocation);
        AddressManager manager = AddressManager.getInstance(RuntimeEnvironment.getApplication());
        manager.startLocation();
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class).setup();
        // Identity, not equality: the wait ends once the adapter is bound to the manager's own
        // list, so later rows reflect the manager's loaded state.
        until(() -> manager.getAddresses() == ((AddressListAdapter) ((ListView) list.get().findViewById(R.id.list_view)).getAdapter()).getData());
        ListView rows = (ListView) list.get().findViewById(R.id.list_view);
        assertEquals(0, rows.getCount());

        list.get().findViewById(R.id.tv_create_address).performClick();
        // Request code 1 is for creating an address; editing uses 2.
        AddressDetailActivity add = next(list.get(), AddressDetailActivity.class, 1).get();
        assertEquals("北京市东城区东长安街", text(add, R.id.tv_business));
        assertEquals("13900010002", text(add, R.id.tv_mobile));
        // A new address cannot be deleted, so the delete action is hidden but still takes its
        // space.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.tv_delete).getVisibility());
        RecyclerView types = (RecyclerView) add.findViewById(R.id.recycler_view);
        // The first type is preselected, and it is saved as owner type 0.
        assertTrue(((android.widget.Checkable) types.getChildAt(0)).isChecked());
        type(add, R.id.tv_detail, "3号楼");
        type(add, R.id.tv_name, "王五");
        add.findViewById(R.id.tv_complete).performClick();
        until(add::isFinishing);
        // The result makes the list reload. The new address becomes the selected one and the
        // manager is no longer empty.
        back(add, list.get());
        Address created = saved(token).get(0);
        assertEquals(0, created.getOwner_type());
        assertEquals("王五", created.getConsignee());
        assertEquals(39.915119, created.getLatitude(), 1e-9);
        assertEquals(1, rows.getCount());
        assertEquals(created.getId(), manager.getSelectedAddressId());
        assertFalse(manager.isAddressEmpty());

        // Lets the reloaded row views exist before their edit icon is clicked.
        Start.idle(200);
        rows.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        AddressDetailActivity edit = next(list.get(), AddressDetailActivity.class, 2).get();
        assertEquals("王五", text(edit, R.id.tv_name));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_delete).getVisibility());
        types = (RecyclerView) edit.findViewById(R.id.recycler_view);
        // Picking the second type stores owner type 1, which the list shows as 家.
        types.getChildAt(1).performClick();
        type(edit, R.id.tv_name, "赵六");
        edit.findViewById(R.id.tv_complete).performClick();
        until(edit::isFinishing);
        back(edit, list.get());
        assertEquals("赵六", saved(token).get(0).getConsignee());
        assertEquals(1, saved(token).get(0).getOwner_type());
        assertEquals("家", text(rows.getChildAt(0), R.id.tv_type));
        assertEquals("赵六 13900010002", text(rows.getChildAt(0), R.id.tv_name_and_phone));

        rows.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        AddressDetailActivity delete = next(list.get(), AddressDetailActivity.class, 2).get();
        delete.findViewById(R.id.tv_delete).performClick();
        until(delete::isFinishing);
        // Delete finishes with no result data, yet the list still drops the row and the selection
        // falls back to -1 once no address is left.
        assertNull(shadowOf(delete).getResultIntent());
        back(delete, list.get());
        assertTrue(saved(token).isEmpty());
        assertEquals(0, rows.getCount());
        assertEquals(-1, manager.getSelectedAddressId());
        list.pause().stop().destroy();
    }

    @Test
    public void emptyRequiredFieldsAndServerErrorsAreShown() throws Exception {
        login("13900010003");
        // With no extras the screen adds a new address. Nothing is filled in, so the first check
        // to fail is the delivery address.
        AddressDetailActivity add = Robolectric.buildActivity(AddressDetailActivity.class).setup().get();
        add.findViewById(R.id.tv_complete).performClick();
        assertTrue(shows(add, "配送地址不能为空"));

        Address address = new Address();
        address.setBusiness("王府井");
        address.setConsignee("张三");
        address.setMobile("13800000000");
        // Edit mode with business, name and phone set, so each click below gets one check further:
        // detail, then a blank name, then a 7-digit mobile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressDetailActivity.class)
                .putExtra("extra_is_modify", true).putExtra("extra_address", address);
        AddressDetailActivity edit = Robolectric.buildActivity(AddressDetailActivity.class, intent).setup().get();
        edit.findViewById(R.id.tv_complete).performClick();
        assertTrue(shows(edit, "详细地址不能为空"));
        type(edit, R.id.tv_detail, "1号");
        // A single space still counts as an empty name.
        type(edit, R.id.tv_name, " ");
        edit.findViewById(R.id.tv_complete).performClick();
        assertTrue(shows(edit, "姓名不能为空"));
        type(edit, R.id.tv_name, "张三");
        type(edit, R.id.tv_mobile, "1380000");
        edit.findViewById(R.id.tv_complete).performClick();
        assertTrue(shows(edit, "手机格式不正确"));
        type(edit, R.id.tv_mobile, "13800000000");
        // Every field now passes, and only the stored token is bad. The error therefore comes from
        // the server's reply, and the screen stays open.
        PreferenceUtils.getInstance(edit).putString("KEY_TOKEN", "expired");
        edit.findViewById(R.id.tv_complete).performClick();
        until(() -> Start.describe(edit).contains("登录已失效，请重新登录"));
        assertTrue(shows(edit, "登录已失效，请重新登录"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void theMapPickerHandsBackTheChosenPlace() throws Exception {
        login("13900010004");
        try {
            // A network-type fix here, while the default fix is GPS.
            LocationClient.setDeviceLocation(39.914557, 116.416545, "北京市东城区王府井大街", BDLocation.TypeNetWorkLocation);
            AddressManager.getInstance(RuntimeEnvironment.getApplication()).startLocation();
            // The fix is posted to the main looper, so idling lets the manager receive it before
            // the detail screen opens.
            Start.idle(200);
            AddressDetailActivity detail = Robolectric.buildActivity(AddressDetailActivity.class).setup().get();
            type(detail, R.id.tv_detail, "3号楼");
            detail.findViewById(R.id.tv_business).performClick();
            MapLocationActivity map = next(detail, MapLocationActivity.class, 1).get();
            ListView places = (ListView) map.findViewById(R.id.list_view);
            // The first row is the current position, marked selected, followed by more than three
            // nearby places.
            PoiInfo current = (PoiInfo) places.getItemAtPosition(0);
            assertEquals("当前位置", current.name);
            assertEquals("北京市东城区王府井大街255号", current.address);
            assertEquals(View.VISIBLE, places.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
            assertTrue(places.getCount() > 3);

            // a tap on the map's centre reverse-geocodes the located point
            MapView mapView = (MapView) map.findViewById(R.id.bmapView);
            // A tap-up at the map's centre leads to a reverse lookup of the located point, which
            // replaces the first row's position.
            mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
            Start.idle(200);
            current = (PoiInfo) places.getItemAtPosition(0);
            assertEquals(39.914557, current.location.latitude, 1e-6);
            assertEquals(116.416545, current.location.longitude, 1e-6);

            type(map, R.id.et_keyword, "百货");
            Start.idle(200);
            // A keyword hides the map and shows two entries, the second being a matching place.
            assertEquals(View.GONE, mapView.getVisibility());
            assertEquals(2, places.getCount());
            assertEquals("王府井百货大楼", ((PoiInfo) places.getItemAtPosition(1)).name);
            places.performItemClick(places.getChildAt(1), 1, 1);
            assertEquals(1, places.getCheckedItemPosition());
            // Returning the pick sets the business field and clears the detail typed before the
            // map opened, so a new place needs a new detail.
            back(map, detail);
            assertEquals("北京市东城区王府井大街255号", text(detail, R.id.tv_business));
            assertEquals("", text(detail, R.id.tv_detail));
        } finally {
            LocationClient.setDeviceLocation(39.915119, 116.403963, "北京市东城区东长安街", BDLocation.TypeGpsLocation);
        }
    }

    @Test
    public void anEditResultAfterRecreationReachesTheEditedRowAndBackKeyAnswersOk() throws Exception {
        String token = login("13900010005");
        Address home = save(token, "张三", "王府井", 39.914, 116.416);
        save(token, "李四", "国贸", 39.908, 116.46);
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class).setup();
        until(() -> ((ListView) list.get().findViewById(R.id.list_view)).getChildCount() == 2);
        ((ListView) list.get().findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.iv_edit).performClick();
        // The list is rebuilt between the edit click and the result. The result with request code
        // 2, RESULT_OK and null data must still remove the edited second row from the new
        // instance, leaving only the first address.
        list.recreate();
        list.get().onActivityResult(2, Activity.RESULT_OK, null);
        ListView rows = (ListView) list.get().findViewById(R.id.list_view);
        assertEquals(1, rows.getCount());
        assertEquals(home.getId(), ((Address) rows.getItemAtPosition(0)).getId());

        // Leaving with the back key finishes the list and answers RESULT_OK.
        list.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
    }

    @Test
    public void aKeywordSearchBeforeAnyPositionListsOnlyPlaces() {
        // No login and no location started, so there is no current position to list first.
        MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class).setup().get();
        ListView places = (ListView) map.findViewById(R.id.list_view);
        type(map, R.id.et_keyword, "天安门");
        Start.idle(200);
        assertTrue(places.getCount() > 0);
        // Every entry is a real place, with no empty current-position entry, and a keyword with no
        // match empties the list.
        for (int i = 0; i < places.getCount(); i++) assertNotNull(places.getItemAtPosition(i));
        type(map, R.id.et_keyword, "咖啡");
        Start.idle(200);
        assertEquals(0, places.getCount());
    }
}
