// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption (the SDK
// is not served by any registry): the coordinates to look an address up for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location = null;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
