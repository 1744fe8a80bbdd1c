package tech.velreto.tpdirect.api;

/**
 * The LINE Pay result parsed from the return uri by TPDLinePay.parseToLinePayResult. Status 0
 * means paid.
 */
public class TPDLinePayResult {
    private final int status;

    private TPDLinePayResult(int status) {
        this.status = status;
    }

    public static TPDLinePayResult generateTPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        return new TPDLinePayResult(status);
    }

    public int getStatus() {
        return status;
    }
}
