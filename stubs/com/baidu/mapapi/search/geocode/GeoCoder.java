// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCoder (the SDK is not
// served by any registry): reverse geocoding through android.location.Geocoder, using the context
// given to SDKInitializer. Where no address can be had (no context, no geocoder, no match) the
// address is the coordinates themselves, "latitude,longitude". The result arrives later on the
// main thread, as the SDK's does, so a listener set right after the request still gets it.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener = null;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (point == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = lookUp(point);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    /** Results still on their way reach no listener after this. */
    public void destroy() {
        listener = null;
    }

    private static String lookUp(LatLng point) {
        Context context = SDKInitializer.getContext();
        if (context != null && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(point.latitude, point.longitude, 1);
                if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                    return found.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                // Falls back to the coordinates below.
            }
        }
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }
}
