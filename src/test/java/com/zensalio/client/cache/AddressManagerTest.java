/*
 * Drives the AddressManager singleton against StubServer and LocationClient, recording every
 * callback in heard in the order it arrives. The first test loads saved addresses, keeps the
 * chosen one across reloads and shows that a refused token leaves the cached list in place. The
 * second shows a location fix filling the current address when none is saved, a failed fix keeping
 * the old one, and removed listeners hearing nothing. Each test logs in its own phone, so server
 * data doesn't mix.
 */
package com.zensalio.client.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.Helpers;
import com.zensalio.client.Start;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.ui.address.AddressJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest {
    /**
     * Positions, lists and prefixed error strings all go into one list, so a test can check both
     * how many callbacks came and which ones.
     */
    final List<Object> heard = new ArrayList<>();
    final AddressListener listener = new AddressListener() {
        public void onLocationChanged(LatLng position) {
            heard.add(position);
        }

        public void onAddressError(String message) {
            heard.add("address: " + message);
        }

        public void onLocationError(String message) {
            heard.add("location: " + message);
        }

        public void onAddressesLoaded(List<Address> addresses) {
            heard.add(addresses);
        }
    };

    @Test
    public void addressesLoadFromTheServerAndTheFirstIsSelected() throws Exception {
        String token = Helpers.login("13900010101");
        Address home = AddressJobsTest.save(token, "张三", "王府井", 39.914, 116.416);
        Address office = AddressJobsTest.save(token, "李四", "国贸", 39.908, 116.46);
        AddressManager manager = AddressManager.getInstance(RuntimeEnvironment.getApplication());
        manager.add(listener);
        manager.requestAddresses();
        // The result of until is ignored; the assertEquals below reports the count if the load did
        // not arrive in time.
        AddressJobsTest.until(() -> heard.size() == 1);
        assertEquals(1, heard.size());
        assertEquals(2, manager.getAddresses().size());
        // With no choice made, the first address saved is the selected one.
        assertEquals(home.getId(), manager.getSelectedAddressId());
        assertEquals("王府井", manager.getCurrentAddress().getBusiness());

        // The choice survives a reload: after the second request, office is still current.
        manager.setSelectedAddress(manager.getAddresses().get(1));
        manager.requestAddresses();
        AddressJobsTest.until(() -> heard.size() == 2);
        assertEquals(office.getId(), manager.getCurrentAddress().getId());

        // The server refuses an unknown token; the manager reports an address error and keeps the
        // two addresses it already had.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).putString("KEY_TOKEN", "expired");
        manager.requestAddresses();
        AddressJobsTest.until(() -> heard.size() == 3);
        assertEquals("address: 登录已失效，请重新登录", heard.get(2));
        assertEquals(2, manager.getAddresses().size());
        manager.remove(listener);
    }

    @Test
    public void aLocationFixBecomesTheCurrentAddressWhenNoneIsSaved() throws Exception {
        Helpers.login("13900010102");
        AddressManager manager = AddressManager.getInstance(RuntimeEnvironment.getApplication());
        manager.add(listener);
        try {
            LocationClient.setDeviceLocation(39.9087, 116.46, "北京市朝阳区建国门外大街", BDLocation.TypeNetWorkLocation);
            // Right after the location is set, the current address is still empty; the fix and the
            // empty address list arrive later, in either order.
            assertTrue(manager.getCurrentAddress().isNull());
            AddressJobsTest.until(() -> heard.size() == 2);
            assertTrue(heard.contains(new ArrayList<Address>()));
            // Takes the fix from index 0 or 1, because the list callback and the position callback
            // may come in either order.
            LatLng fix = (LatLng) heard.get(heard.get(0) instanceof LatLng ? 0 : 1);
            assertEquals(39.9087, fix.latitude, 1e-9);
            Address current = manager.getCurrentAddress();
            assertFalse(current.isNull());
            assertEquals(116.46, current.getLongitude(), 1e-9);
            assertEquals("北京市朝阳区建国门外大街", current.getDetail());
            // A fix fills the current address but not the saved list, so isAddressEmpty stays
            // true.
            assertTrue(manager.isAddressEmpty());

            // A server-error type makes the next fix fail: the listener hears one location error,
            // and the current address keeps its earlier latitude.
            LocationClient.setDeviceLocation(0, 0, null, BDLocation.TypeServerError);
            manager.startLocation();
            Start.idle(200);
            assertEquals("location: 定位失败", heard.get(2));
            assertEquals(39.9087, manager.getCurrentAddress().getLatitude(), 1e-9);

            // After remove, a failing fix adds nothing, so heard stays at 3.
            manager.remove(listener);
            manager.startLocation();
            Start.idle(200);
            assertEquals(3, heard.size());
        } finally {
            manager.remove(listener);
            // The device location is set on LocationClient itself and outlives the test, so it is
            // put back here even when an assertion fails.
            LocationClient.setDeviceLocation(39.915119, 116.403963, "北京市东城区东长安街", BDLocation.TypeGpsLocation);
        }
    }
}
