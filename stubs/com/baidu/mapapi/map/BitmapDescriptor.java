// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (the SDK is not served by
// any registry): an icon given by a drawable resource, decoded the first time a map view draws it.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap = null;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The decoded icon, or null when the resource is no bitmap. */
    Bitmap getBitmap(Resources resources) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        }
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
