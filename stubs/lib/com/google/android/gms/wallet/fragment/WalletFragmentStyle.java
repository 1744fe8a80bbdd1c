// Stand-in for the legacy Android Pay buy-button fragment of Google Play services (com.google.android.gms.wallet.fragment):
// the button's look (nothing is drawn).
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentStyle {
    public WalletFragmentStyle setBuyButtonText(int text) {
        return this;
    }

    public WalletFragmentStyle setBuyButtonAppearance(int appearance) {
        return this;
    }

    public WalletFragmentStyle setBuyButtonWidth(int width) {
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsBackgroundColor(int color) {
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsTextAppearance(int resId) {
        return this;
    }
}
