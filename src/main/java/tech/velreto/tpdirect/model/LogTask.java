/*
 * Sends one event report to a logging endpoint as a POST on a background thread. The report holds
 * app identity, the server type, a caller-supplied status and message, and device details. The
 * constructor builds the nested requestJson; startTask passes it to execute, and doInBackground
 * posts it and returns the reply with the HTTP status under respcode. onPostExecute only writes
 * the outcome to SDKLog, and no listener is involved, so callers learn nothing of the result.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.utils.SDKLog;

public class LogTask extends AsyncTask<JSONObject, Void, JSONObject> {
    private Context context;
    private JSONObject requestJson;
    private String url;
    private TPDAPIHelper.TPDAPI api;
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    private String appKey;


    /**
     * Needs a non-null context for getPackageName. status and status_msg describe the event being
     * reported, not this request's own result.
     */
    public LogTask(Context context, String url, int appId, final String appKey, String name, String type, String getPrimeType, int status, String status_msg, String logMerchantId, String androidPubKey, String c1, TPDAPIHelper.TPDAPI api) throws Exception {
        this.context = context;
        this.url = url;
        this.api = api;
        this.appKey = appKey;

        requestJson = new JSONObject();
        requestJson.put("name", name);
        requestJson.put("type", type);
        requestJson.put("app_id", appId);
        requestJson.put("app_key", appKey);
        // Any server type other than TPDServerType.Sandbox is reported as production. The value is
        // read here, so it reflects the setup at construction time rather than at send time.
        String server_type = TPDSetup.getServerType().equals(TPDServerType.Sandbox) == true ? "sandbox" : "production";
        requestJson.put("server_type", server_type);
        requestJson.put("sdk_version", "2.2.0");
        requestJson.put("platform_type", "android");
        requestJson.put("get_prime_type", getPrimeType);
        requestJson.put("c1", c1);

        // This object holds the reported event's outcome under "response"; it is separate from the
        // reply doInBackground receives.
        JSONObject responseJson = new JSONObject();
        responseJson.put("status", status);
        responseJson.put("msg", status_msg);

        // Collects the app package name, Build.DEVICE, the OS release, and the merchant id and
        // public key passed in.
        JSONObject userInfo = new JSONObject();
        userInfo.put("package_name", context.getPackageName());
        userInfo.put("device", Build.DEVICE);
        userInfo.put("os_version", "Android " + Build.VERSION.RELEASE);
        userInfo.put("android_merchant_id", logMerchantId);
        userInfo.put("android_pub_key", androidPubKey);

        requestJson.put("response", responseJson);
        requestJson.put("user_info", userInfo);

    }


    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        StringBuilder builder = new StringBuilder("");
        BufferedReader bufferedReader;
        int respCode;
        HttpURLConnection connection = null;
        OutputStreamWriter outputStreamWriter;
        JSONObject responseJson = new JSONObject();

        try {
            // The preset Integer.MAX_VALUE makes a failed or unparsable request fall into the
            // "Internet Unavailable" message in onPostExecute.
            responseJson.put("respcode", Integer.MAX_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            URL logUrl = new URL(url);
            connection = (HttpURLConnection) logUrl.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Content-Type", "application/json");
            // The API key header comes from the TPDSetup instance, and origin from the appKey
            // passed in.
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
            connection.setRequestProperty("origin", this.appKey);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            SDKLog.d("LogTask", "x-api-key=" + TPDSetup.getInstance(context).getAppKey());
            SDKLog.d("LogTask", "request url=" + url);
            SDKLog.d("LogTask", "request=" + params[0].toString());
            outputStreamWriter.write(params[0].toString());

            outputStreamWriter.flush();
            outputStreamWriter.close();

            // An error status makes getInputStream throw, so the preset respcode is kept.
            respCode = connection.getResponseCode();
            connection.getResponseMessage();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                builder.append(temp);
            }

            bufferedReader.close();

            try {
                SDKLog.d("LogTask", "response = " + builder.toString());
                // Only a JSON body replaces the preset object and gains the real HTTP status.
                responseJson = new JSONObject(builder.toString());
                responseJson.put("respcode", respCode);

            } catch (JSONException je) {
                SDKLog.e("LogTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(je));
            }

        } catch (Exception e) {
            SDKLog.e("LogTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(e));
        } finally {
            // The connection is disconnected on every path.
            if (connection != null) connection.disconnect();
        }

        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        try {
            String msg;
            // respcode is present on both paths. A 200 reply without status or msg throws and is
            // logged as an exception instead of a result message.
            int respCode = response.getInt("respcode");

            if (respCode == 200) {
                int status = response.getInt("status");
                String statusMsg = response.getString("msg");
                if (status == 0) {
                    msg = "send report success.";
                } else {
                    msg = "send report failed, status = " + status + ", msg = " + statusMsg;
                }
            } else {
                // Any non-200 respcode, including the preset after a network or parse failure, is
                // logged as an Internet failure.
                msg = "send report failed duet to  :Internet Unavailable";
            }
            SDKLog.d("LogTask", msg);
        } catch (JSONException e) {
            SDKLog.e("LogTask", "exception occurred while sendReport , e :" + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the report built in the constructor; one execute per instance.
     */
    public void startTask() {
        execute(requestJson);
    }


}
