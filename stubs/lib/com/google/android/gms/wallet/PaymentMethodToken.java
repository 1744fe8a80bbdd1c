// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// a payment token (a JSON string).
package com.google.android.gms.wallet;

public final class PaymentMethodToken {
    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
