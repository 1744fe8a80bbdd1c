/*
 * Shared settings for the wallet flow: merchant name, app id and the production wallet environment
 * used by both the API client and the wallet fragment, plus line-item labels and currency codes.
 */
package androidpay;

import com.google.android.gms.wallet.WalletConstants;

public class Constants {
    public static final String MERCHANT_NAME = "samplecab.androidpay";
    public static final int WALLET_ENVIRONMENT = WalletConstants.ENVIRONMENT_PRODUCTION;
    public static final String DESCRIPTION_LINE_ITEM_SHIPPING = "Shipping";
    public static final String DESCRIPTION_LINE_ITEM_TAX = "Tax";
    public static final String CURRENCY_CODE_USD = "USD";
    public static final String CURRENCY_CODE_TWD = "TWD";
    public static final int AppID = 9007;
    public static final String ClientID_ = "";
}
