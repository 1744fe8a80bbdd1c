package com.velvevo.calltaxi;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {

    // give your server registration url here
    static final String SERVER_URL = null;

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    static final String EXTRA_MESSAGE = "message";

    public static final String DISPLAY_MESSAGE_ACTION =
            "com.velvevo.calltaxi.DISPLAY_MESSAGE";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Receivers must register for this exact action string and read the text under the
        // "message" extra key.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
