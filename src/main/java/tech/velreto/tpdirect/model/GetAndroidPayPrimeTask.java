/*
 * Posts a wallet payment token to a server endpoint on a background thread and reports the outcome
 * to a TPDTaskListener. The constructor builds the JSON body, startTask passes it to execute,
 * doInBackground performs the HTTP POST and returns the parsed reply tagged with its HTTP code
 * under respcode, and onPostExecute on the main thread maps that to success or failure. AsyncTask
 * runs an instance only once, so each request needs a new task object.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetAndroidPayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private String url;
    private Context context;
    private JSONObject requestBody;
    private TPDTaskListener listener;
    /**
     * Echoed unchanged to every listener callback, so one listener can tell which API call
     * finished.
     */
    private TPDAPIHelper.TPDAPI api;
    /**
     * Milliseconds: 4 s to connect and 30 s to wait for data; exceeding either throws inside
     * doInBackground, which then reports ERROR_INTERNET_UNAVAILABLE.
     */
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    private String origin;

    public GetAndroidPayPrimeTask(Context context, String url, int appId, String appKey, String appName, String payTokenData
            , String androidMerchantId, String fraudId, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.api = api;
        // The app key is also sent as the origin header in doInBackground.
        this.origin = appKey;
        requestBody = new JSONObject();
        requestBody.put(TPDNetworkConstants.ARG_DASH_APP_ID, appId);
        requestBody.put(TPDNetworkConstants.ARG_DASH_APP_KEY, appKey);
        requestBody.put(TPDNetworkConstants.ARG_DASH_APP_NAME, appName);
        requestBody.put(TPDNetworkConstants.ARG_DASH_ANDROID_MERCHANT_ID, androidMerchantId);

        // getString throws JSONException when a field is missing, so the task is never built; it
        // also turns a non-string value into text, so each of the three fields is written back as
        // a string while other token fields stay as they were.
        JSONObject tokenJson = new JSONObject(payTokenData);
        String ephemeralPublicKey = tokenJson.getString(TPDNetworkConstants.ARG_ANDROID_PAY_PRIME_EPHEMERAL_PUBLIC_KEY);
        String encryptedMessage = tokenJson.getString(TPDNetworkConstants.ARG_ANDROID_PAY_PRIME_ENCRYPTED_MESSAGE);
        String tag = tokenJson.getString(TPDNetworkConstants.ARG_ANDROID_PAY_PRIME_TAG);
        tokenJson.put(TPDNetworkConstants.ARG_ANDROID_PAY_PRIME_EPHEMERAL_PUBLIC_KEY, ephemeralPublicKey);
        tokenJson.put(TPDNetworkConstants.ARG_ANDROID_PAY_PRIME_ENCRYPTED_MESSAGE, encryptedMessage);
        tokenJson.put(TPDNetworkConstants.ARG_ANDROID_PAY_PRIME_TAG, tag);

        // Nested as a JSON object, not as the original string.
        requestBody.put(TPDNetworkConstants.ARG_DASH_PAY_TOKEN_DATA, tokenJson);
        requestBody.put(TPDNetworkConstants.ARG_DASH_PLATFORM_TYPE, 1);
        requestBody.put(TPDNetworkConstants.ARG_DASH_FRAUD_ID, fraudId);
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        String result = "";
        int resCode = Integer.MAX_VALUE;
        StringBuilder respBuilder = new StringBuilder(result);
        // Seeded with respcode MAX_VALUE so every failure path returns an object whose code is not
        // 200.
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
            // The API key header comes from the TPDSetup instance, while the origin header uses
            // the appKey given to the constructor.
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", java.util.Locale.getDefault().getLanguage());
            connection.setRequestProperty("origin", origin);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());

            SDKLog.d("GetAndroidPayPrimeTask", "request url=" + url);
            // params[0] is the body that startTask passed to execute.
            outputStreamWriter.write(params[0].toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();
            resCode = connection.getResponseCode();
            connection.getResponseMessage();
            // getInputStream throws for error replies such as 400 or 500, so those end in the
            // outer catch and return the seed object; although resCode was read, the listener then
            // sees internet unavailable.
            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream()), "utf-8"));
            String str;
            while ((str = br.readLine()) != null) {
                respBuilder.append(str);
            }
            br.close();


            try {
                SDKLog.d("GetAndroidPayPrimeTask", "response=" + respBuilder.toString());
                // Reply lines are joined without separators, then the HTTP code is stored under
                // respcode; a body that is not JSON falls through and the seed is returned.
                jsonObj = new JSONObject(respBuilder.toString());
                jsonObj.put(TPDNetworkConstants.KEY_RESPOND_CODE, resCode);

                return jsonObj;
            } catch (JSONException jsonExp) {
                SDKLog.e("GetAndroidPayPrimeTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(jsonExp));
            }
        } catch (Exception e) {
            SDKLog.e("GetAndroidPayPrimeTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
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
     * AsyncTask allows execute once per instance, so a second call on the same task throws
     * IllegalStateException.
     */
    public void startTask() {
        execute(requestBody);
    }
}
