package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.exception.TPDLinePayException;
import tech.velreto.tpdirect.model.Securities;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

/**
 *
 * APIs for payment with your client apps. It is important that you need to call the setup function {@link TPDSetup#initInstance(Context, int, String, TPDServerType)}
 * before using any api.
 *
 * For checking whether your device can do payment with Line Pay, you could call {@link #isLinePayAvailable(Context)} to check all the requirements.
 *
 * Just implement the interface {@link TPDTokenSuccessCallback} and {@link TPDTokenFailureCallback} for Line Pay in
 * order to receive the data, which includes prime and TPDCardInfo, and use this prime to pay for the order.
 *
 * You could call {@link #getPrime(TPDTokenSuccessCallback, TPDTokenFailureCallback)} to get your prime after user has chosen Line Pay as the payment method.
 *
 * For parsing the result returned to your app, please see {@link #parseToLinePayResult(Context, Uri)}
 */
public class TPDLinePay implements TPDTaskListener {

    /**
     * Both callbacks come from the most recent getPrime call that passed the availability check.
     * onTaskSuccess and onTaskFailed report through whichever pair is stored when the response
     * arrives.
     */
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    /**
     * This is always the application context. The instance can therefore outlive the Activity that
     * created it, and redirectWithUrl needs FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * Create a TPDLinePay object for Line Pay using, an app launch uri must be provided. It is to perform redirecting after choosing Line Pay as payment method. {@link TPDSetup#initInstance(Context, int, String, TPDServerType)} is also needed before the use of any APIs in the SDK.
     *
     * @param context for initialize this class.
     * @param merchantAppLaunchUri You have to give an app launch uri and add an activity with same <data.scheme> in AndroidManifest.xml for the result of LinePay. The scheme will be the uri you provide.
     *
     * @throws TPDLinePayException if the uri is invalid.
     */
    public TPDLinePay(Context context, String merchantAppLaunchUri) throws TPDLinePayException{
        // The uri is validated before anything is stored, so an invalid value never replaces the
        // launch uri kept in preferences.
        if (!Validation.isUriValid(merchantAppLaunchUri)) {
            String msg = "This app uri is invalid. : " + merchantAppLaunchUri;
            TPDReporter.sendFunctionFailedReport(context,"TPDLinePay",msg);
            throw new TPDLinePayException(msg);
        }
        this.context = context.getApplicationContext();
        // This stored uri is what parseToLinePayResult compares incoming results against. It is
        // also sent with every Line Pay prime request.
        TPDSetup.getInstance(context).saveMerchantAppLaunchUri(merchantAppLaunchUri);
    }

    /**
     * This is a helper function to parse the result from intent after choosing Line Pay.
     * @param context
     * @param uri the uri your app received, including the cs checksum.
     * @return A TPDLinePayResult object including the status, rec_trade_id, bank_transaction_id and order_number.
     * @throws TPDLinePayException if the uri is empty, inconsistent or fails the checksum.
     */
    public static TPDLinePayResult parseToLinePayResult(Context context,Uri uri) throws TPDLinePayException{
        //check data is not null
        if (uri == null || uri.toString().isEmpty()) {
            throw new TPDLinePayException("Invalid data for parsing Line Pay Result.");
        }

        SDKLog.d("TPDLinePay","Now parsing incoming intent:" + uri.toString());

        // This is an empty string if no TPDLinePay was ever constructed, which makes every uri
        // fail the comparison below.
        String appLaunchUri = TPDSetup.getInstance(context).getMerchantAppLaunchUri();

        String scheme = uri.getScheme();
        String host = uri.getHost();

        //check app launch uri is same as the one stored
        String parsedAppUri = scheme + "://" + host;

        if (!appLaunchUri.equals(parsedAppUri)) {
            throw new TPDLinePayException("Inconsistent Uri.");
        }

        //get cs checksum
        String cs = uri.getQueryParameter("cs");

        //if cs is null or empty string,throws TPDLinePayException
        if (cs == null || cs.isEmpty()) {
            throw new TPDLinePayException("Invalid data for parsing Line Pay Result.");
        }

        //Build result query for checksum computing
        String resultQuery = buildResultQuery(uri);

        try {
            // The key is the cs_key saved from the last successful GetLinePayPrime response. The
            // HMAC is computed over the rebuilt query, so the order of parameters in the incoming
            // uri does not matter.
            String csKey = TPDSetup.getInstance(context).getCsKey();

            String checksum = hmacSha256Hex(resultQuery, csKey);

            if (!cs.equals(checksum))  throw new TPDLinePayException("Invalid data for parsing Line Pay Result.");

        } catch (Exception e) {
            // This catch also receives the mismatch thrown just above. A wrong checksum, a missing
            // key and an algorithm error therefore all surface with the same message.
            throw new TPDLinePayException("Invalid data for parsing Line Pay Result.");
        }

        //get status
        String status = uri.getQueryParameter("status");
        //get rec_trade_id
        String recTradeId = uri.getQueryParameter("rec_trade_id");

        String bankTransaction = uri.getQueryParameter("bank_transaction_id");
        //get order_number
        String orderNum = uri.getQueryParameter("order_number");

        // The status must be an integer string. A non-numeric status throws NumberFormatException
        // rather than TPDLinePayException.
        return TPDLinePayResult.generateTPDLinePayResult(Integer.parseInt(status),recTradeId,bankTransaction,orderNum);
    }

    /**
     * This is a helper function to generate the query string based on uri.
     * @param uri the uri your app received.
     * @return a query string for you to compute checksum .
     */
    private static String buildResultQuery(Uri uri){
        String status = uri.getQueryParameter("status");
        String recTradeId = uri.getQueryParameter("rec_trade_id");
        String bankTransaction = uri.getQueryParameter("bank_transaction_id");
        String orderNum = uri.getQueryParameter("order_number");
        // The field order is fixed and must match the string the cs was computed from. Example:
        // "status=0&rec_trade_id=R1", or
        // "status=0&rec_trade_id=R1&bank_transaction_id=B1&order_number=O1". Values are the
        // decoded forms returned by getQueryParameter.
        String resultQuery = "status=" + status + "&" + "rec_trade_id=" + recTradeId;

        //bank_transaction_id and order_number are only part of the query when bank_transaction_id is not empty
        if (bankTransaction != null && !bankTransaction.isEmpty()) {
            resultQuery += "&bank_transaction_id=" + bankTransaction + "&order_number=" + orderNum;
        }
        return resultQuery;
    }

    /**
     * This is a helper function to compute checksum. We use secretKey and hmacSha256Hex method
     * @param query string of parameters.
     * @param secretKey csKey issued by the server.
     * @return a checksum string for you.
     * @throws Exception for java.lang.NoSuchAlgorithmException && java.security.InvalidKeyException
     */
    private static String hmacSha256Hex(String query, String secretKey) throws Exception {
        // On Android, getBytes uses UTF-8, so the key and query bytes do not depend on the device
        // locale.
        SecretKey secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
        Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
        mac.init(secretKeySpec);

        // cs must equal this string exactly, so the hex case and width must match what byteToHex
        // produces.
        return Securities.byteToHex(mac.doFinal(query.getBytes()));
    }

    /**
     * This is a helper function to check if app has installed needed Line App in your device.
     * @param context
     * @return available status for your device
     */
    private static boolean isLinePayAppInstalled(Context context){
        final String BUY_PACKAGE = "jp.naver.line.android";
        // The installed Line app's versionCode must be at least 230. Lower versions count as not
        // installed.
        final int BUY_VERSION = 230;
        boolean isAvailable = false;
        PackageManager pm = context.getPackageManager();

        try {

            PackageInfo appInfo = pm.getPackageInfo(BUY_PACKAGE, 0);

            if (BUY_VERSION <= appInfo.versionCode) {
                isAvailable = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is still reported before the method returns false.
            TPDReporter.sendExceptionHappendReport(context,e);
        }
        return isAvailable;
    }

    /**
     * This returns the availability of your Line Pay status. On tablets, or if the Line App is installed, this function returns true. Otherwise, false.
     * You must check this status when implementing Line Pay.
     * @param context
     * @return  availability status.
     */
    public static boolean isLinePayAvailable(Context context){
        boolean isAvailable = false;

        // Tablets count as available without checking for the app. getPrime still tells the server
        // whether the app is installed.
        if (TPDUtil.isTablet(context)) {
            isAvailable = true;
        } else {
            isAvailable = isLinePayAppInstalled(context);
        }

        return isAvailable;
    }

    /**
     * This function retrieves Prime from the server with the configured App Id & Key.
     *
     * For getting the result, you must set class to implement {@link TPDTokenSuccessCallback} and {@link TPDTokenFailureCallback}.
     *
     * After you get prime successfully, it will return prime with your Line Pay configurations.
     *
     * @param successCallback for success reading of prime.Can't be null, otherwise you can't get prime.
     * @param failureCallback for failure reading of prime.
     */
    public void getPrime(TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback){

        try {
            //check whether the device can pay with Line Pay
            boolean canPayment = isLinePayAvailable(context);

            // Callbacks are replaced only when a request is actually sent; on the unavailable path
            // the previous pair stays stored.
            if (canPayment) {
                this.successCallback = successCallback;
                this.failureCallback = failureCallback;

                // The install check is repeated here so the server learns whether the app is
                // present, even on a tablet where availability skipped it.
                TPDAPIHelper.getLinePayPrime(
                        context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        isLinePayAppInstalled(context),
                        TPDSetup.getInstance(context).getMerchantAppLaunchUri(),
                        this);
            }else if (failureCallback != null) {
                // With a null failureCallback, the unavailable case produces no notification at
                // all.
                failureCallback.onFailure(88008, "Line Pay is unavailable");
            }

        } catch (Exception e){
            // Exceptions are only reported; neither callback is called.
            TPDReporter.sendExceptionHappendReport(context,e);
        }
    }

    @Override
    public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api) {
        switch(api) {
            case GetFraudId: {
                SDKLog.d("TPDLinePay"," Get fraud id failed :"+ msg);
                TPDReporter.sendApiFailedReport(context,api,"",status,msg,"","");
            }break;
            // The failure callback runs first, and a fraud id refresh is still started afterwards.
            case GetLinePayPrime: {
                if (failureCallback != null) {
                    failureCallback.onFailure(status, msg);
                }
                TPDAPIHelper.getFraudId(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        this);
                TPDReporter.sendApiFailedReport(context,api,"",status,msg,"","");
            }
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI api) {

        switch(api) {
            case GetFraudId: {
                try {
                    String c1 = response.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);

                } catch (Exception e){
                    SDKLog.d("TPDLinePay"," exception while get fraud id :"+ e.getMessage());
                }

            }break;
            case GetLinePayPrime: {
                try {

                    String prime = response.getString("prime");

                    // cs_key is saved before onSuccess so a result uri arriving afterwards can be
                    // verified. A response missing cs_key goes to the JSONException branch, so
                    // onSuccess is not called even when a prime is present.
                    String csKey = response.getString("cs_key");

                    TPDSetup.getInstance(context).saveCsKey(csKey);

                    if (this.successCallback != null) {
                        // This payment method returns a TPDCardInfo made only of empty strings and
                        // zeros.
                        this.successCallback.onSuccess(prime, new TPDCardInfo("","",
                                "",0,0,
                                "","",""));
                    }
                } catch (JSONException e) {
                    if (this.failureCallback != null) {
                        this.failureCallback.onFailure(-4, "Error");
                    }
                }
                // The fraud id refresh runs after both a success and a JSON error, and its
                // response saves a new c1.
                TPDAPIHelper.getFraudId(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        this);
            }break;
        }
    }

    /**
     * Simply used for redirecting to LinePay App
     * @param paymentUrl issued from LinePay.
     */
    public void redirectWithUrl(String paymentUrl) {
        Uri linePayUri = Uri.parse(paymentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW,linePayUri);
        // Starting an activity from an application context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
