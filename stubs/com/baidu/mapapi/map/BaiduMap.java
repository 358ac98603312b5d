// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the SDK is not served by any
// registry): the content of a MapView as plain objects (zoom, centre, overlays, own position and
// its layer settings) and the marker click listener. Every change redraws the view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    int mapType = MAP_TYPE_NORMAL;
    float zoom = 12f;
    /** Centre of the view; null until an own position or a first marker gives one. */
    LatLng center = null;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    boolean myLocationEnabled = false;
    MyLocationData myLocationData = null;
    MyLocationConfiguration myLocationConfiguration = null;
    OnMarkerClickListener markerClickListener = null;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** Only the normal map exists in the stand-in; the type is kept. */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        this.zoom = update.status.zoom;
        mapView.postInvalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        mapView.postInvalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
        followMyLocation();
        mapView.postInvalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
        followMyLocation();
        mapView.postInvalidate();
    }

    private void followMyLocation() {
        if (myLocationData != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            center = new LatLng(myLocationData.latitude, myLocationData.longitude);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        if (center == null && overlay instanceof Marker) {
            center = ((Marker) overlay).getPosition();
        }
        mapView.postInvalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<Overlay>();
        for (OverlayOptions o : options) {
            added.add(addOverlay(o));
        }
        return added;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }
}
