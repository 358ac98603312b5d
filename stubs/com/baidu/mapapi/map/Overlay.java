// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (the SDK is not served by any
// registry): something placed on the map, with the caller's extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    private Bundle extraInfo = null;

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
