/*
 * Turns SDK calls into server requests for card, Android Pay, Google Pay and LINE Pay primes,
 * fraud ids and log reports. Each request method first checks connectivity and reads the current
 * server type from TPDSetup. It then resolves the endpoint through url(), builds the matching task
 * with the app credentials, the package name and the TPDAPI value, and starts it, handing the
 * caller's TPDTaskListener to the task. Problems found here go to that same listener: -3 when the
 * network is down, 88004 when parameters are rejected or the task cannot build its JSON, and -4
 * for other exceptions in getFraudId. sendReport follows the same path but has no network check
 * and no listener.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

import tech.velreto.tpdirect.model.GetAndroidPayPrimeTask;
import tech.velreto.tpdirect.model.GetFraudIdTask;
import tech.velreto.tpdirect.model.GetGooglePayPrimeTask;
import tech.velreto.tpdirect.model.GetLinePayPrimeTask;
import tech.velreto.tpdirect.model.GetPrimeTask;
import tech.velreto.tpdirect.model.LogTask;
import tech.velreto.tpdirect.model.Securities;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

/**
 * Every member is static, so callers such as TPDAndroidPay never create an instance. The protected
 * methods are reached from classes in this package.
 */
public class TPDAPIHelper {

    /*
     * Protected Static Field
     *
     * Functionality :  SEND_REPORT_TYPE_* : Used for Log API
     * */
    protected static final String SEND_REPORT_TYPE_API="api";
    protected static final String SEND_REPORT_TYPE_FUNCTION="function";
    protected static final String SEND_REPORT_TYPE_EXCEPTION="exception";

    /**
     * The value chosen in each method decides the endpoint in url() and travels with the task to
     * the listener. TPDAndroidPay switches on it to tell a prime result from a fraud-id result.
     */
    public enum TPDAPI {
        GetPrime,

        GetAndroidPayPrime,

        GetGooglePayPrime,

        /**
         * LINE
         */
        GetLinePayPrime,

        /**
         * GetFraudId and LogTask resolve to fixed production hosts in url(), whatever the
         * configured server type.
         */
        GetFraudId,

        LogTask
    }

    /*
     * Protected Static Method
     *
     * Functionality :  getPrime(...) : Used to send the request of GetPrime to the server
     * */
    protected static void getPrime(
            final Context context,
            final int appID,
            final String appKey,
            final StringBuffer cardNumber,
            final StringBuffer expYear,
            final StringBuffer expMonth,
            final StringBuffer ccv,
            final String c1,
            final TPDTaskListener listener) {

        // The api value is set before the network check so that even the -3 failure names the
        // request it belongs to.
        TPDAPI api=TPDAPI.GetPrime;

        //check availability of network
        if (!TPDUtil.isNetworkAvailable(context) && listener != null) {
            // Code -3 marks missing connectivity. No endpoint is resolved and no task is created
            // on this path.
            listener.onTaskFailed(-3,
                    "Internet Unavailable",
                    api);
            return;
        }

        // The server type is read on every call, so a change made in TPDSetup applies from the
        // next request on.
        TPDServerType serverType=TPDSetup.getServerType();

        //action url
        String actionURL=url(serverType, api);

        //get app name
        String appName=context.getPackageName();

        //get app identifier
        String appIdentifier= Securities.getIdentifier(context);

        //validate app and card parameters
        boolean isParamsValid=Validation.isAppIDValid(appID)&&
                Validation.isAppKeyValid(appKey)&&
                Validation.isAppNameValid(appName)&&
                Validation.isIdentifierValid(appIdentifier)&&
                Validation.isCardNumberValid(cardNumber.toString())&&
                Validation.isDueDateValid("20"+expYear.toString()+expMonth.toString());

        // The due date check above prefixes the two-digit year with 20 and appends the month, so
        // year yy and month mm are checked as 20yymm. The CCV is optional: an empty value skips
        // isCCVValid, so only a non-empty CCV can fail validation.
        if(!ccv.toString().isEmpty()){
            isParamsValid=isParamsValid&&Validation.isCCVValid(ccv.toString());
        }

        SDKLog.d("TPDAPIHelper", "isParamsValid="+isParamsValid);

        // Any single failed check ends the call with 88004 before a task exists, so no request is
        // built from card data that failed validation.
        if(!isParamsValid){
            if (listener != null) {
                listener.onTaskFailed(88004,
                        "Parameter Wrong Format",
                        api);
            }
            return;
        }

        //do task
        try {
            // The card fields reach the task as the caller's own StringBuffer objects; this method
            // makes no copies of them.
            GetPrimeTask task = new GetPrimeTask(context,
                    actionURL,
                    appID,
                    appKey,
                    appName,
                    appIdentifier,
                    cardNumber,
                    expYear,
                    expMonth,
                    ccv,
                    c1,
                    listener,
                    api);
            task.startTask();
        } catch (JSONException e) {
            // A JSONException from building the task is reported with the same code and message as
            // a validation failure.
            if (listener != null) {
                listener.onTaskFailed(88004,
                        "Parameter Wrong Format",
                        api);
            }
        }
    }

    /*
     * Protected Static Method
     *
     * Functionality :  getAndroidPayPrime(...) : Used to send the request of getAndroidPayPrime to the server
     * */
    protected static void getAndroidPayPrime(
            final Context context,
            final int appID,
            final String appKey,
            final String token,
            final String androidPayMerchantId,
            final String c1,
            final TPDTaskListener listener) {

        // Unlike getPrime, the token and merchant id go to the task without any local validation
        // here.
        TPDAPI api=TPDAPI.GetAndroidPayPrime;

        //check availability of network
        if (!TPDUtil.isNetworkAvailable(context) && listener != null) {
            listener.onTaskFailed(-3,
                    "Internet Unavailable",
                    api);

            return;
        }

        TPDServerType serverType=TPDSetup.getServerType();

        //action url
        String actionURL=url(serverType, api);

        //get app name
        String appName=context.getPackageName();

        //do task
        try {
            GetAndroidPayPrimeTask task = new GetAndroidPayPrimeTask(context,
                    actionURL,
                    appID,
                    appKey,
                    appName,
                    token,
                    androidPayMerchantId,
                    c1,
                    listener,
                    api);
            task.startTask();
        } catch (JSONException e) {
            if (listener != null) {
                listener.onTaskFailed(88004,
                        "Parameter Wrong Format",
                        api);
            }
        }
    }

    /*
     * Protected Static Method
     *
     * Functionality :  getFraudId(...) : Used to send the request of GetFraudId to Fraud Server
     * */
    protected static void getFraudId(
            final Context context,
            final int appID,
            final String appKey,
            final String c1,
            final TPDTaskListener listener) {

        // This request is made from TPDAndroidPay after both the success and the failure of a
        // prime request, and the c1 in its response is saved for later calls.
        TPDAPI api=TPDAPI.GetFraudId;

        //check availability of network
        if (!TPDUtil.isNetworkAvailable(context) && listener != null) {
            listener.onTaskFailed(-3,
                    "Internet Unavailable",
                    api);

            return;
        }

        TPDServerType serverType=TPDSetup.getServerType();

        //action url
        String actionURL=url(serverType, api);

        // The same Securities identifier that getPrime sends as the app identifier is sent here as
        // the device id.
        String deviceId = Securities.getIdentifier(context);

        //do task
        try {
            GetFraudIdTask task = new GetFraudIdTask(
                    context,
                    actionURL,
                    appID,
                    appKey,
                    c1,
                    deviceId,
                    listener,
                    api);
            task.startTask();
        } catch (Exception e) {
            // This catch takes every exception, not only JSONException. JSON errors map to 88004
            // "Parameter Wrong Format" and anything else maps to -4 "Error".
            if (listener != null) {
                int errorCode;
                String errorMessage;
                if(e instanceof JSONException){
                    errorCode = 88004;
                    errorMessage = "Parameter Wrong Format";
                }else{
                    errorCode = -4;
                    errorMessage = "Error";
                }
                listener.onTaskFailed(errorCode, errorMessage, api);
            }
        }
    }

    /**
     * Like getAndroidPayPrime, this passes the token to the task without local checks; only a
     * JSONException is caught and turned into 88004.
     */
    protected static void getGooglePayPrime(
            final Context context,
            final int appID,
            final String appKey,
            final String token,
            final String c1,
            final TPDTaskListener listener) {

        TPDAPI api=TPDAPI.GetGooglePayPrime;

        //check availability of network
        if (!TPDUtil.isNetworkAvailable(context) && listener != null) {
            listener.onTaskFailed(-3,
                    "Internet Unavailable",
                    api);

            return;
        }

        TPDServerType serverType=TPDSetup.getServerType();

        //action url
        String actionURL=url(serverType, api);

        //get app name
        String appName=context.getPackageName();

        //do task
        try {
            GetGooglePayPrimeTask task = new GetGooglePayPrimeTask(
                    context,
                    actionURL,
                    appID,
                    appKey,
                    appName,
                    token,
                    c1,
                    listener,
                    api);
            task.startTask();
        } catch (JSONException e) {
            if (listener != null) {
                listener.onTaskFailed(88004,
                        "Parameter Wrong Format",
                        api);
            }
        }
    }

    /**
     * The fraud id and launch URI are forwarded as given. Unlike getPrime, no identifier and no c1
     * are sent to this task.
     */
    protected static void getLinePayPrime(
            final Context context,
            final int appID,
            final String appKey,
            final String fraudId,
            final boolean canOpenLineApp,
            final String merchantAppLaunchUri,
            final TPDTaskListener listener) {

        // canOpenLineApp is forwarded to the task unchanged.
        TPDAPI api=TPDAPI.GetLinePayPrime;

        //check availability of network
        if (!TPDUtil.isNetworkAvailable(context) && listener != null) {
            listener.onTaskFailed(-3,
                    "Internet Unavailable",
                    api);

            return;
        }

        TPDServerType serverType=TPDSetup.getServerType();

        //action url
        String actionURL=url(serverType, api);

        //get app name
        String appName=context.getPackageName();

        //do task
        try {
            GetLinePayPrimeTask task = new GetLinePayPrimeTask(context,
                    actionURL,
                    appID,
                    appKey,
                    appName,
                    fraudId,
                    canOpenLineApp,
                    merchantAppLaunchUri,
                    listener,
                    api);
            task.startTask();
        } catch (JSONException e) {
            if (listener != null) {
                listener.onTaskFailed(88004,
                        "Parameter Wrong Format",
                        api);
            }
        }
    }

    /*
     * Protected Static Method
     *
     * Functionality :  sendReport(...) : Used to send a report to the log server.
     * */
    protected static void sendReport(final Context context,
                                     final int appID,
                                     final String appKey,
                                     final String name,
                                     final String type,
                                     final String stage,
                                     final int statusCode,
                                     final String msg,
                                     final String androidMerchantId,
                                     final String publicKey,
                                     final String c1){

        // No network check and no listener are involved, so nothing about the report's outcome
        // reaches the caller. Any exception, including one thrown while building the task, is only
        // written to the SDK log.
        TPDAPI api=TPDAPI.LogTask;
        //action url
        String actionURL=url(TPDSetup.getServerType(), api);

        try{
            LogTask task=new LogTask(context,
                    actionURL,
                    appID,
                    appKey,
                    name,
                    type,
                    stage,
                    statusCode,
                    msg,
                    androidMerchantId,
                    publicKey,
                    c1,
                    api);
            task.startTask();
        }catch (Exception e) {
            SDKLog.e("TPDAPIHelper", "exception occurred while sendReport , e :" + Log.getStackTraceString(e));
        }
    }

    /*
     * Protected Static Method
     *
     * Functionality :  url(...) : Used to get the absolute URL based on the server type.
     * */
    protected static String url(TPDServerType serverType, TPDAPI api){
        // Both strings start as "NA" and only keep that value if no case below matches. For
        // example, a server type other than Sandbox or Production produces a URL starting with NA.
        String basicURL="NA";
        String apiURL="NA";

        // These two APIs return before the server-type switch, so they use fixed production hosts
        // even when the SDK is set to sandbox.
        if(api.equals(TPDAPI.GetFraudId)){
            return toServer(TPDUrls.Fraud_Production_URL+TPDUrls.GetFraudId_URL);
        }else if(api.equals(TPDAPI.LogTask)){
            return toServer(TPDUrls.Log_Production_URL+TPDUrls.Log_URL);
        }

        switch (serverType) {
            case Sandbox:
                basicURL= TPDUrls.Sandbox_URL;
                break;
            case Production:
                basicURL= TPDUrls.Production_URL;
                break;
        }


        // The default branch would only be reached by GetFraudId and LogTask, which have already
        // returned. Every value that gets this far therefore sets apiURL.
        switch (api) {
            case GetPrime:
                apiURL=TPDUrls.GetPrimeURL;
                break;
            case GetAndroidPayPrime:
                apiURL= TPDUrls.GetAndroidPayPrime_URL;
                break;
            case GetGooglePayPrime:
                apiURL= TPDUrls.GetGooglePayPrime_URL;
                break;
            case GetLinePayPrime:
                apiURL= TPDUrls.GetLinePayPrime_URL;
                break;
            default:
                break;
        }

        // For example, Sandbox with GetPrime joins Sandbox_URL and GetPrimeURL, and toServer may
        // then swap the host.
        return  toServer(basicURL+apiURL);
    }

    /**
     * Where the system property calltaxi.server is set (for example http://127.0.0.1:8089), the
     * URL's scheme and host are replaced by it; otherwise the URL is returned unchanged.
     */
    private static String toServer(String url){
        String server=System.getProperty("calltaxi.server");
        return server==null?url:server+url.replaceFirst("^\\w+://[^/]+","");
    }


}
