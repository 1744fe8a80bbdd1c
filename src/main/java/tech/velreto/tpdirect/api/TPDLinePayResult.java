package tech.velreto.tpdirect.api;

/**
 * The LINE Pay result parsed from the return uri by TPDLinePay.parseToLinePayResult. Status 0
 * means paid.
 */
public class TPDLinePayResult {
    private final int status;
    private final String recTradeId;
    private final String bankTransactionId;
    private final String orderNumber;

    private TPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    public static TPDLinePayResult generateTPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        return new TPDLinePayResult(status, recTradeId, bankTransactionId, orderNumber);
    }

    public int getStatus() {
        return status;
    }

    public String getRecTradeId() {
        return recTradeId;
    }

    public String getBankTransactionId() {
        return bankTransactionId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
