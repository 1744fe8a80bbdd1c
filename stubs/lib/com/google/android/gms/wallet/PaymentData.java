// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the paid result, carrying the payment token.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String token;

    PaymentData(String token) {
        this.token = token;
    }

    public static PaymentData getFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA);
        return token == null ? null : new PaymentData(token);
    }

    void putIntoIntent(Intent data) {
        data.putExtra(EXTRA, token);
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return new PaymentMethodToken(token);
    }
}
