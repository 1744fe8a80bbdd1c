package androidpay;

import com.google.android.gms.wallet.FullWalletRequest;

/**
 * Builds the full-wallet request for ConfirmActivity. The wallet library in use takes no item or
 * transaction details in this request, so it is built bare.
 */
public class WalletUtil {

    public static FullWalletRequest createFullWalletRequest(ItemInfo itemInfo, String googleTransactionId) {
        return FullWalletRequest.newBuilder().build();
    }
}
