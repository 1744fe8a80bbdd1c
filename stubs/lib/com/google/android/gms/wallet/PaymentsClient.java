// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the Google Pay client. It answers unpaid (not ready to pay; a payment request is cancelled)
// unless a test sets paid, and then it pays with a token of Google Pay's ECv1 shape.
package com.google.android.gms.wallet;

import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentsClient {
    /** Set only by tests: true stands for a phone with Google Pay set up whose user pays. */
    public static boolean paid;

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(paid);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!paid) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        try {
            TransactionInfo info = request.transactionInfo;
            String message = new JSONObject().put("totalPrice", info.getTotalPrice())
                    .put("currencyCode", info.getCurrencyCode()).toString();
            JSONObject signed = new JSONObject().put("encryptedMessage", base64(message))
                    .put("ephemeralPublicKey", base64("stand-in key")).put("tag", base64("stand-in tag"));
            String token = new JSONObject().put("signature", base64("stand-in signature"))
                    .put("protocolVersion", "ECv1").put("signedMessage", signed.toString()).toString();
            return Tasks.forResult(new PaymentData(token));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
