// Stand-in for the legacy Android Pay buy-button fragment of Google Play services (com.google.android.gms.wallet.fragment):
// the fragment's options (opaque).
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentOptions {
    public static Builder newBuilder() {
        return new WalletFragmentOptions().new Builder();
    }

    public final class Builder {
        public Builder setEnvironment(int environment) {
            return this;
        }

        public Builder setFragmentStyle(WalletFragmentStyle style) {
            return this;
        }

        public Builder setTheme(int theme) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public WalletFragmentOptions build() {
            return WalletFragmentOptions.this;
        }
    }
}
