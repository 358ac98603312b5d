// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (the SDK is not
// served by any registry): the request settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** The only mode asked for; which providers are used follows setOpenGps. */
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean isNeedAddress = false;
    boolean openGps = false;
    boolean locationNotify = false;
    boolean isNeedLocationDescribe = false;
    boolean isNeedLocationPoiList = false;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    boolean enableSimulateGps = false;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /**
     * The coordinate system asked for. The stand-in keeps it but reports the coordinates as
     * Android's providers give them (WGS-84); it converts to no other system.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; 0 asks for a single fix after start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Fill in the address parts of each fix through android.location.Geocoder. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Use the GPS provider as well as the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only: every fix from a provider is reported anyway. */
    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    /** Kept only: the stand-in has no place descriptions. */
    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    /** Kept only: the stand-in has no points of interest. */
    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    /** Kept only: the stand-in runs no location process of its own. */
    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    /** Kept only: the stand-in collects no crash reports. */
    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    /** false drops fixes that come from a mock location provider. */
    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }
}
