// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus (the SDK is not served by any
// registry): the zoom level of the map view.
package com.baidu.mapapi.map;

public class MapStatus {

    public final float zoom;

    MapStatus(float zoom) {
        this.zoom = zoom;
    }

    public static class Builder {

        private float zoom = 12f;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(zoom);
        }
    }
}
