// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served by any
// registry): one location fix as LocationClient reports it, taken from Android's LocationManager,
// with the address parts that android.location.Geocoder gave for it where asked and available.
package com.baidu.location;

public class BDLocation {

    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (no permission or no provider). */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    // The SDK reports Double.MIN_VALUE for both while it has no fix.
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius = 0f;
    String addrStr = null;
    String country = null;
    String province = null;
    String city = null;
    String district = null;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy of the fix in metres. */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
