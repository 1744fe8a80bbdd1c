package tech.velreto.tpdirect.callback;

/**
 * Implemented by callers of the Pay With Google availability check.
 */
public interface TPDPayWithGoogleListener {
    /**
     * Pay With Google 可用性檢查結果
     * @param isAvailable 是否可以使用Pay With Google付款
     * */
    void onReadyToPayChecked(boolean isAvailable, String token);
}
