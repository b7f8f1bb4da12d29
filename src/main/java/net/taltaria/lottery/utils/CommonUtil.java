/*
 * Network helpers: the app's package name, the first IPv4 address that is not a loopback one
 * across all network interfaces, and whether an active connection exists.
 */
package net.taltaria.lottery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class CommonUtil {

    public static String getPackname(Context context) {
        return context.getPackageName();
    }

    /** The device's first IPv4 address that is not a loopback one, or null. */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in enumeration order, so with several interfaces
            // up the result depends on which is listed first. IPv6 addresses are passed over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any error while enumerating, including a null enumeration, is printed and leads to
            // null.
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isConnecting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
