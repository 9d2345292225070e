// Stand-in for Baidu nearby POI search: keyword search in the stand-in place list.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult();
        List<PoiInfo> all = PlaceList.near(option.location, option.radius, option.keyword);
        int from = option.pageNum * option.pageCapacity;
        if (from < all.size()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.pois = new ArrayList<>(all.subList(from, Math.min(all.size(), from + option.pageCapacity)));
        }
        PlaceList.deliver(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
