// Stand-in for Baidu reverse geocoding: answers from the stand-in place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** The address is that of the nearest listed place within 1000 m; with none, RESULT_NOT_FOUND. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        List<PoiInfo> near = PlaceList.near(option.location, 1000, null);
        if (!near.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = near.get(0).address;
            result.poiList = near;
        }
        PlaceList.deliver(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
