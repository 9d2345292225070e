// Stand-in for a Baidu location fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude, longitude;
    private final String addrStr;
    private final int locType;

    /**
     * Baidu's BDLocation has a public constructor and setters; here fields are final, and a fix is
     * made only within this package.
     */
    BDLocation(double latitude, double longitude, String addrStr, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getLocType() {
        return locType;
    }
}
