// Stand-in for the legacy Android Pay buy-button fragment of Google Play services (com.google.android.gms.wallet.fragment):
// the fragment's start parameters (opaque).
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {
    public static Builder newBuilder() {
        return new WalletFragmentInitParams().new Builder();
    }

    public final class Builder {
        /**
         * Setters here drop their values, unlike the real WalletFragmentInitParams, which keeps
         * them for its getters.
         */
        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            return this;
        }

        public Builder setMaskedWallet(MaskedWallet wallet) {
            return this;
        }

        public WalletFragmentInitParams build() {
            return WalletFragmentInitParams.this;
        }
    }
}
