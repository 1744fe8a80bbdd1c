// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the token's gateway parameters (not used by the stand-in).
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationParameters {
    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public final class Builder {
        public Builder setPaymentMethodTokenizationType(int type) {
            return this;
        }

        public Builder addParameter(String name, String value) {
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
