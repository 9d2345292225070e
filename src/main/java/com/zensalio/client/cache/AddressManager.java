/*
 * Singleton that holds the user's saved addresses, the last Baidu location fix and the selected
 * address, and broadcasts results to weakly referenced AddressListeners kept by WeakReferenceList.
 * requestAddresses loads the address list over Retrofit with the session token and picks a default
 * selection. startLocation runs a location request whose callback stops the client and stores the
 * fix. getCurrentAddress combines these: the selected address first, then an address built from
 * the last fix, and otherwise it starts both requests and returns an empty Address.
 */
package com.zensalio.client.cache;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.galdarel.zkyutils.reference.WeakReferenceList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 地址管理器
 */

public class AddressManager extends WeakReferenceList<AddressListener> {

    /**
     * Created lazily by startLocation and reused afterwards; creation, start and stop all happen
     * while holding lock.
     */
    private LocationClient locationClient = null;
    private LocationClientOption locationOption;
    private static AddressManager instance;
    /**
     * Guards locationClient, which both startLocation and the location callback's stopLocation
     * touch.
     */
    private Object lock = new Object();
    /**
     * Always the application context, which getInstance passes in.
     */
    private final Context context;

    /**
     * Replaced as a whole by each successful load and can become null if the response carries no
     * list; isAddressEmpty treats null as empty.
     */
    List<Address> addresses;
    BDLocation lastLocation;
    /**
     * Chosen by the user or defaulted by requestAddresses; getCurrentAddress prefers it over the
     * location fix.
     */
    Address selectedAddress;

    private AddressManager(Context context) {
        this.context = context;
        addresses = new ArrayList<>();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static AddressManager getInstance(Context context) {
        if (instance == null) {
            instance = new AddressManager(context.getApplicationContext());
        }
        return instance;
    }

    private void notifyLocation(LatLng location) {
        // Listeners that have been garbage-collected are skipped; the other notify methods below
        // work the same way.
        for (WeakReference<AddressListener> ref : references) {
            if (ref.get() != null) {
                ref.get().onLocationChanged(location);
            }
        }
    }

    private void notifyAddressError(String err) {
        for (WeakReference<AddressListener> ref : references) {
            if (ref.get() != null) {
                ref.get().onAddressError(err);
            }
        }
    }

    private void notifyAddressesLoaded(List<Address> addresses) {
        for (WeakReference<AddressListener> ref : references) {
            if (ref.get() != null) {
                ref.get().onAddressesLoaded(addresses);
            }
        }
    }

    private void notifyLocationError(String err) {
        for (WeakReference<AddressListener> ref : references) {
            if (ref.get() != null) {
                ref.get().onLocationError(err);
            }
        }
    }

    final void stopLocation() {
        // Stops the client only when it exists and is running, so calling it repeatedly or before
        // startLocation does nothing.
        synchronized (lock) {
            if (null != locationClient && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }

    /**
     * Built once and shared by the single client: high accuracy, bd09ll coordinates and address
     * text enabled, so getAddrStr can fill getCurrentAddress's detail.
     */
    private LocationClientOption getLocationOption() {
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationOption.setCoorType("bd09ll");
            locationOption.setScanSpan(0);
            locationOption.setIsNeedAddress(true);
            locationOption.setIsNeedLocationDescribe(false);
            locationOption.setNeedDeviceDirect(false);
            locationOption.setLocationNotify(false);
            locationOption.setIgnoreKillProcess(true);
            locationOption.setIsNeedLocationDescribe(false);
            locationOption.setIsNeedLocationPoiList(false);
            locationOption.SetIgnoreCacheException(false);
        }
        return locationOption;
    }

    /**
     * Clears the list in place and drops the fix and selection; the client and listeners stay. The
     * next getCurrentAddress therefore starts a fresh load and location request.
     */
    public void reset() {
        if (addresses != null) {
            addresses.clear();
        }

        lastLocation = null;
        selectedAddress = null;
    }

    /*
     * When a new address selected, save it
     */
    public void setSelectedAddress(Address selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    /*
     * Get all available addresses
     */
    public List<Address> getAddresses() {
        // Returns the live list, not a copy; a later load replaces the field, so a list obtained
        // earlier is not updated.
        return addresses;
    }

    public boolean isAddressEmpty() {
        return addresses == null ? true : addresses.isEmpty();
    }

    public long getSelectedAddressId() {
        // -1 means no address is selected.
        return selectedAddress == null ? -1 : selectedAddress.getId();
    }

    /**
     * Results of the requests started here arrive only through the listeners; this call returns an
     * empty Address meanwhile.
     */
    public Address getCurrentAddress() {
        Address current;
        if (selectedAddress != null) {
            current = selectedAddress;
        } else {
            if (lastLocation != null) {
                // A new Address is built from the fix on every call, with an empty business and
                // the fix's address string as detail.
                current = new Address();
                current.setLatitude(lastLocation.getLatitude());
                current.setLongitude(lastLocation.getLongitude());
                current.setBusiness("");
                current.setDetail(lastLocation.getAddrStr());
            } else {
                requestAddresses();
                startLocation();

                current = new Address();
            }
        }
        return current;
    }


    public BDLocation getLastLocation() {
        return lastLocation;
    }

    public void requestAddresses() {
        // Failures reach notifyAddressError in three ways: an HTTP error with its status message,
        // a server-reported error from the body, or a transport failure turned into text by
        // ErrorMessages.
        AddressService ads = RetrofitUtils.getRetrofit().create(AddressService.class);
        String session = UserSession.getToken(context);
        ads.getAll(session).enqueue(new Callback<BaseResponse<List<Address>>>() {
            @Override
            public void onResponse(Response<BaseResponse<List<Address>>> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    notifyAddressError(response.message());
                } else {
                    if (!response.body().isSuccess()) {
                        notifyAddressError(response.body().getError());
                    } else {
                        List<Address> addresses = response.body().getResponseParams();
                        AddressManager.this.addresses = addresses;

                        // A default is picked only when nothing is selected yet: the first address
                        // flagged as last address, otherwise the first in the list. For example,
                        // if the third of three addresses has the flag, it becomes selected.
                        if ((selectedAddress == null) &&
                                (addresses != null) && !addresses.isEmpty()) {
                            for (Address address : addresses) {
                                boolean lastAddress = address.isLast_address();
                                if (lastAddress) {
                                    selectedAddress = address;
                                    break;
                                }
                            }

                            if (selectedAddress == null) {
                                selectedAddress = addresses.get(0);
                            }
                        }

                        // Listeners are notified even when the list is null or empty.
                        notifyAddressesLoaded(addresses);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                notifyAddressError(ErrorMessages.getErrorMessage(t));
            }
        });
    }

    /**
     * The client is created once with the shared option and started only when it is not already
     * running. The location listener is registered once, with the client.
     */
    public void startLocation() {
        synchronized (lock) {
            boolean newClient = locationClient == null;
            if (newClient) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getLocationOption());
            }
            if (newClient) locationClient.registerLocationListener(new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // The client is stopped first, so each startLocation call yields one fix; a
                    // later call starts it again.
                    stopLocation();
                    // A null result or a server error counts as a failure.
                    if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                        notifyLocationError("定位失败");
                    } else {
                        // GPS, network and offline fixes are handled identically: stored as
                        // lastLocation and broadcast as a LatLng; any other type is reported as a
                        // failure.
                        if (location.getLocType() == BDLocation.TypeGpsLocation) {
                            lastLocation = location;
                            notifyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                            lastLocation = location;
                            notifyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                            lastLocation = location;
                            notifyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                        } else {

                            notifyLocationError("定位失败");
                        }
                    }

                }
            });

            // Checking isStarted stops a running client from being restarted while a fix is still
            // pending.
            if (!locationClient.isStarted())
                locationClient.start();
        }

    }
}
