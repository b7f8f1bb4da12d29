/*
 * Reads the app's own versionCode from the package manager, giving 0 when the package info cannot
 * be found.
 */
package net.taltaria.lottery.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
