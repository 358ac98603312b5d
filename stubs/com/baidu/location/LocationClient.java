// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served by
// any registry): asks Android's LocationManager for fixes (network provider, plus GPS when the
// option opens it) and hands each one, as a BDLocation, to the registered listeners on the main
// thread. Where the option asks for the address, android.location.Geocoder fills it in first.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Takes effect at once; a running client asks the providers again with the new settings. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            locationManager.removeUpdates(providerListener);
            requestUpdates();
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestUpdates();
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(providerListener);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private void requestUpdates() {
        try {
            Location last = null;
            for (String provider : providers()) {
                if (!locationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0f, providerListener,
                        Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                onFix(last);
            }
        } catch (SecurityException e) {
            // Without the location permission the SDK answers with a fix of type 62 and no
            // coordinates.
            deliver(new BDLocation());
        }
    }

    private void onFix(Location location) {
        if (!started) {
            return;
        }
        if (!option.enableSimulateGps && location.isFromMockProvider()) {
            return;
        }
        if (option.scanSpan == 0) {
            // A single fix was asked for.
            stop();
        }
        final BDLocation bd = new BDLocation();
        bd.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bd.latitude = location.getLatitude();
        bd.longitude = location.getLongitude();
        bd.radius = location.getAccuracy();
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            deliver(bd);
            return;
        }
        // The geocoder may go to the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        bd.country = a.getCountryName();
                        bd.province = a.getAdminArea();
                        bd.city = a.getLocality();
                        bd.district = a.getSubLocality();
                        bd.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    }
                } catch (Exception e) {
                    // No address for this fix; the coordinates are still reported.
                }
                deliver(bd);
            }
        }).start();
    }

    private void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
