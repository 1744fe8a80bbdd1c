// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the accepted card networks of a payment request (not used by the stand-in).
package com.google.android.gms.wallet;

import java.util.Collection;

public final class CardRequirements {
    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public final class Builder {
        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            return this;
        }

        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}
