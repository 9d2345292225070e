// Stand-in for the Baidu map controller: keeps the map status and overlays it is given; shows no info window.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    final List<Overlay> overlays = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    OnMapClickListener clickListener;

    BaiduMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
    }

    /**
     * The change applies at once with no animation, unlike the real call, which animates the map
     * to the new status.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void showInfoWindow(InfoWindow window) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }
}
