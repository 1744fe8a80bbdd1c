/*
 * Static checks that accept or reject app credentials, card data and request strings before they
 * are used. Each returns a boolean rather than throwing for a failed check, though the regex-based
 * ones need a non-null argument. Card number validation chains a digit-count pattern, the Luhn
 * checksum and a length check by card family from CardTypeMapper. The security-code check pairs
 * the code's length with the card type.
 */
package tech.velreto.tpdirect.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.utils.CardTypeMapper;

public class Validation {

    public static boolean isAppIDValid(int appID) {
        // Only 0 is rejected; negative IDs pass.
        return appID != 0;
    }

    public static boolean isAppKeyValid(String appKey) {
        return (appKey != null) && !appKey.equals("NA") && !appKey.equals("");
    }

    public static boolean isAppNameValid(String appName) {
        return (appName != null);
    }

    public static boolean isCardCCVAndCardTypeValid(String ccv, TPDCard.CardType cardType) {
        // Nulls are caught here before isCCVValid, which would throw on null. For example "1234"
        // passes for AmericanExpress but fails for Visa, and "123" does the reverse.
        if (ccv == null || cardType == null) {
            return false;
        }
        if (!isCCVValid(ccv)) {
            return false;
        }
        boolean isAmericanExpress = cardType.equals(TPDCard.CardType.AmericanExpress);
        int length = ccv.length();
        return isAmericanExpress ? (length == 4) : (length == 3);
    }

    public static boolean isCardNumberValid(String cardNumber) {

        if (cardNumber == null) {
            return false;
        }

        // check if number contains from 15 to 16 digits at total.
        Pattern cardPattern = Pattern.compile("^\\d{15,16}$");
        Matcher cardMatch = cardPattern.matcher(cardNumber);
        if (!cardMatch.matches()) {
            return false;
        }

        // check if number conforms to the spec of the credit card number using LUHN algorithm
        if (!isValidLuhnNumber(cardNumber)) {
            return false;
        }

        // check if the number contains the proper amount of digits regarding to its type.
        int type = CardTypeMapper.getCardTypeByPartialCardNumber(cardNumber.substring(0, 3));

        // American Express numbers (type 4) have 15 digits, all others 16.
        int length = cardNumber.length();
        return (type == 4) ? (length == 15) : (length == 16);
    }

    public static boolean isCCVValid(String ccv) {
        // Pattern.matcher throws NullPointerException on null, so callers must pass a non-null
        // code; the same holds for the due date, geolocation and URI checks.
        Pattern ccvPattern = Pattern.compile("^\\d{3,4}$");
        Matcher ccvMatch = ccvPattern.matcher(ccv);
        return ccvMatch.matches();
    }

    public static boolean isDueDateValid(String dueDate) {
        // Expects yyyyMM with a year from 2000 to 2099 and a month from 01 to 12, so "202512"
        // passes and "202513" fails; whether the date has already passed is not checked.
        Pattern dueDatePattern = Pattern.compile("^20\\d{2}(([0][1-9])|([1][0-2]))$");
        Matcher dueDateMatch = dueDatePattern.matcher(dueDate);
        return dueDateMatch.matches();
    }

    public static boolean isGeoLocationValid(String geoLocation) {
        // Accepts either the literal UNKNOWN or "(digits.digits,digits.digits)" with a required
        // dot in each part and no sign or spaces. So "(25.03,121.56)" passes but "(-25.03,121.56)"
        // fails.
        Pattern geoLocatioPattern = Pattern.compile("^(\\(\\d*\\.\\d*,\\d*\\.\\d*\\)$)|^(UNKNOWN$)");
        Matcher geoLocationMatch = geoLocatioPattern.matcher(geoLocation);
        return geoLocationMatch.matches();
    }

    public static boolean isIdentifierValid(String identifier) {
        return (identifier != null);
    }

    public static boolean isUriValid(String uri) {
        Pattern uriPattern = Pattern.compile("\\w+:\\/\\/\\w*[^\\s]+");
        Matcher uriMatch = uriPattern.matcher(uri);
        return uriMatch.matches();
    }

    public static boolean isValidLuhnNumber(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }

        int sum = 0;
        boolean alternate = false;
        // starting from the rightmost digit, every second digit is doubled
        for (int i = cardNumber.length() - 1; i >= 0; i--)
        {
            // any non-digit character makes the number invalid
            char charAtPos = cardNumber.charAt(i);
            if (!Character.isDigit(charAtPos)) {
                return false;
            }
            int n = Character.getNumericValue(charAtPos);
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    // For a doubled value from 10 to 18 this adds its two digits, e.g. 7*2=14
                    // becomes 4+1=5. Trace for "18": 8 is added as is and 1 is doubled to 2. The
                    // sum is 10, which ends in 0, so the number is valid.
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return (sum % 10 == 0);
    }
}
