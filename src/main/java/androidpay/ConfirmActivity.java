/*
 * Shows the masked wallet chosen earlier in a wallet details fragment. When the confirm button is
 * pressed, it asks Google Play services for the full wallet and sends that wallet's payment token
 * to the server. onCreate reads the masked wallet and item info from the launching intent, adds
 * the fragment and builds an auto-managed API client. onClick calls getFullWallet, and the result
 * comes back through onActivityResult under REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET. The server post
 * runs on a background thread using login, coupon, position and driver keys from MainActivity.sp,
 * and every dialog or progress change is posted back to the main looper.
 */
package androidpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.velvevo.calltaxi.MainActivity;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.MapUtils;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentMode;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;

public class ConfirmActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {
    /**
     * Request code the wallet fragment uses when the user changes the masked wallet;
     * onActivityResult matches it to take the new masked wallet.
     */
    public static final int REQUEST_CODE_CHANGE_MASKED_WALLET = 102;
    /**
     * Request code passed to loadFullWallet; its outcome, either a full wallet or a replacement
     * masked wallet, comes back to onActivityResult under it.
     */
    public static final int REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET = 103;
    /**
     * Keys of the extras read from the launching intent in onCreate; EXTRA_MASKED_WALLET is also
     * written back onto that intent when the screen relaunches itself with a new masked wallet.
     */
    public static final String EXTRA_ENVIRONMENT = "EXTRA_ENVIRONMENT";
    public static final String EXTRA_MASKED_WALLET = "EXTRA_MASKED_WALLET";
    public static final String EXTRA_ITEMINFO = "EXTRA_ITEMINFO";
    Button btn_confirm;
    /**
     * Token string taken from the full wallet, set just before the background thread posts it to
     * the server.
     */
    String PayTokenData;
    private FullWalletRequest fullWalletRequest;
    private MaskedWallet mMaskedWallet;
    private GoogleApiClient mGoogleApiClient;
    private SupportWalletFragment mWalletFragment;
    private ItemInfo itemInfo;
    private FullWallet fullWallet;
    private boolean isTest;
    /**
     * Kept so the same intent, still carrying its item info, can relaunch this screen when the
     * full-wallet call returns a new masked wallet instead of a full one.
     */
    private Intent mActivityLaunchIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        mActivityLaunchIntent = getIntent();
        // The fragment built a few lines below is seeded with this masked wallet, so it must be
        // read before createAndAddWalletFragment runs.
        mMaskedWallet = getIntent().getParcelableExtra(EXTRA_MASKED_WALLET);
        itemInfo = getIntent().getParcelableExtra(EXTRA_ITEMINFO);
        // Defaults to true when the extra is absent.
        isTest = getIntent().getBooleanExtra(EXTRA_ENVIRONMENT, true);
        btn_confirm = (Button) findViewById(R.id.btn_androidpay_confirm);
        btn_confirm.setOnClickListener(this);
        createAndAddWalletFragment();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes connection failures to onConnectionFailed; the environment comes from
        // Constants, not from the intent extra.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(Constants.WALLET_ENVIRONMENT)
                        .setTheme(WalletConstants.THEME_LIGHT)
                        .build())
                .build();
    }

    /**
     * Builds a wallet fragment in selection-details mode, seeded with the current masked wallet,
     * and puts it in the frameLayout container, replacing any fragment already there. When the
     * user changes the selection from the fragment, the result returns under
     * REQUEST_CODE_CHANGE_MASKED_WALLET.
     */
    private void createAndAddWalletFragment() {
        WalletFragmentStyle walletFragmentStyle = new WalletFragmentStyle()
                .setMaskedWalletDetailsBackgroundColor(Color.WHITE)
                .setMaskedWalletDetailsTextAppearance(R.style.DetailsTextAppearance);
        WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
                .setEnvironment(Constants.WALLET_ENVIRONMENT)
                .setFragmentStyle(walletFragmentStyle)
                .setTheme(WalletConstants.THEME_LIGHT)
                .setMode(WalletFragmentMode.SELECTION_DETAILS)
                .build();
        mWalletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);
        WalletFragmentInitParams.Builder startParamsBuilder =
                WalletFragmentInitParams.newBuilder()
                        .setMaskedWallet(mMaskedWallet)
                        .setMaskedWalletRequestCode(REQUEST_CODE_CHANGE_MASKED_WALLET);
        mWalletFragment.initialize(startParamsBuilder.build());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, mWalletFragment)
                .commit();
    }

    /**
     * Builds the full-wallet request from the item info and the transaction id of the current
     * masked wallet, so it matches the wallet last shown or changed. loadFullWallet delivers the
     * outcome to onActivityResult with REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET.
     */
    private void getFullWallet() {
        fullWalletRequest = WalletUtil.createFullWalletRequest(itemInfo,
                mMaskedWallet.getGoogleTransactionId());
        Wallet.Payments.loadFullWallet(mGoogleApiClient,
                fullWalletRequest,
                REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET);
    }

    /**
     * Handles two request codes. A masked-wallet change only replaces mMaskedWallet and returns. A
     * full-wallet load either posts the token, relaunches with a new masked wallet, or hides the
     * progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays -1 when no intent came back; with an intent but no error extra, the code becomes
        // 0.
        int errorCode = -1;
        if (data != null) {
            errorCode = data.getIntExtra(WalletConstants.EXTRA_ERROR_CODE, 0);
        }
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_MASKED_WALLET:
                if (resultCode == BaseActivity.RESULT_OK) {
                    if (data.hasExtra(WalletConstants.EXTRA_MASKED_WALLET)) {
                        mMaskedWallet = data
                                .getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                    }
                }
                // Returns without calling super, so the superclass never receives this request
                // code.
                return;
            case REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET:
                switch (resultCode) {
                    case BaseActivity.RESULT_OK:
                        if (data != null) {
                            if (data.hasExtra(WalletConstants.EXTRA_FULL_WALLET)) {
                                fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
                                // getPaymentToken reads the token string from the full wallet's
                                // payment method token.
                                PayTokenData = getPaymentToken(fullWallet);
                                final PostRequest postRequest = new PostRequest();
                                final PostResponses postResponses = new PostResponses();
                                // The network post runs off the main thread; each UI step it
                                // triggers is posted back through a Handler on the main looper.
                                new Thread(new Runnable() {
                                    public void run() {
                                        // Sends the login id, merchant name, app id, an empty
                                        // string, coupon code and id, staged latitude and
                                        // longitude, driver id, the token and a fixed 3. Any
                                        // missing key falls back to the same default that
                                        // onDestroy writes.
                                        final String jsonResponse = postRequest.AndroidPayWithPaymentToken(MainActivity.sp.getString("LoginID", ""),
                                                Constants.MERCHANT_NAME, Constants.AppID, "",
                                                MainActivity.sp.getString("code", ""),
                                                MainActivity.sp.getInt("AndroidPay_CouponID", 0),
                                                MainActivity.sp.getString("androidPay_Lat", "0.0"),
                                                MainActivity.sp.getString("androidPay_Lng", "0.0"),
                                                MainActivity.sp.getString("AndroidPay_DriverID", ""),
                                                PayTokenData, 3);
                                        // The response is parsed before the null check below;
                                        // isSuccess and getReason are read only for a non-null
                                        // response.
                                        postResponses.AndroidPayWithPaymentToken(jsonResponse);

                                        if (jsonResponse != null) {
                                            if (postResponses.isSuccess()) {
                                                new Handler(MainActivity.context.getMainLooper())
                                                        .post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Success dialog; its button hides the progress
                                                                // dialog and returns to the map.
                                                                setAlertDialog1Event("交易成功", "您可於選單>信用卡管理>交易查詢，查詢您的交易紀錄!");
                                                            }
                                                        });
                                            } else {
                                                new Handler(MainActivity.context.getMainLooper())
                                                        .post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Failure dialog showing the reason text parsed from
                                                                // the server response.
                                                                setAlertDialog1Event("交易失敗", postResponses.getReason());
                                                            }
                                                        });
                                            }
                                        } else {
                                            new Handler(MainActivity.context.getMainLooper())
                                                    .post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A null response gets a generic failure dialog with
                                                            // the same title and message.
                                                            setAlertDialog1Event("交易失敗", "交易失敗");
                                                        }
                                                    });
                                        }
                                    }
                                }).start();
                            } else if (data.hasExtra(WalletConstants.EXTRA_MASKED_WALLET)) {
                                // No full wallet but a new masked wallet came back: the progress
                                // is hidden and this screen relaunches with the new wallet stored
                                // in the kept launch intent, so the fragment and the next request
                                // use it.
                                new Handler(MainActivity.context.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() { hideProgressDialog(); }
                                        });
                                mMaskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                                mActivityLaunchIntent.putExtra(EXTRA_MASKED_WALLET, mMaskedWallet);
                                startActivity(mActivityLaunchIntent);
                            }
                        }
                        break;
                    // The user cancelled the full-wallet flow; only the progress dialog is hidden,
                    // so confirm can be pressed again on this screen.
                    case BaseActivity.RESULT_CANCELED:
                        new Handler(MainActivity.context.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() { hideProgressDialog(); }
                                });
                        break;
                    // Any other result code hides the progress and passes the error code, -1 if no
                    // intent came back, to handleError.
                    default:
                        new Handler(MainActivity.context.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() { hideProgressDialog(); }
                                });
                        handleError(errorCode);
                        break;
                }
                break;
            case WalletConstants.RESULT_ERROR:
                // Passes the error code to handleError and returns without calling super.
                handleError(errorCode);
                return;
            default:
                break;
        }
        // Reached for the full-wallet code and for unknown codes; the masked-wallet change and
        // RESULT_ERROR cases return earlier.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the full-wallet load, then shows the progress dialog. The result handlers hide it
     * again; after a server reply it stays up until the dialog's button is pressed.
     */
    @Override
    public void onClick(View v) {
        getFullWallet();
        new Handler(MainActivity.context.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() { showProgressDialog(); }
                });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the staged payment keys to the same defaults the server call reads. This stops a
        // later payment from reusing this coupon, position or driver. A screen only recreated for
        // a configuration change (rotation) keeps them for the payment it still sends.
        if (isChangingConfigurations())
            return;
        MapUtils.editor.putString("code", "").apply();
        MapUtils.editor.putInt("AndroidPay_CouponID", 0).apply();
        MapUtils.editor.putString("androidPay_Lat", "0.0").apply();
        MapUtils.editor.putString("androidPay_Lng", "0.0").apply();
        MapUtils.editor.putString("AndroidPay_DriverID", "").apply();
    }

    /**
     * Returns the raw token string of the full wallet's payment method token; this value is what
     * the server call sends.
     */
    private String getPaymentToken(FullWallet fullWallet) {
        return fullWallet.getPaymentMethodToken().getToken();

    }

    /**
     * Shows a dialog with one confirm button. Pressing it hides the progress dialog and opens
     * MapActivity with FLAG_ACTIVITY_CLEAR_TOP. If a MapActivity is already in the task, that flag
     * finishes every activity above it, this one included.
     */
    private void setAlertDialog1Event(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler(MainActivity.context.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                            }
                                        });
                                Intent intent = new Intent(ConfirmActivity.this, MapActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                .show();
    }
}
