// Stand-in for a Baidu map info window (a bubble over a point).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
