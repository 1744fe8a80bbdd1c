// Stand-in for the legacy Android Pay buy-button fragment of Google Play services (com.google.android.gms.wallet.fragment):
// fragment modes, with the values of the real library.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentMode {
    public static final int SELECTION_DETAILS = 2;
}
