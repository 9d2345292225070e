// Stand-in for the Baidu map marker options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * The icon, zIndex, draggable and anchor options are ignored here; the real options pass them
     * on to the marker.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    @Override
    Overlay create() {
        Marker marker = new Marker();
        marker.setPosition(position);
        return marker;
    }
}
