package com.privaria.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Looks up and builds Wi-Fi network configurations for joining a device's access point.
 */
public class WifiHelper {
    private static WifiHelper instance;

    private final WifiManager wifiManager;

    public enum WifiCipher {
        WIFICIPHER_WPA
    }

    private WifiHelper(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public static synchronized WifiHelper getInstance(WifiManager wifiManager) {
        if (instance == null) {
            instance = new WifiHelper(wifiManager);
        }
        return instance;
    }

    /** The saved configuration of the network named ssid, or null if there is none. */
    public WifiConfiguration getExistingConfig(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /** A new configuration for the network; SSID and passphrase are wrapped in double quotes. */
    public WifiConfiguration createWifiConfig(String ssid, String password, WifiCipher cipher) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        switch (cipher) {
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
        }
        return config;
    }
}
