// Stand-in for a Baidu map info window (a bubble over a point).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final BitmapDescriptor bitmap;
    final LatLng position;
    final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmap = bitmap;
        this.position = position;
        this.listener = listener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
