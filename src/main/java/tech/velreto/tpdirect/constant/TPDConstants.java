package tech.velreto.tpdirect.constant;

/**
 * Card number prefixes by family (CardTypeMapper). Validation classifies a number by its first 3
 * digits, so no prefix is longer than 3; the families are tried in the order JCB, Visa,
 * MasterCard, American Express.
 */
public class TPDConstants {
    public static final String[] PREFIXES_JCB = {"35"};
    public static final String[] PREFIXES_VISA = {"4"};
    public static final String[] PREFIXES_MASTERCARD = {"51", "52", "53", "54", "55", "22", "23", "24", "25", "26", "27"};
    public static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
}
