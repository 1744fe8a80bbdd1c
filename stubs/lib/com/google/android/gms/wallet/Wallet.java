// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the API key for GoogleApiClient, the legacy Android Pay calls (Payments) and PaymentsClient.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PlayServicesClient;

public final class Wallet {
    public static final Api<WalletOptions> API = PlayServicesClient.api("Wallet.API");

    public static final Payments Payments = new Payments();

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        public static final class Builder {
            public Builder setEnvironment(int environment) {
                return this;
            }

            public Builder setTheme(int theme) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
