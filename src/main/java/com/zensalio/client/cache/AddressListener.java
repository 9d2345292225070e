/*
 * Callback contract through which AddressManager reports location fixes, loaded address lists, and
 * address or location failure messages to its listeners.
 */
package com.zensalio.client.cache;

import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.http.entities.Address;

import java.util.List;

/**
 * 地理位置和地址管理接口
 */

public interface AddressListener {
    void onLocationChanged(LatLng position);        // 定位结果返回

    void onAddressError(String message);

    void onLocationError(String message);

    void onAddressesLoaded(List<Address> addresses);    // 地址数据更新

}
