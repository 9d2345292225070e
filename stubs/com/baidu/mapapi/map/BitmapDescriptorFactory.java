// Stand-in for the Baidu map icon factory.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    /**
     * Both methods ignore their argument and return an empty descriptor; the real factory builds
     * the icon bitmap from the resource or view.
     */
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
