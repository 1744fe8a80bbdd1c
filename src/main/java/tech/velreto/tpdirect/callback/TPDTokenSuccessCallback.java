package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDCardInfo;

/**
 * Receives the prime, and the card info for a card prime.
 */
public interface TPDTokenSuccessCallback {
    void onSuccess(String prime, TPDCardInfo cardInfo);
}
