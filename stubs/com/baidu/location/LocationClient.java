// Stand-in for the Baidu location client: a device reporting the fix set by setDeviceLocation
// (default from system property baidu.location = "lat,lng,address", else central Beijing).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static BDLocation device;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    static {
        String[] p = System.getProperty("baidu.location", "39.915119,116.403963,北京市东城区东长安街").split(",", 3);
        setDeviceLocation(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p[2], BDLocation.TypeGpsLocation);
    }

    /** Test hook: the fix the device reports from now on (locType e.g. BDLocation.TypeServerError for a failure). */
    public static void setDeviceLocation(double latitude, double longitude, String address, int locType) {
        device = new BDLocation(latitude, longitude, address, locType);
    }

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Reports one fix to every registered listener, later on the main thread, unless stopped first. */
    public void start() {
        // Baidu's client keeps reporting at the option's scan span. This stub gives a single fix
        // per start, and needAddress is the only option it reads.
        started = true;
        final BDLocation d = device;
        final BDLocation fix = new BDLocation(d.getLatitude(), d.getLongitude(), option.needAddress ? d.getAddrStr() : null, d.getLocType());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
