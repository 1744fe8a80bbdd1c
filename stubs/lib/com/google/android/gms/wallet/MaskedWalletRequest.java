// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the legacy Android Pay masked-wallet request (opaque; Android Pay answers unpaid).
package com.google.android.gms.wallet;

public final class MaskedWalletRequest {
    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {
        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
