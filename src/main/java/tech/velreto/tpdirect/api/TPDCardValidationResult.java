package tech.velreto.tpdirect.api;

/**
 * Result of TPDCard.validate: the card type found from the number's prefix and whether the
 * number, the expiry date and the CCV are valid.
 */
public class TPDCardValidationResult {
    private TPDCard.CardType cardType;
    private Boolean isCardNumberValid;
    private Boolean isExpiryDateValid;
    private Boolean isCCVValid;

    public TPDCard.CardType getCardType() {
        return cardType;
    }

    public void setCardType(TPDCard.CardType cardType) {
        this.cardType = cardType;
    }

    public Boolean isCardNumberValid() {
        return isCardNumberValid;
    }

    public void setCardNumberValid(Boolean cardNumberValid) {
        isCardNumberValid = cardNumberValid;
    }

    public Boolean isExpiryDateValid() {
        return isExpiryDateValid;
    }

    public void setExpiryDateValid(Boolean expiryDateValid) {
        isExpiryDateValid = expiryDateValid;
    }

    public Boolean isCCVValid() {
        return isCCVValid;
    }

    public void setCCVValid(Boolean CCVValid) {
        isCCVValid = CCVValid;
    }
}
