// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// a ready-to-pay question (its contents do not change the stand-in's answer).
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    public static Builder newBuilder() {
        return new IsReadyToPayRequest().new Builder();
    }

    public final class Builder {
        public Builder addAllowedCardNetwork(int network) {
            return this;
        }

        public Builder addAllowedPaymentMethod(int method) {
            return this;
        }

        public IsReadyToPayRequest build() {
            return IsReadyToPayRequest.this;
        }
    }
}
