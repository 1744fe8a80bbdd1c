/*
 * Runs a payment through TPDLinePay from a plain object. The constructor saves the order data and
 * requests a prime, and the SDK answers through onSuccess or onFailure on this same object. On
 * success, PostRequest sends the data and the prime on a worker thread. The JSON reply is then
 * parsed on the main looper, and a successful result opens its payment URL. A progress dialog
 * covers the wait for the prime.
 */
package LinePay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;

import tech.velreto.tpdirect.api.TPDCardInfo;
import tech.velreto.tpdirect.api.TPDLinePay;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.exception.TPDLinePayException;

public class LineMainActivity implements TPDTokenFailureCallback, TPDTokenSuccessCallback {
    public static final String TAG = "LineMainActivity";
    String Prime ;
    TPDLinePay tpdLinePay;
    private static final int REQUEST_READ_PHONE_STATE = 101;
    String Account ;
    int Amount ;
    String AppID ;
    String Code ;
    int CouponID ;
    String LatString ;
    String LngString ;
    String MerchantID ;
    String UserName ;
    String ClientID ;
    Context context;

    /**
     * Building an instance starts the payment. If creating TPDLinePay or calling getPrime throws
     * TPDLinePayException, its message is shown as a toast and no callback follows.
     */
    public LineMainActivity(Context context, String account, int amount, String appID, String code, int couponID, String latString, String lngString, String merchantID, String userName){
        this.context = context;
        Account = account;
        AppID = appID;
        Code = code;
        LatString = latString;
        LngString = lngString;
        MerchantID = merchantID;
        UserName = userName;

        Amount = amount;
        CouponID = couponID ;

        try {
            tpdLinePay = new TPDLinePay(this.context, AppConstants.TAPPAY_LINEPAY_RESULT_CALLBACK_URI);
            showProgressDialog(this.context); // 在呼叫 getPrime 之前叫出 progress dialog
            tpdLinePay.getPrime(this, this);
        } catch (TPDLinePayException e) {
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static int getRequestReadPhoneState() {
        return REQUEST_READ_PHONE_STATE;
    }

    private ProgressDialog mProgressDialog;

    /**
     * Builds the dialog lazily, once, and reuses it after that, keeping the context from the first
     * call.
     */
    private void showProgressDialog(Context context) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never built or is not showing, so each callback can call it
     * freely.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String prime, TPDCardInfo tpdCardInfo) {
        hideProgressDialog();
        // Uses the prime from this callback together with the order data the constructor saved.
        LinePayWithPrime(Account,Amount,AppID,Code,CouponID,LatString,LngString,MerchantID,prime,UserName);
    }

    @Override
    public void onFailure(int status, String message) {
        hideProgressDialog();
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }


    /**
     * These parameters shadow the fields of the same names. The anonymous runnables capture them,
     * so they must stay effectively final.
     */
    void LinePayWithPrime(String Account,int Amount,String AppID,String Code,int CouponID,String LatString,String LngString,String MerchantID,String Prime,String UserName) {

        final PostRequest postRequest = new PostRequest();
        final PostResponses postResponses = new PostResponses();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    // Runs on the worker thread; the result may be null, and the main-thread step
                    // then skips it.
                    final String jsonString = postRequest.LinePayWithPrime(Account,Amount,AppID,Code,CouponID,LatString,LngString,MerchantID,Prime,UserName);
                    // Work moves to the context's main looper because starting an activity must
                    // happen on the UI thread.
                    Handler mainHandler = new Handler(context.getMainLooper());
                    //把要執行的動作塞到mainHandler的事件佇列裡面
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 確保在主執行緒中執行
                            if (jsonString != null) {
                                postResponses.LinePayWithPrime(jsonString);

                                // Only a successful parse leads anywhere; a null reply or an
                                // unsuccessful result ends with no message.
                                if (postResponses.isSuccess()) {
                                    // Opens the payment URL with ACTION_VIEW and lets the system
                                    // pick the app.
                                    Uri uri = Uri.parse(postResponses.getPaymentUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });

            }
        });
        thread.start();
    }
}
