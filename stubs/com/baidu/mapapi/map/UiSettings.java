// Stand-in for the Baidu map gesture settings: the stand-in map has no rotation, tilt or compass.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
