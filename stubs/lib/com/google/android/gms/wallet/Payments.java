// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the legacy Android Pay calls. Android Pay answers unpaid: not ready to pay, and a full-wallet
// request comes back cancelled through the activity's onActivityResult.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Payments {
    public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client, IsReadyToPayRequest request) {
        return PendingResults.immediatePendingResult(new BooleanResult(Status.RESULT_SUCCESS, false));
    }

    public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
        AutoResolveHelper.deliver((Activity) client.getContext(), requestCode, Activity.RESULT_CANCELED, null);
    }
}
