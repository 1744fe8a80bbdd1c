// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// the price of a payment request.
package com.google.android.gms.wallet;

public final class TransactionInfo {
    private String totalPrice;
    private String currencyCode;

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public final class Builder {
        /**
         * The status is dropped in this stub; Google Pay's TransactionInfo keeps it.
         */
        public Builder setTotalPriceStatus(int status) {
            return this;
        }

        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
