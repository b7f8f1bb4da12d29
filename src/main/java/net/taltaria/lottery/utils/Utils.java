/*
 * Assorted device and app helpers: toasts from text or a string resource, a stable device id,
 * manifest meta-data lookup, the carrier name, a Wi-Fi check, the screen width and URL query
 * parsing. getDeviceID is the only one that keeps state, through PreferencesUtils under the key
 * "device_id".
 */
package net.taltaria.lottery.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Utils {

    public static void Toast(Context context, String text) {
        ToastUtils.toast(context, text);
    }

    public static void Toast(Context context, int resId) {
        ToastUtils.toast(context, context.getString(resId));
    }

    /** The device's Android id, or an id made once and kept when the device gives none. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null, the saved id is read first. Only if none exists is a UUID
        // without dashes (32 hex characters) made and saved, so later calls return the same value.
        if (id == null) {
            id = PreferencesUtils.getString(context, "device_id");
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferencesUtils.putString(context, "device_id", id);
            }
        }
        return id;
    }

    public static String getMetaValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A numeric value (the QQ app id) is stored as a number: read it as text.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // A missing meta-data bundle or key gives null, as does a failed package lookup.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getProvidersName(Context context, TelephonyManager telMgr) {
        // Returns empty text rather than null when no TelephonyManager is given.
        return telMgr == null ? "" : telMgr.getNetworkOperatorName();
    }

    public static boolean isWifiNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected active network of type Wi-Fi counts. A Wi-Fi link that is up but not
        // the active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The query parameters of a URL, as they stand (not decoded). */
    public static Map<String, String> getUrlParametersMap(String url) {
        Map<String, String> map = new HashMap<String, String>();
        // Trace: "a/b?x=1&y&=3&z=" gives {x=1, z=""}. "y" has no '=' and "=3" has an empty key, so
        // both are dropped, and a repeated key keeps its last value.
        int start = url.indexOf('?');
        if (start < 0) return map;
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }
}
