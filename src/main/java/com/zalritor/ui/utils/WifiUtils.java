package com.zalritor.ui.utils;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the FSU's own WiFi network (WPA) so the app can reach it by FTP.
 */
public class WifiUtils {

    private static WifiUtils instance;

    private WifiManager wifiManager;

    private WifiUtils() {
    }

    public static synchronized WifiUtils getInstance() {
        if (instance == null) {
            instance = new WifiUtils();
        }
        return instance;
    }

    public void init(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * One step of joining ssid: turns WiFi on, adds the network if it is not known yet and asks
     * for it. Returns true only once the phone is connected to ssid, so callers call it again
     * until it does.
     */
    @SuppressWarnings("deprecation")
    public boolean connect(String ssid, String password) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            return false;
        }
        String quoted = "\"" + ssid + "\"";
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && quoted.equals(info.getSSID())
                && info.getSupplicantState() == SupplicantState.COMPLETED) {
            return true;
        }
        int networkId = -1;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quoted.equals(config.SSID)) {
                    networkId = config.networkId;
                    break;
                }
            }
        }
        if (networkId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            networkId = wifiManager.addNetwork(config);
        }
        if (networkId == -1) {
            return false;
        }
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return false;
    }
}
