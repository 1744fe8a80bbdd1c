package tech.velreto.tpdirect.api;

/**
 * The "cardinfo" of a prime reply, handed to TPDTokenSuccessCallback with the prime.
 */
public class TPDCardInfo {
    private final String lastFour;

    public TPDCardInfo(String bincode, String lastFour, String issuer, int cardType, int funding, String level, String country, String countryCode) {
        this.lastFour = lastFour;
    }

    public String getLastFour() {
        return lastFour;
    }
}
