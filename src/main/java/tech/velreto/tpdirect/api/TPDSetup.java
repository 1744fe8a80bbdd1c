/*
 * Singleton that keeps the SDK configuration in the private SharedPreferences file
 * "tech.velreto.tpdirect": app id, app key, a production flag, the merchant launch URI, the Line
 * Pay cs key and the fraud id c1. initInstance creates the instance or updates it. getInstance
 * builds it lazily from values already stored. Every storeConfig call writes the preferences and
 * then asks TPDAPIHelper for a fraud id, passing this object as the listener, and onTaskSuccess
 * saves the returned c1. The getters read the preferences on each call, and getServerType depends
 * on the static application context that getInstance or the constructor sets first.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * The class stores the App Id and App Key used by the SDK.
 * {@link #initInstance(Context, int, String, TPDServerType)} must be called before using the other APIs.
 *
 */
public final class TPDSetup implements TPDTaskListener {

    private static TPDSetup instance;
    /**
     * Static and shared by all callers, and reassigned on every getInstance call.
     */
    private static Context appContext;
    private static TPDServerType serverType;

    /**
     * The save methods reassign these two fields each time they write.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Static fields assigned through this. Among the shown methods only getFraudId reads them; the
     * getters read the preferences instead.
     */
    private static String appKey;
    private static int appId;

    private TPDSetup(Context context, String appKey, int appId, TPDServerType serverType) {
        // With a null context nothing is stored and no fraud id request is sent.
        if (context == null) return;

        // This is static and is overwritten by every getInstance call, so it always holds the
        // application context of the most recent context passed in.
        appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.appId = appId;
        this.serverType = serverType;
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        storeConfig(appId, appKey, serverType);
    }

    private void storeConfig(int appId, String appKey, TPDServerType serverType) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // getAppID called right afterwards already sees the new value.
        preferencesEditor.putString("TPD_APP_KEY", appKey)
                        .putInt("TPD_APP_ID", appId)
                        .putBoolean("TPD_SERVER_TYPE", isProduction(serverType))
                        .apply();
        // Passes the c1 stored so far, which is empty before any fraud id has been saved. The
        // reply arrives in onTaskSuccess or onTaskFailed.
        TPDAPIHelper.getFraudId(appContext,
                appId,
                appKey,
                getStoredC1(),
                this);
    }

    /**
     * It is the method to identify for Production Server or Sandbox.
     * @return whether the server type is Production
     */
    private boolean isProduction(TPDServerType serverType) {
        return (serverType == TPDServerType.Production);
    }

    public static TPDSetup getInstance(Context context) {
        // Must run before the null check, because getServerType below reads appContext.
        appContext = context.getApplicationContext();
        if (TPDSetup.instance == null) {
            // Lazily instantiate the Singleton object.
            synchronized(TPDSetup.class) {
                if (instance == null) {
                    SharedPreferences preferences = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
                    // These defaults are the same sentinels that getFraudId treats as "not
                    // initialized".
                    String appKey = preferences.getString("TPD_APP_KEY", "NA");
                    int appId = preferences.getInt("TPD_APP_ID", 0);

                    // Building from stored values writes them back again and sends another fraud
                    // id request.
                    TPDSetup.instance = new TPDSetup(context, appKey, appId, getServerType());
                }
            }
        }
        return TPDSetup.instance;
    }

    /**
     * To get current server type
     * @return current server type
     */
    public static TPDServerType getServerType() {
        // If initInstance has never stored a server type, the key is missing, the default is
        // false, and the result is Sandbox.
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        boolean isProduction = preferences.getBoolean("TPD_SERVER_TYPE", false);
        return isProduction ? TPDServerType.Production : TPDServerType.Sandbox;
    }

    /**
     * To get the SDK version.
     * @return SDK version
     */
    public static String getVersion() {
        return "2.2.0";
    }

    /**
     * Sets or resets your application id and app key.
     * @param context
     * @param appId
     * @param appKey
     * @param serverType
     */
    public static void initInstance(Context context, int appId,
                                    String appKey, TPDServerType serverType) {
        // The first call builds the instance. Later calls replace the static values and rerun
        // storeConfig with the application context saved earlier, ignoring the context argument.
        if (TPDSetup.instance == null) {
            TPDSetup.instance = new TPDSetup(context, appKey, appId, serverType);
        } else {
            TPDSetup.appKey = appKey;
            TPDSetup.appId = appId;
            TPDSetup.serverType = serverType;
            TPDSetup.instance.storeConfig(appId, appKey, serverType);
        }
    }

    public int getAppID(){
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return preferences.getInt("TPD_APP_ID", 0);
    }

    public String getAppKey(){
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return preferences.getString("TPD_APP_KEY", "NA");
    }

    protected String getMerchantAppLaunchUri() {
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        // The empty default makes TPDLinePay.parseToLinePayResult fail with "Inconsistent Uri."
        // until a launch URI is saved, because scheme + "://" + host can never be empty.
        return preferences.getString("TPD_MERCHANT_APP_LAUNCH_URI","");
    }

    protected void saveMerchantAppLaunchUri(String uri) {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        preferencesEditor.putString("TPD_MERCHANT_APP_LAUNCH_URI", uri)
                .apply();
    }

    protected String getCsKey(){
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        // TPDLinePay saves this key after each successful Line Pay prime and later uses it to
        // check the result checksum.
        return preferences.getString("TPD_CS_KEY", "");
    }

    protected void saveCsKey(String csKey){
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        preferencesEditor.putString("TPD_CS_KEY", csKey)
                .apply();
    }

    protected String getStoredC1(){
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        // Stays empty until a fraud id request succeeds and saveC1 runs.
        return preferences.getString("TPD_C1", "");
    }

    public String getFraudId() {
        // Checks the static fields, not the preferences. For example, with appId 0 or appKey "NA"
        // it reports the failure and returns "".
        if (appId != 0 && !appKey.equals("NA")) {
            return getStoredC1();
        } else {
            TPDReporter.sendFunctionFailedReport(appContext,"getFraudId",
                    "TPDSetup must be initialized first.");
            Log.e("TPDSetup", "TPDSetup must be initialized before getFraudId.");
            return "";
        }

    }

    protected void saveC1(String C1){
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        preferencesEditor.putString("TPD_C1", C1)
                .apply();
    }


    //region Library Callback Functions

    @Override
    public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api) {
        // Only the fraud id request uses this listener, so the report names GetFraudId whatever
        // api is passed.
        SDKLog.e("TPDSetup", "GetFraudId failed ,status : " + status + ", msg : " + msg);
        TPDReporter.sendApiFailedReport(appContext,TPDAPIHelper.TPDAPI.GetFraudId,"",status,msg,"","");
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI api) {
        try {
            // If the response has no c1, the exception is logged and the stored c1 stays as it
            // was.
            this.saveC1(response.getString("c1"));
        } catch(Exception e) {
            SDKLog.e("TPDSetup", "exception occurred while " + api + " , e :" + Log.getStackTraceString(e));
        }
    }
}
