/*
 * Device registration hooks that only log the given id. register always returns false, and neither
 * method sends anything anywhere.
 */
package com.velvevo.calltaxi;

import android.content.Context;
import android.util.Log;

public class ServerUtilities {
    static boolean register(final Context context, final String regId) {
        Log.i("PlusOneDummyView", "registering device (regId = " + regId + ")");
        return false;
    }

    static void unregister(final Context context, final String regId) {
        Log.i("PlusOneDummyView", "unregistering device (regId = " + regId + ")");
    }
}
