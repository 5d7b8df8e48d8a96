package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK: what a LocationClient is asked for.
 */
public class LocationClientOption {
    /**
     * Only isNeedAddress is read here; openGps and coorType change nothing, unlike in Baidu's SDK.
     */
    boolean openGps;
    String coorType;
    boolean isNeedAddress;
    boolean needDeviceDirect;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
