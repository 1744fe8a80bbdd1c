package tech.velreto.tpdirect.api;

import java.math.BigDecimal;

/**
 * The Android Pay shopping cart: the prices of its items, as decimal strings.
 */
public class TPDCart {
    private final String[] prices;

    public TPDCart(String... prices) {
        this.prices = prices;
    }

    /**
     * The sum of the item prices as a decimal string, e.g. "150.5".
     */
    public String calculateCartTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (String price : prices) {
            total = total.add(new BigDecimal(price));
        }
        return total.toPlainString();
    }
}
