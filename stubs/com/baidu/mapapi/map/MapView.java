// Stand-in for the Baidu map view: a plain view holding its BaiduMap; a tap reports the point under it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    /**
     * Every touch is consumed, but only the finger lifting reports a click, even at the end of a
     * drag; unlike the real view, dragging or pinching never moves or zooms the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            // about one metre per pixel at zoom 18, doubling with each level out
            double mpp = Math.pow(2, 18 - map.status.zoom);
            LatLng c = map.status.target;
            double lat = c.latitude - (event.getY() - getHeight() / 2f) * mpp / 110540;
            double lng = c.longitude + (event.getX() - getWidth() / 2f) * mpp / (111320 * Math.cos(Math.toRadians(c.latitude)));
            map.clickListener.onMapClick(new LatLng(lat, lng));
        }
        return true;
    }
}
