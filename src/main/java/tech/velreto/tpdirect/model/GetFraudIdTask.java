/*
 * Gathers device identifiers, OS and build details and app information into a nested JSON body,
 * posts it to the given url on a background thread, and reports the parsed reply to a
 * TPDTaskListener. The constructor builds the body with the static helpers getImei and
 * getAndroidId, and startTask hands that body to execute. doInBackground performs the POST and
 * tags the reply with its HTTP code under respcode, then onPostExecute maps the result to
 * onTaskSuccess or onTaskFailed. Each instance can run only once.
 */
package tech.velreto.tpdirect.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetFraudIdTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private String url;
    private Context context;
    private JSONObject requestBody;
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    /**
     * Milliseconds: 4 s to connect and 30 s to read; a timeout surfaces as
     * ERROR_INTERNET_UNAVAILABLE.
     */
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    private String origin;

    public GetFraudIdTask(Context context, String url, int appId, String appKey, String storedC1, String identifier, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws Exception {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.origin = appKey;
        requestBody = new JSONObject();
        // org.json's put removes the key when the value is null, so a null storedC1, IMEI or
        // Android ID is left out of the body instead of being sent as JSON null.
        requestBody.put(TPDNetworkConstants.ARG_FRAUD_ID_STORED_C1, storedC1);
        // Unique ID
        JSONObject jsonUniqueId = new JSONObject();
        jsonUniqueId.put(TPDNetworkConstants.ARG_FRAUD_ID_IMEI, GetFraudIdTask.getImei(context));
        JSONObject jsonIds = new JSONObject();
        // Prefixed with the platform name, so release 9 is sent as "Android 9".
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_OS_VERSION, "Android " + Build.VERSION.RELEASE);
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_IDENTIFIER, identifier);
        // A fixed version string, not read from the build.
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_SDK_VERSION_NAME, "2.2.0");
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_ANDROID_ID, GetFraudIdTask.getAndroidId(context));
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_DEVICE_MODEL, Build.MODEL);
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_DEVICE_PRODUCT, Build.PRODUCT);
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_DEVICE_DEVICE, Build.DEVICE);
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_DEVICE_BRAND, Build.BRAND);
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_DEVICE_SERIAL, Build.SERIAL);
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_MANUFACTURER, Build.MANUFACTURER);
        jsonIds.put(TPDNetworkConstants.ARG_FRAUD_ID_PACKAGE_NAME, context.getPackageName());
        jsonUniqueId.put(TPDNetworkConstants.ARG_FRAUD_ID_IDS, jsonIds);
        requestBody.put(TPDNetworkConstants.ARG_FRAUD_ID_UNIQUE_ID, jsonUniqueId);
        // User Info
        JSONObject jsonUserInfo = new JSONObject();
        jsonUserInfo.put(TPDNetworkConstants.ARG_FRAUD_ID_USER_PLATFORM, "android");
        // Only TPDServerType.Sandbox yields "sandbox"; every other server type is reported as
        // "production".
        jsonUserInfo.put(TPDNetworkConstants.ARG_FRAUD_ID_SERVER_TYPE, TPDSetup.getServerType().equals(TPDServerType.Sandbox) ? "sandbox" : "production");
        requestBody.put(TPDNetworkConstants.ARG_FRAUD_ID_USER_INFO, jsonUserInfo);
    }

    /**
     * Returns an empty string when there is no telephony service or the permission is missing, and
     * whatever was set before any exception, since all exceptions are swallowed; getDeviceId
     * itself may also return null.
     */
    private static String getImei(Context context) {
        String imei = "";
        try {
            // From API 23 (M), READ_PHONE_STATE is a runtime permission and
            // Context.checkSelfPermission exists only from that level, so the check happens there;
            // below it, the install-time grant lets getDeviceId be called directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SDKLog.d("GetFraudIdTask", "API >= 26 (Android Marshmallow)");
                imei = getImeiIfPermitted(context, imei);
            } else {
                SDKLog.d("GetFraudIdTask", "API < 26 (Android Marshmallow)");
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            }
        } catch (Exception e) {

        }

        return imei;
    }

    /**
     * When the permission is denied, returns the imei argument unchanged, which getImei passes in
     * as an empty string.
     */
    private static String getImeiIfPermitted(Context context, String imei) {
        int result = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    /**
     * Returns an empty string if the lookup throws; Settings.Secure.getString can still return
     * null.
     */
    private static String getAndroidId(Context context) {
        String ret = "";
        try {
            ret = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {

        }

        return ret;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        String result = "";
        // The seeded respcode MAX_VALUE never equals 200, so any failure before a parsed reply is
        // reported as internet unavailable.
        int resCode = Integer.MAX_VALUE;
        StringBuilder respBuilder = new StringBuilder(result);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(TPDNetworkConstants.KEY_RESPOND_CODE, Integer.MAX_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpURLConnection connection = null;
        try {

            URL urlCon = new URL(url);
            connection = (HttpURLConnection) urlCon.openConnection();

            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", java.util.Locale.getDefault().getLanguage());
            connection.setRequestProperty("origin", origin);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            // Marks the connection as carrying a request body so that getOutputStream can be used.
            connection.setDoOutput(true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());

            SDKLog.d("GetFraudIdTask", "request url=" + url);
            // Logs the full request, including the device identifiers collected in the
            // constructor.
            SDKLog.d("GetFraudIdTask", "request=" + params[0].toString());
            outputStreamWriter.write(params[0].toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();
            resCode = connection.getResponseCode();
            connection.getResponseMessage();
            // getInputStream throws for 4xx and 5xx replies and sends control to the outer catch,
            // so the seed object is returned and resCode is discarded.
            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream()), "utf-8"));
            String str;
            while ((str = br.readLine()) != null) {
                respBuilder.append(str);
            }
            br.close();


            try {
                SDKLog.d("GetFraudIdTask", "response=" + respBuilder.toString());
                // Lines are joined with no separator; the HTTP code is then written into the
                // parsed reply under respcode, replacing any server field of that name.
                jsonObj = new JSONObject(respBuilder.toString());
                jsonObj.put(TPDNetworkConstants.KEY_RESPOND_CODE, resCode);

                return jsonObj;
            } catch (JSONException jsonExp) {
                SDKLog.e("GetFraudIdTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(jsonExp));
            }
        } catch (Exception e) {
            SDKLog.e("GetFraudIdTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
        } finally {
            if (connection != null) connection.disconnect();
        }

        return jsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        try {
            int respCode = jsonObject.getInt(TPDNetworkConstants.KEY_RESPOND_CODE);
            if (listener == null) {
                return;
            }

            if (respCode == TPDNetworkConstants.NETWORK_OK) {
                int status = jsonObject.getInt("status");
                String msg = jsonObject.getString("msg");

                if (status ==  TPDNetworkConstants.TPC_OK) {
                    listener.onTaskSuccess(jsonObject, api);
                } else {
                    listener.onTaskFailed(status, msg, api);
                }
            } else {
                listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, api);
            }

        } catch (JSONException e) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN, api);
        }
    }

    /**
     * May be called once per instance, because AsyncTask rejects a second execute.
     */
    public void startTask() {
        execute(requestBody);
    }
}
