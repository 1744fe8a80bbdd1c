package tech.velreto.tpdirect.api;

/**
 * The Android Pay shopping cart. Nothing in the app fills one, so its total is 0.
 */
public class TPDCart {

    public String calculateCartTotal() {
        return "0";
    }
}
