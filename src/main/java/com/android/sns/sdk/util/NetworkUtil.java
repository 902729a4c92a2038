/*
 * Asks ConnectivityManager whether a network can carry traffic now and whether a VPN is among the
 * system's networks. A null context or a missing service answers false and "0".
 */
package com.android.sns.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Connectivity as the system reports it.
 */
public class NetworkUtil {

    /**
     * True when there is a connected active network.
     */
    public static boolean isNetworkValid(Context context) {
        ConnectivityManager cm = manager(context);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected means the active network can pass data now; a network that is still connecting
        // or has disconnected gives false.
        return info != null && info.isConnected();
    }

    /**
     * "1" when a VPN network is up, else "0".
     */
    public static String getVPNTag(Context context) {
        ConnectivityManager cm = manager(context);
        if (cm != null) {
            // Every network is checked, not only the active one, so a VPN that is not the default
            // still counts.
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return "1";
                }
            }
        }
        return "0";
    }

    private static ConnectivityManager manager(Context context) {
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
