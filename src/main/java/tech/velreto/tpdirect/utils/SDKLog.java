package tech.velreto.tpdirect.utils;

import android.util.Log;

import tech.velreto.tpdirect.BuildConfig;

/**
 * The SDK's log. It carries api keys and request bodies, so it writes only in development builds
 * (BuildConfig.isDevelop).
 */
public class SDKLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.isDevelop) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.isDevelop) Log.e(tag, msg);
    }
}
