// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the legacy Android Pay full-wallet request (opaque; Android Pay answers unpaid).
package com.google.android.gms.wallet;

public final class FullWalletRequest {
    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public final class Builder {
        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
