/*
 * Posts app identity, a fraud id and LINE launch details to a server on a background thread and
 * reports the parsed reply to a listener. The constructor builds requestJson. startTask hands it
 * to execute, and doInBackground posts it as params[0] and returns the reply tagged with the HTTP
 * status under respcode. onPostExecute, on the main thread, picks onTaskSuccess or onTaskFailed
 * from respcode and the reply's status.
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

public class GetLinePayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {


    private Context context;
    private JSONObject requestJson;
    private String url;
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    private int connectTimeout = 4000;
    private int readTimeout = 30000;
    private String appKey;


    /**
     * Only builds the request; nothing is sent until startTask. A null fraudId or
     * merchantAppLaunchUri leaves that key out of the body, because JSONObject.put with a null
     * value removes the key.
     */
    public GetLinePayPrimeTask(Context context, String url, int appId, final String appKey, String appName, String fraudId,
                               boolean canOpenLineApp, String merchantAppLaunchUri,
                               TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.api = api;
        this.appKey = appKey;

        requestJson = new JSONObject();
        requestJson.put("app_id", appId);
        requestJson.put("app_key", appKey);
        requestJson.put("app_name", appName);
        // platform_type is put as the string "3", so it is serialized in quotes rather than as a
        // number.
        requestJson.put("platform_type", "3");
        requestJson.put("fraud_id", fraudId);

        // can_open_line_app is sent as a JSON boolean.
        requestJson.put("can_open_line_app", canOpenLineApp);
        requestJson.put("merchant_app_launch_uri", merchantAppLaunchUri);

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
            // The preset Integer.MAX_VALUE marks "no usable reply": if nothing replaces it,
            // onPostExecute takes the non-200 branch and reports -3.
            responseJson.put("respcode", Integer.MAX_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            // On devices older than API 21 the security provider is updated for TLS 1.1 and 1.2. A
            // failure here throws into the outer catch and leaves the preset response.
            if(Build.VERSION.SDK_INT < 21) {
                SDKLog.d("GetLinePayPrimeTask","For supporting TLSv1.1 & 1.2 before Lollipop.");
                ProviderInstaller.installIfNeeded(context.getApplicationContext());
            }

            URL getPrimeUrl = new URL(url);
            connection = (HttpURLConnection) getPrimeUrl.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Content-Type", "application/json");
            // x-api-key comes from the context's TPDSetup instance, and origin from the appKey
            // passed to this task.
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
            connection.setRequestProperty("origin", this.appKey);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            SDKLog.d("GetLinePayPrimeTask","x-api-key="+TPDSetup.getInstance(context).getAppKey());
            SDKLog.d("GetLinePayPrimeTask","request url="+url);
            SDKLog.d("GetLinePayPrimeTask","request="+params[0].toString());
            outputStreamWriter.write(params[0].toString());

            outputStreamWriter.flush();
            outputStreamWriter.close();

            // An HTTP error status makes getInputStream throw, so those replies also end with the
            // preset respcode rather than their real code.
            respCode = connection.getResponseCode();
            connection.getResponseMessage();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                builder.append(temp);
            }

            bufferedReader.close();

            try {
                SDKLog.d("GetLinePayPrimeTask","response="+builder.toString());
                // Only a body that parses as JSON replaces the preset object and gets the real
                // status added; otherwise the preset is returned.
                responseJson = new JSONObject(builder.toString());
                responseJson.put("respcode", respCode);

            } catch (JSONException je) {
                SDKLog.e("GetLinePayPrimeTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(je));
            }

        }  catch (Exception e) {
            SDKLog.e("GetLinePayPrimeTask", "Exception occurred in doInBackground ," + "exception :" + Log.getStackTraceString(e));
        } finally {
            // Releases the connection whether the request succeeded or threw.
            if (connection != null) connection.disconnect();
        }

        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        try {
            int respCode = response.getInt("respcode");
            // respcode is read before the listener check; with no listener the result is discarded
            // without a callback.
            if (listener == null) return;
            // A 200 reply needs status and msg; status 0 goes to onTaskSuccess and any other
            // status to onTaskFailed. A missing field is reported as -4.
            if (respCode == 200) {
                int status = response.getInt("status");
                String msg = response.getString("msg");
                if (status == 0) {
                    listener.onTaskSuccess(response, api);
                } else {
                    listener.onTaskFailed(status, msg, api);
                }
            } else {
                // Any other respcode, including the preset, is reported as -3.
                listener.onTaskFailed(-3, "Internet Unavailable", api);
            }
        } catch (JSONException e) {
            listener.onTaskFailed(-4, "Error", api);
        }


    }

    /**
     * Starts the request with the body built in the constructor; a second call on the same
     * instance throws.
     */
    public void startTask() {
        execute(requestJson);
    }
}
