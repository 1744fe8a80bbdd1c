/*
 * Plain mutable holder for merchant settings read by the Google Pay flow. TPDPayWithGoogle copies
 * the supported networks into the allowed card networks when it builds a payment data request. So
 * setSupportedNetworks must be called before requestPayment. A null array there throws inside
 * requestPayment, which catches and reports it, and no payment sheet opens.
 */
package tech.velreto.tpdirect.api;

/**
 * TPDMerchant class is for building TPDPayWithGoogle object.
 */
public class TPDMerchant {
    private String merchantName;
    private String androidMerchantId;
    private String countryCode;
    private String currencyCode;
    /**
     * Card network constants, in the order they are added to the allowed networks list.
     */
    private int[] supportedNetworks;
    private String publicKey;

    public String getAndroidMerchantId() {
        return androidMerchantId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * merchant's networks too.
     */
    public int[] getSupportedNetworks() {
        return supportedNetworks;
    }

    public void setAndroidMerchantId(String androidMerchantId) {
        this.androidMerchantId = androidMerchantId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSupportedNetworks(int[] supportedNetworks) {
        this.supportedNetworks = supportedNetworks;
    }
}
