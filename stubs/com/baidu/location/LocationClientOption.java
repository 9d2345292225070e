// Stand-in for the Baidu location request options (the stand-in honours isNeedAddress only).
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
