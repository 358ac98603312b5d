// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (the SDK is not served by
// any registry): the description from which BaiduMap.addOverlay makes an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
