// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (the SDK is not served by any
// registry): the SDK is initialised once with the application context, which the stand-in's
// GeoCoder then uses for android.location.Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext = null;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it was called. */
    public static Context getContext() {
        return appContext;
    }
}
