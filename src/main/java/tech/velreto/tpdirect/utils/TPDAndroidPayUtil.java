package tech.velreto.tpdirect.utils;

import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWalletRequest;

import tech.velreto.tpdirect.api.TPDCart;
import tech.velreto.tpdirect.api.TPDConsumer;
import tech.velreto.tpdirect.api.TPDMerchant;

/**
 * Builds the legacy Android Pay wallet requests for TPDAndroidPay. The wallet library in use
 * takes no cart, merchant or consumer details in these requests, so the requests are built bare.
 */
public class TPDAndroidPayUtil {

    public static FullWalletRequest createFullWalletRequest(TPDCart cart, String googleTransactionId, String currencyCode) {
        return FullWalletRequest.newBuilder().build();
    }

    public static MaskedWalletRequest createMaskedWalletRequest(TPDMerchant merchant, TPDConsumer consumer, TPDCart cart) {
        return MaskedWalletRequest.newBuilder().build();
    }
}
