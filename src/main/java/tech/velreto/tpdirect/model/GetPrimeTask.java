/*
 * Posts card details, with app and device identity, to a server on a background thread and passes
 * the parsed reply to a listener. The constructor copies the card fields out of the caller's
 * StringBuffers into requestJson and then empties those buffers. startTask gives requestJson to
 * execute, and doInBackground posts it and returns the reply with the HTTP status under respcode.
 * onPostExecute, on the main thread, turns that into onTaskSuccess or onTaskFailed.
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
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {


    private Context context;
    private JSONObject requestJson;
    private String url;
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    private final String appKey;


    /**
     * All four StringBuffers must be non-null. After the constructor returns they are empty, so
     * card data can no longer be read from them.
     */
    public GetPrimeTask(Context context, String url, int appId, final String appKey, String appName, String identifier, StringBuffer cardNumber, StringBuffer expirationYear, StringBuffer expirationMonth, StringBuffer ccv, String fraudId, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.appKey = appKey;

        requestJson = new JSONObject();
        requestJson.put("appid", appId);
        requestJson.put("appkey", appKey);
        requestJson.put("appname", appName);
        requestJson.put("identifier", identifier);
        // devicetype, sdkversion and geoloc are fixed values, while osversion and devicemodel come
        // from the running device, e.g. release "11" gives "Android 11".
        requestJson.put("devicetype", 0x2);
        requestJson.put("sdkversion", 13);
        requestJson.put("osversion", "Android " + Build.VERSION.RELEASE);
        requestJson.put("devicemodel", Build.MODEL);
        requestJson.put("geoloc", "UNKNOWN");
        requestJson.put("cardnumber", cardNumber.toString());
        // The parts are joined as given: year "27" and month "04" give "202704". The caller must
        // supply both as two digits, since nothing here pads or checks them.
        requestJson.put("cardduedate", "20" + expirationYear.toString() + expirationMonth.toString());
        requestJson.put("fraudid", fraudId);
        // An empty CCV leaves cardccv out of the body entirely rather than sending an empty
        // string.
        if (!ccv.toString().isEmpty()) {
            requestJson.put("cardccv", ccv.toString());
        }

        // Wipe the caller's card data buffers once it has been copied into the request
        cardNumber.setLength(0);
        expirationYear.setLength(0);
        expirationMonth.setLength(0);
        ccv.setLength(0);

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
            // Integer.MAX_VALUE stands for "no reply parsed"; onPostExecute maps it, like any
            // non-200 value, to -3.
            responseJson.put("respcode", Integer.MAX_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            URL getPrimeUrl = new URL(url);
            connection = (HttpURLConnection) getPrimeUrl.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Content-Type", "application/json");
            // x-api-key is taken from the TPDSetup instance, and origin from the appKey given to
            // this task.
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
            connection.setRequestProperty("origin", this.appKey);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            SDKLog.d("GetPrimeTask","x-api-key="+TPDSetup.getInstance(context).getAppKey());
            SDKLog.d("GetPrimeTask","request url="+url);
            // Only the API key and URL are logged before sending; the body with card data goes
            // straight to the stream.
            outputStreamWriter.write(params[0].toString());

            outputStreamWriter.flush();
            outputStreamWriter.close();

            // For an error status, getInputStream throws, so the outer catch keeps the preset
            // respcode.
            respCode = connection.getResponseCode();
            connection.getResponseMessage();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                builder.append(temp);
            }

            bufferedReader.close();

            try {
                SDKLog.d("GetPrimeTask","response="+builder.toString());
                // On a JSON body the reply becomes the result with the real status added; an
                // unparsable body leaves the preset object.
                responseJson = new JSONObject(builder.toString());
                responseJson.put("respcode", respCode);

            } catch (JSONException je) {
                SDKLog.e("GetPrimeTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(je));
            }

        }  catch (Exception e) {
            SDKLog.e("GetPrimeTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(e));
        } finally {
            // The connection is released on success and on every exception.
            if (connection != null) connection.disconnect();
        }

        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        try {
            int respCode = response.getInt("respcode");
            // With no listener the outcome is dropped; respcode itself is present whether preset
            // or real.
            if (listener == null) return;
            // Only a 200 reply is inspected further: status 0 means success, and any other status
            // is forwarded with msg. A reply lacking status or msg throws and becomes -4.
            if (respCode == 200) {
                int status = response.getInt("status");
                String msg = response.getString("msg");
                if (status == 0) {
                    listener.onTaskSuccess(response, api);
                } else {
                    listener.onTaskFailed(status, msg, api);
                }
            } else {
                // Covers the preset value as well as real non-200 codes, all reported as -3.
                listener.onTaskFailed(-3, "Internet Unavailable", api);
            }
        } catch (JSONException e) {
            listener.onTaskFailed(-4, "Error", api);
        }


    }

    /**
     * Sends the constructor's body; AsyncTask allows only one execute per instance.
     */
    public void startTask() {
        execute(requestJson);
    }
}
