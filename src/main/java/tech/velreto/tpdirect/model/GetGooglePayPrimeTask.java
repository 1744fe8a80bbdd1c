/*
 * Sends a Google Pay payment token to a server as a POST on a background thread and reports the
 * parsed reply to a listener. The constructor flattens the token into a fixed request body held in
 * requestJson. startTask passes that body to execute, so doInBackground receives it as params[0],
 * posts it, and returns the reply with the HTTP status stored under respcode. onPostExecute then
 * runs on the main thread and maps respcode and the reply's status field onto onTaskSuccess or
 * onTaskFailed. An instance can be started only once, because AsyncTask rejects a second execute.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetGooglePayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {


    private Context context;
    private JSONObject requestJson;
    private String url;
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    /**
     * Timeouts are in milliseconds: 4 seconds to connect and 30 seconds to read, both applied to
     * the connection in doInBackground.
     */
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    /**
     * Used only for the origin header; the x-api-key header comes from the TPDSetup instance
     * instead, so the two values can differ.
     */
    private String appKey;


    /**
     * Throws JSONException if payTokenJsonDataString is not a JSON object or lacks a field read
     * below, so a malformed token never yields a task; nothing is sent until startTask.
     */
    public GetGooglePayPrimeTask(Context context, String url, int appId, final String appKey, String appName, String payTokenJsonDataString, String fraudId, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.appKey = appKey;

        requestJson = new JSONObject();
        requestJson.put("app_id", appId);
        requestJson.put("app_key", appKey);
        requestJson.put("app_name", appName);
        String signature = "";
        String protocolVersion = "";
        String ephemeralPublicKey;
        String encryptedMessage;
        String tag;
        JSONObject payTokenData = new JSONObject(payTokenJsonDataString);
        // Two token layouts are accepted. When signedMessage is present, it is itself a JSON
        // string holding the three key fields, with signature and protocolVersion beside it.
        // Otherwise the three fields sit at the top level and signature and protocolVersion stay
        // empty strings.
        if (payTokenData.has("signedMessage")) {
            signature = payTokenData.getString("signature");
            protocolVersion = payTokenData.getString("protocolVersion");
            JSONObject signedMessageObject = new JSONObject(payTokenData.getString("signedMessage"));
            ephemeralPublicKey = signedMessageObject.getString("ephemeralPublicKey");
            encryptedMessage = signedMessageObject.getString("encryptedMessage");
            tag = signedMessageObject.getString("tag");
        } else {
            ephemeralPublicKey = payTokenData.getString("ephemeralPublicKey");
            encryptedMessage = payTokenData.getString("encryptedMessage");
            tag = payTokenData.getString("tag");
        }

        // The body carries all five fields whichever layout came in, so the server sees one shape.
        JSONObject payTokenDataJson = new JSONObject();
        payTokenDataJson.put("signature", signature);
        payTokenDataJson.put("protocolVersion", protocolVersion);
        payTokenDataJson.put("ephemeralPublicKey", ephemeralPublicKey);
        payTokenDataJson.put("encryptedMessage", encryptedMessage);
        payTokenDataJson.put("tag", tag);
        requestJson.put("pay_token_data", payTokenDataJson);
        requestJson.put("platform_type", 1);
        requestJson.put("fraud_id", fraudId);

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
            // Presets respcode to Integer.MAX_VALUE so that any failure before a reply is parsed
            // leaves a value other than 200, which onPostExecute reports as -3.
            responseJson.put("respcode", Integer.MAX_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            // Below API 21, ProviderInstaller updates the security provider so the connection can
            // use TLS 1.1 and 1.2. If Play services cannot do this it throws, and the outer catch
            // returns the preset response.
            if(Build.VERSION.SDK_INT < 21) {
                SDKLog.d("GetGooglePayPrimeTask","For supporting TLSv1.1 & 1.2 before Lollipop.");
                ProviderInstaller.installIfNeeded(context.getApplicationContext());
            }

            URL getPrimeUrl = new URL(url);
            connection = (HttpURLConnection) getPrimeUrl.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Content-Type", "application/json");
            // The API key header is read from the TPDSetup instance for this context, while origin
            // carries the appKey given to this task.
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
            connection.setRequestProperty("origin", this.appKey);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            SDKLog.d("GetGooglePayPrimeTask","x-api-key="+TPDSetup.getInstance(context).getAppKey());
            SDKLog.d("GetGooglePayPrimeTask","request url="+url);
            SDKLog.d("GetGooglePayPrimeTask","request="+params[0].toString());
            // params[0] is the requestJson handed over by startTask.
            outputStreamWriter.write(params[0].toString());

            outputStreamWriter.flush();
            outputStreamWriter.close();

            // For an HTTP error status, getInputStream below throws, so the outer catch is reached
            // and respcode keeps its preset value rather than the real status.
            respCode = connection.getResponseCode();
            connection.getResponseMessage();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

            String temp;
            // readLine drops line breaks, so the body is joined into one string, which JSON
            // parsing does not need.
            while ((temp = bufferedReader.readLine()) != null) {
                builder.append(temp);
            }

            bufferedReader.close();

            try {
                SDKLog.d("GetGooglePayPrimeTask","response="+builder.toString());
                // A parsed reply replaces the preset object and receives the real HTTP status. If
                // the body is not JSON, the preset object is returned instead.
                responseJson = new JSONObject(builder.toString());
                responseJson.put("respcode", respCode);

            } catch (JSONException je) {
                SDKLog.e("GetGooglePayPrimeTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(je));
            }

        }  catch (Exception e) {
            SDKLog.e("GetGooglePayPrimeTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(e));
        } finally {
            // Runs on every path, including failures after openConnection, so the connection is
            // released.
            if (connection != null) connection.disconnect();
        }

        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        try {
            // respcode is present on both paths, preset or real. With no listener the result is
            // simply dropped.
            int respCode = response.getInt("respcode");
            if (listener == null) return;
            // A 200 reply must also carry status and msg. Status 0 means success, and any other
            // value is passed on as the failure code with msg. A missing field throws and is
            // reported as -4.
            if (respCode == 200) {
                int status = response.getInt("status");
                String msg = response.getString("msg");
                if (status == 0) {
                    listener.onTaskSuccess(response, api);
                } else {
                    listener.onTaskFailed(status, msg, api);
                }
            } else {
                // Every non-200 outcome, including the preset value left by a network failure or
                // an unparsable body, is reported as -3 whatever the real cause.
                listener.onTaskFailed(-3, "Internet Unavailable", api);
            }
        } catch (JSONException e) {
            listener.onTaskFailed(-4, "Error", api);
        }


    }

    /**
     * Uses AsyncTask's default executor; call it once per instance.
     */
    public void startTask() {
        execute(requestJson);
    }
}
