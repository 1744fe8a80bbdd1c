package tech.velreto.tpdirect.callback;

/**
 * Told by TPDAndroidPay.canUserPayWithNetworks whether Android Pay can be used.
 */
public interface TPDAndroidPayListener {
    void onReadyToPayChecked(boolean isAvailable, String msg);
}
