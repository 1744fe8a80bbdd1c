package tech.velreto.tpdirect.api;

/**
 * The "cardinfo" of a prime reply, handed to TPDTokenSuccessCallback with the prime. Card types:
 * 1 JCB, 2 Visa, 3 MasterCard, 4 American Express, 0 unknown.
 */
public class TPDCardInfo {
    private final String bincode;
    private final String lastFour;
    private final String issuer;
    private final int cardType;
    private final int funding;
    private final String level;
    private final String country;
    private final String countryCode;

    public TPDCardInfo(String bincode, String lastFour, String issuer, int cardType, int funding, String level, String country, String countryCode) {
        this.bincode = bincode;
        this.lastFour = lastFour;
        this.issuer = issuer;
        this.cardType = cardType;
        this.funding = funding;
        this.level = level;
        this.country = country;
        this.countryCode = countryCode;
    }

    public String getBincode() {
        return bincode;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getCardType() {
        return cardType;
    }

    public int getFunding() {
        return funding;
    }

    public String getLevel() {
        return level;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
