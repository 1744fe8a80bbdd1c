// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the legacy Android Pay masked wallet. Android Pay answers unpaid, so none is ever handed out.
package com.google.android.gms.wallet;

import android.os.Parcelable;

public abstract class MaskedWallet implements Parcelable {
    public abstract String getGoogleTransactionId();
}
