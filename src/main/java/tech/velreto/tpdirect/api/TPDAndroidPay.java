package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDAndroidPayListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.exception.TPDAndroidPayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDAndroidPayUtil;

/**
 * This class contains listeners and methods for Android Pay flow. The private listeners are for
 * Google services and the API tasks.
 */
public class TPDAndroidPay implements GoogleApiClient.OnConnectionFailedListener, TPDTaskListener {

    /**
     * Call order: canUserPayWithNetworks creates the GoogleApiClient, generateBuyButton and
     * confirmWallet use it, then getPrime exchanges the full wallet's token for a prime. This
     * object is its own task listener, so every prime result is followed by a fraud id request.
     */
    private FragmentActivity activity;
    private GoogleApiClient apiClient;
    private SupportWalletFragment walletFragment;
    private Context context;
    private TPDMerchant merchant;
    private TPDConsumer consumer;
    // Wallet environment: 1 for production, 3 otherwise
    private int environment = WalletConstants.ENVIRONMENT_TEST;
    private String token;
    private TPDAndroidPayListener listener;
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    private TPDSetup setup;

    /**
     * Initializes a TPDAndroidPay instance with required data, e.g. TPDMerchant and TPDConsumer
     * objects. The activity should be the one in which SupportWalletFragment lives.
     *
     * @param activity The activity this program works in.
     * @param merchant The merchant object defined by the developer.
     * @param consumer The consumer object.
     */
    public TPDAndroidPay(FragmentActivity activity, TPDMerchant merchant, TPDConsumer consumer) {
        // Missing arguments end construction early. All fields stay null except environment, which
        // keeps its default of 3.
        if (activity == null || merchant == null || consumer == null) {
            Log.e("TPDAndroidPay", "Incomplete parameters for TPDAndroidPay constructor.");
            return;
        }

        this.merchant = merchant;
        this.consumer = consumer;

        // This is read once here, so later server type changes don't reach this instance's wallet
        // environment.
        this.environment = (TPDSetup.getServerType().equals(TPDServerType.Production)) ?
                WalletConstants.ENVIRONMENT_PRODUCTION :
                WalletConstants.ENVIRONMENT_TEST;

        this.activity = activity;
        // API calls and reports use the application context. The activity is kept for the API
        // client and for fragment transactions.
        this.context = activity.getApplicationContext();
        this.setup = TPDSetup.getInstance(context);
    }

    /**
     * Checks if Android Pay is available and calls the listener.
     *
     * @param listener The listener to be added.
     * @param networks The allowed card networks.
     * @see TPDAndroidPayListener
     */
    public void canUserPayWithNetworks(final TPDAndroidPayListener listener, int... networks) {
        try {
            if (listener == null) {
                Log.w("TPDAndroidPay", "Need to add TPDAndroidPayListener for checking Networks");
                return;
            } else {
                // Stored in the field because onConnectionFailed reads it as well.
                this.listener = listener;
            }

            Wallet.WalletOptions options = new Wallet.WalletOptions.Builder()
                    .setEnvironment(environment)
                    .build();

            // Every call builds a new client and replaces apiClient, after the previous client's
            // auto-management is stopped so its id can be taken again. enableAutoManage ties the
            // client's connection to the activity and sends connection failures to
            // onConnectionFailed.
            if (apiClient != null) apiClient.stopAutoManage(activity);
            apiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Wallet.API, options)
                    .enableAutoManage(activity, this)
                    .build();

            IsReadyToPayRequest.Builder requestBuilder = IsReadyToPayRequest.newBuilder();

            // If no networks are passed, the request carries no allowed card network.
            for (int network : networks) {
                requestBuilder.addAllowedCardNetwork(network);
            }

            IsReadyToPayRequest request = requestBuilder.build();

            Wallet.Payments.isReadyToPay(apiClient, request)
                    .setResultCallback(new ResultCallback<BooleanResult>() {
                        @Override
                        public void onResult(BooleanResult booleanResult) {
                            // Three outcomes are possible. Ready gives true with an empty message.
                            // Not ready gives false with the want_to_use_android_pay string. A
                            // failed status gives false with an empty message.
                            if (booleanResult.getStatus().isSuccess()) {
                                if (booleanResult.getValue()) {
                                    listener.onReadyToPayChecked(true, "");
                                } else {
                                    listener.onReadyToPayChecked(
                                            false,
                                            apiClient.getContext().getString(R.string.want_to_use_android_pay));
                                }
                            } else {
                                if (listener != null)
                                    listener.onReadyToPayChecked(false, "");
                            }
                        }
                    });
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /**
     * Loads the full wallet for the confirmed masked wallet. The flow goes as follows:
     * TPDAndroidPay.confirmWallet(maskedWallet, cart, NUMBER), and then
     * TPDAndroidPay.getPrime(fullWallet, ...).
     *
     * @param maskedWallet The masked wallet object got from onActivityResult().
     * @param cart         The shopping cart object defined by the developer.
     * @param code         The request code. Should be unique in onActivityResult().
     * @throws TPDAndroidPayException If the cart total amount is under zero.
     * @see TPDAndroidPayException
     * @see TPDAndroidPay#getPrime
     */
    public void confirmWallet(MaskedWallet maskedWallet, TPDCart cart, int code)
            throws TPDAndroidPayException {
        // Parsing and the negative check sit outside the try, so a null cart or an unparsable
        // total reaches the caller as an exception rather than a report. A total of exactly 0.0 is
        // allowed.
        double total = Double.parseDouble(cart.calculateCartTotal());

        if (total < 0.0) {
            String msg = "TPDCart total amount can't be under zero.";
            TPDReporter.sendFunctionFailedReport(context, "confirmWallet", msg);
            throw new TPDAndroidPayException(msg);
        }

        try {
            String googleTransactionId = maskedWallet.getGoogleTransactionId();
            FullWalletRequest fullWalletRequest = TPDAndroidPayUtil.createFullWalletRequest(
                    cart,
                    googleTransactionId,
                    merchant.getCurrencyCode());
            // The full wallet arrives in onActivityResult under the given request code, not as a
            // return value.
            Wallet.Payments.loadFullWallet(apiClient, fullWalletRequest, code);
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /**
     * Generates the Android Pay buy button.
     *
     * @param containerId The view container to embed the Android Pay button.
     * @param code        The request code. Should be unique in onActivityResult().
     * @param cart        The shopping cart object defined by the developer.
     * @param options     The option of button. See WalletFragmentOptions.
     * @throws TPDAndroidPayException if done before canUserPayWithNetworks(), or if the total
     *                                amount is under zero.
     */
    public void generateBuyButton(FrameLayout containerId, int code, TPDCart cart,
                                  WalletFragmentOptions options)
            throws TPDAndroidPayException {
        // apiClient is only set by canUserPayWithNetworks, so that call must come first.
        if (apiClient == null) {
            String msg = "Whether Android Pay is available should be determined first";
            TPDReporter.sendFunctionFailedReport(context, "generateBuyButton", msg);
            throw new TPDAndroidPayException(msg);
        }

        double total = Double.parseDouble(cart.calculateCartTotal());

        if (total < 0.0) {
            String msg = "Total amount can't be under zero.";
            TPDReporter.sendFunctionFailedReport(context, "generateBuyButton", msg);
            throw new TPDAndroidPayException(msg);
        }

        try {
            // Without caller options, a default style is built that uses this instance's
            // environment.
            if (options == null) {
                WalletFragmentStyle walletFragmentStyle = new WalletFragmentStyle()
                        .setBuyButtonText(5)
                        .setBuyButtonAppearance(4)
                        .setBuyButtonWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
                WalletFragmentOptions fragmentOptions = WalletFragmentOptions.newBuilder()
                        .setEnvironment(environment)
                        .setFragmentStyle(walletFragmentStyle)
                        .setTheme(WalletConstants.THEME_LIGHT)
                        .setMode(1)
                        .build();

                walletFragment = SupportWalletFragment.newInstance(fragmentOptions);
            } else {
                walletFragment = SupportWalletFragment.newInstance(options);
            }

            MaskedWalletRequest request = TPDAndroidPayUtil.createMaskedWalletRequest(merchant,
                    consumer,
                    cart);

            WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams
                    .newBuilder()
                    .setMaskedWalletRequest(request)
                    .setMaskedWalletRequestCode(code)
                    .setAccountName(merchant.getMerchantName());

            walletFragment.initialize(startParamsBuilder.build());

            // replace() swaps out whatever fragment the container already holds, so calling again
            // installs a fresh button.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(containerId.getId(), walletFragment)
                    .commit();
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /**
     * Retrieves the prime for the payment token of the full wallet. The application information
     * should be set first. Appropriate errors will be returned if any error occurs.
     *
     * @param fullWallet      The full wallet object got from onActivityResult().
     * @param successCallback Interface to be called after obtaining result successfully
     * @param failureCallback Interface to be called after obtaining result unsuccessfully
     * @see TPDTokenSuccessCallback
     * @see TPDCardInfo
     * @see TPDTokenFailureCallback
     */
    public void getPrime(final FullWallet fullWallet,
                         TPDTokenSuccessCallback successCallback,
                         TPDTokenFailureCallback failureCallback) {
        try {
            // Callbacks are kept in fields. A second getPrime before the first finishes sends the
            // first result to the newer callbacks.
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
            this.token = fullWallet.getPaymentMethodToken().getToken();
            // Passing this routes the result to onTaskSuccess or onTaskFailed below. The c1 stored
            // from the last fraud id response is sent along.
            TPDAPIHelper.getAndroidPayPrime(
                    context,
                    TPDSetup.getInstance(context).getAppID(),
                    TPDSetup.getInstance(context).getAppKey(),
                    this.token,
                    merchant.getAndroidMerchantId(),
                    TPDSetup.getInstance(context).getStoredC1(),
                    this);
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
            if (failureCallback != null)
                failureCallback.onFailure(-4, "Error");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // This listener is only registered after the listener field is set, so listener is
        // non-null here.
        this.listener.onReadyToPayChecked(false, apiClient.getContext().getString(R.string.google_service_error));
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI api) {
        switch (api) {
            case GetAndroidPayPrime:
                if (this.failureCallback != null)
                    failureCallback.onFailure(status, message);

                // A failed prime still triggers a fraud id request.
                TPDAPIHelper.getFraudId(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(), this);
                // The report carries the merchant's Android merchant id and public key, or empty
                // strings when merchant is null.
                TPDReporter.sendApiFailedReport(
                        context,
                        TPDAPIHelper.TPDAPI.GetAndroidPayPrime,
                        "",
                        status, message,
                        (merchant == null) ? "" : merchant.getAndroidMerchantId(),
                        (merchant == null) ? "" : merchant.getPublicKey());
                break;

            // A fraud id failure is only logged and reported. No callback runs and no new request
            // starts, so failures cannot loop.
            case GetFraudId:
                SDKLog.d("TPDAndroidPay", " Get fraud id failed :" + message);
                TPDReporter.sendApiFailedReport(
                        context,
                        TPDAPIHelper.TPDAPI.GetFraudId,
                        "",
                        status, message,
                        (merchant == null) ? "" : merchant.getAndroidMerchantId(),
                        (merchant == null) ? "" : merchant.getPublicKey());
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI api) {
        switch (api) {
            case GetAndroidPayPrime:
                try {
                    String prime = response.getString("prime");
                    // The card info passed with the prime is empty: its strings are empty and its
                    // numbers are 0.
                    if (this.successCallback != null)
                        this.successCallback.onSuccess(prime, new TPDCardInfo("", "", "", 0, 0, "", "", ""));
                } catch (JSONException e) {
                    // A response without "prime" goes to the failure callback as -4 "Error".
                    if (this.failureCallback != null)
                        this.failureCallback.onFailure(-4, "Error");
                }
                // A fraud id is requested after every prime response, whether or not reading the
                // prime succeeded.
                TPDAPIHelper.getFraudId(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        this);
                break;
            case GetFraudId:
                try {
                    // The saved c1 is what later getPrime and getFraudId calls read through
                    // getStoredC1.
                    String c1 = response.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d("TPDAndroidPay", " exception while get fraud id :" + e.getMessage());
                }
                break;
            default:
                break;
        }
    }
}
