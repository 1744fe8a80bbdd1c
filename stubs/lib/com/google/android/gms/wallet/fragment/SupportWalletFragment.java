// Stand-in for the legacy Android Pay buy-button fragment of Google Play services (com.google.android.gms.wallet.fragment):
// an empty androidx Fragment; Android Pay answers unpaid, so it offers nothing to press.
package com.google.android.gms.wallet.fragment;

import androidx.fragment.app.Fragment;

public class SupportWalletFragment extends Fragment {
    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        return new SupportWalletFragment();
    }

    public void initialize(WalletFragmentInitParams params) {
    }
}
