/*
 * Stand-in for Baidu location: the options of a location request. The stand-in device answers
 * the same way whatever is asked, so the options are not kept.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps) {
    }

    public void disableCache(boolean disable) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setNeedDeviceDirect(boolean needDirection) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
