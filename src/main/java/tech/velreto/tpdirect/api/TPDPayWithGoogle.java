package tech.velreto.tpdirect.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDPayWithGoogleListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * APIs for payment with your client apps. It is important that you need to call the setup function {@link TPDSetup#initInstance(Context, int, String, TPDServerType)}
 * before using any api.
 *
 * For checking whether your device can do payment with Google Pay, you could call {@link #canUserPayWithGoogle(TPDPayWithGoogleListener)} to check all the requirements.
 *
 * Just implement the interface {@link TPDTokenSuccessCallback} and {@link TPDTokenFailureCallback} for Google Pay in
 * order to receive the data, which includes prime or error message.
 *
 * For using Google Pay, you need to provide the supported card networks in TPDMerchant {@link TPDMerchant}
 * and the contact requirements in TPDConsumer.
 *
 * You could call {@link #getPrime(PaymentData, TPDTokenSuccessCallback, TPDTokenFailureCallback)} to get your prime after user has chosen Google Pay as the payment method.
 */
public class TPDPayWithGoogle implements TPDTaskListener {

    private TPDSetup setup;

    private Context appContext;
    private Activity activity;
    private TPDMerchant merchant;
    private TPDConsumer consumer;
    private PaymentsClient paymentsClient;
    /**
     * Stays at the test environment unless the constructor receives all three arguments.
     */
    private int environment = WalletConstants.ENVIRONMENT_TEST;
    private String token;
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;

    public TPDPayWithGoogle(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        // On any null argument, the constructor logs and returns. This leaves activity, merchant,
        // consumer and appContext null and the environment at test.
        if (activity == null || merchant == null || consumer == null) {
            Log.e("TPDPayWithGoogle", "Incomplete parameters for TPDPayWithGoogle constructor.");
            return;
        }

        this.merchant = merchant;
        this.consumer = consumer;

        // The environment follows the server type saved by TPDSetup, so real Google Pay needs
        // initInstance with Production.
        environment = TPDSetup.getServerType().equals(TPDServerType.Production) ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST;
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        setup = TPDSetup.getInstance(appContext);
    }

    /**
   * This method checks whether the user is ready to pay with Google Pay.
   * It will send you TPDPayWithGoogleListener:onReadyToPayChecked status for having Google Pay or not.
   *
   * @param listener to receive the status for Google Pay.
   */
    public void canUserPayWithGoogle(final TPDPayWithGoogleListener listener) {
        try {
            if (listener == null) {
                Log.w("TPDPayWithGoogle", "Need to add TPDPayWithGoogleListener for checking Networks");
                return;
            }
            // paymentsClient is created only here, so this must run before requestPayment.
            // Otherwise requestPayment hits a null client, and the exception is only reported.
            paymentsClient = Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder().setEnvironment(environment).build());
            // Accepts both plain and tokenized cards, matching the payment request built below.
            IsReadyToPayRequest.Builder builder = IsReadyToPayRequest.newBuilder().addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD).addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
            paymentsClient.isReadyToPay(builder.build()).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    try {
                        // getResult rethrows an API failure as ApiException, which is treated as
                        // not ready. The message is empty in every case.
                        boolean result = task.getResult(ApiException.class);
                        if (result) {
                            listener.onReadyToPayChecked(true, "");
                        } else {
                            listener.onReadyToPayChecked(false, "");
                        }
                    } catch (ApiException e) {
                        listener.onReadyToPayChecked(false, "");
                    }
                }
            });
        } catch (Exception e){
            TPDReporter.sendExceptionHappendReport(appContext,e);
        }
    }

    private PaymentDataRequest buildPaymentDataRequest(TransactionInfo transactionInfo) {

        ArrayList<Integer> allowedNetworks = new ArrayList<>();

        // A null array throws here; requestPayment catches it and reports it.
        int[] supportedNetworks = merchant.getSupportedNetworks();
        for (int supportedNetwork : supportedNetworks) {
            allowedNetworks.add(supportedNetwork);
        }

        // Phone, email and shipping requirements come from TPDConsumer. The card networks come
        // from TPDMerchant.
        final PaymentDataRequest.Builder builder = PaymentDataRequest.newBuilder().setTransactionInfo(transactionInfo).addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD).addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD).setPhoneNumberRequired(consumer.isPhoneNumberRequired()).setEmailRequired(consumer.isEmailRequired()).setShippingAddressRequired(consumer.isShippingAddressRequired()).setCardRequirements(CardRequirements.newBuilder().addAllowedCardNetworks(allowedNetworks).build());
        // The token is produced for a payment gateway named by a string resource.
        final PaymentMethodTokenizationParameters.Builder parameters = PaymentMethodTokenizationParameters.newBuilder().setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY).addParameter("gateway", appContext.getString(R.string.gateway_processor_name)).addParameter("gatewayMerchantId","YOUR_GATEWAY_MERCHANT_ID");
        builder.setPaymentMethodTokenizationParameters(parameters.build());
        return builder.build();
    }

    /**
     * This method requests payment data from Google Pay.
     * The result is delivered to the activity's onActivityResult with the given request code.
     *
     * @param transactionInfo such as price that is needed for Google Pay service.
     * @param requestCode is a request code for activity result.
     */
    public void requestPayment(TransactionInfo transactionInfo, int requestCode) {

        try{
            final PaymentDataRequest request = buildPaymentDataRequest(transactionInfo);
            if (request != null) {
                // AutoResolveHelper delivers the result to the activity's onActivityResult under
                // requestCode. Pass the PaymentData from there to getPrime.
                AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this.activity, requestCode);
            }
        } catch (Exception e){
            TPDReporter.sendExceptionHappendReport(appContext,e);
        }
    }

    /**
     * This function retrieves prime from the server with the configured App Id & Key.
     *
     * For getting the result, you must set class to implement {@link TPDTokenSuccessCallback} and {@link TPDTokenFailureCallback}.
     *
     * It will return an prime if successful in the TPDTokenSuccessCallback:onSuccess.
     *
     * @param paymentData for getting response data from Google Pay.Can't be null, otherwise you can't get token.
     * @param successCallback for success reading of prime.Can't be null, otherwise you can't get prime.
     * @param failureCallback for failure reading of prime.Can't be null, otherwise you can't get any response.
     */
    public void getPrime(PaymentData paymentData, TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try{
            // The callbacks are stored before the token is read. A null paymentData still replaces
            // them, and the exception is reported and sent to the failure callback as -4 "Error".
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
            token = paymentData.getPaymentMethodToken().getToken();
            TPDAPIHelper.getGooglePayPrime(appContext, TPDSetup.getInstance(appContext).getAppID(), TPDSetup.getInstance(appContext).getAppKey(), token, TPDSetup.getInstance(appContext).getStoredC1(), this);
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(appContext,e);
            if (failureCallback != null) {
                failureCallback.onFailure(-4, "Error");
            }
        }
    }

    @Override
    public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api) {
        switch(api) {
            case GetFraudId: {
                SDKLog.d("TPDPayWithGoogle"," Get fraud id failed :"+ msg);
                TPDReporter.sendApiFailedReport(appContext, api, "", status, msg, "", "");
            } break;
            // The failure callback runs first, and a fraud id refresh is still started afterwards.
            case GetGooglePayPrime: {
                if (failureCallback != null) {
                    failureCallback.onFailure(status, msg);
                }

                TPDAPIHelper.getFraudId(appContext,
                        TPDSetup.getInstance(appContext).getAppID(),
                        TPDSetup.getInstance(appContext).getAppKey(),
                        TPDSetup.getInstance(appContext).getStoredC1(),
                        this);
                TPDReporter.sendApiFailedReport(appContext, api, "", status, msg, "", "");
            }
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI api) {
        switch(api) {
            case GetFraudId: {
                try {
                    String c1 = response.getString("c1");
                    TPDSetup.getInstance(appContext).saveC1(c1);

                } catch (Exception e){
                    SDKLog.d("TPDPayWithGoogle"," exception while get fraud id :"+ e.getMessage());
                }
            } break;
            case GetGooglePayPrime: {
                try {
                    String prime = response.getString("prime");

                    if (this.successCallback != null) {

                        // Unlike Line Pay, no cs_key is read or saved here. The card info is
                        // always empty strings and zeros.
                        this.successCallback.onSuccess(prime, new TPDCardInfo("","","",0,0,"","",""));
                    }
                } catch (JSONException e) {
                    if (this.failureCallback != null) {
                        this.failureCallback.onFailure(-4, "Error");
                    }
                }
                // The fraud id refresh runs after both success and a JSON error.
                TPDAPIHelper.getFraudId(appContext,
                        TPDSetup.getInstance(appContext).getAppID(),
                        TPDSetup.getInstance(appContext).getAppKey(),
                        TPDSetup.getInstance(appContext).getStoredC1(),
                        this);
            }break;
        }
    }
}
