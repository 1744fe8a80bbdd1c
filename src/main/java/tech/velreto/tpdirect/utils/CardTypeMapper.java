/*
 * Maps the leading digits of a card number to an integer card-family code, and maps that code to
 * the TPDCard.CardType enum. The prefix lists come from TPDConstants and are tried family by
 * family, so the result depends on both the lists and the order of the checks.
 */
package tech.velreto.tpdirect.utils;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.constant.TPDConstants;

public class CardTypeMapper {

    /**
     * Null input yields false; otherwise it returns true as soon as any prefix matches the start
     * of the string.
     */
    private static boolean startsWithAnyPrefix(String partialCardNumber, String... prefixes) {
        if (partialCardNumber == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (partialCardNumber.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // card type codes: 1 JCB, 2 Visa, 3 MasterCard, 4 American Express, 0 unknown
    public static int getCardTypeByPartialCardNumber(String partialCardNumber) {
        // Families are tried in this fixed order, so a number that matches prefixes of two
        // families gets the earlier family's code; null or no match falls through to 0.
        if (startsWithAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_JCB)) {
            return 1;
        } else if (startsWithAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_VISA)) {
            return 2;
        } else if (startsWithAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_MASTERCARD)) {
            return 3;
        } else if (startsWithAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_AMERICAN_EXPRESS)) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of the codes above: any value other than 1 to 4, including 0, becomes Unknown.
     */
    public static TPDCard.CardType getCardTypeEnumByCardType(int type) {
        TPDCard.CardType cardType;
        switch (type) {
            case 1: {
                cardType = TPDCard.CardType.JCB;
                break;
            }
            case 2: {
                cardType = TPDCard.CardType.Visa;
                break;
            }
            case 3: {
                cardType = TPDCard.CardType.MasterCard;
                break;
            }
            case 4: {
                cardType = TPDCard.CardType.AmericanExpress;
                break;
            }
            default: {
                cardType = TPDCard.CardType.Unknown;
                break;
            }
        }
        return cardType;
    }
}
