package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Sends failure reports to the SDK's log endpoint through TPDAPIHelper.sendReport. The reporters
 * run inside catch blocks and callbacks, so they never throw.
 * sendReport's arguments land by position in LogTask's (name, type, get_prime_type, status, msg,
 * android_merchant_id, android_pub_key, c1).
 */
public class TPDReporter {

    public static void sendFunctionFailedReport(Context context, String function, String msg) {
        send(context, TPDAPIHelper.SEND_REPORT_TYPE_FUNCTION, function, "", -1, msg, "", "");
    }

    public static void sendApiFailedReport(Context context, TPDAPIHelper.TPDAPI api, String stage, int status, String msg, String androidMerchantId, String publicKey) {
        send(context, TPDAPIHelper.SEND_REPORT_TYPE_API, api.name(), stage, status, msg, androidMerchantId, publicKey);
    }

    public static void sendExceptionHappendReport(Context context, Exception exception) {
        send(context, TPDAPIHelper.SEND_REPORT_TYPE_EXCEPTION, exception.getClass().getName(), "", -1, String.valueOf(exception.getMessage()), "", "");
    }

    private static void send(Context context, String name, String type, String stage, int status, String msg, String androidMerchantId, String publicKey) {
        try {
            TPDSetup setup = TPDSetup.getInstance(context);
            TPDAPIHelper.sendReport(context, setup.getAppID(), setup.getAppKey(), name, type, stage, status, msg, androidMerchantId, publicKey, setup.getStoredC1());
        } catch (Exception e) {
            SDKLog.e("TPDReporter", "exception occurred while sending a report , e :" + Log.getStackTraceString(e));
        }
    }
}
