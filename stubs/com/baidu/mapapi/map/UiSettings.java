// Stand-in for the Baidu map gesture settings: holds the switches.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean rotate = true, overlook = true, compass = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlook = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
