package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service's client, which no registry serves. The push service is
 * not rebuilt: the app reports its screens' resume and pause to it, and nothing more happens.
 */
public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
