/*
 * Holds the numeric error codes and message strings the SDK reports through task listeners; the
 * two tasks shown pair each code with its matching message when they call onTaskFailed.
 */
package tech.velreto.tpdirect.constant;

public class TPDErrorConstants {

    /**
     * The shown tasks report -3 when the HTTP code is not 200, which also covers a failed
     * connection, and -4 when a 200 reply lacks a readable status or msg; server-side failures
     * pass the server's own status instead.
     */
    public static final int ERROR_INTERNET_UNAVAILABLE = -3;
    public static final int ERROR_UNKNOWN = -4;
    public static final int ERROR_TPDFORM_NOT_SET = 88007;
    public static final int ERROR_FORMAT_MISMATCHED = 88004;

    public static final String MSG_INTERNET_UNAVAILABLE = "Internet Unavailable";
    public static final String MSG_UNKNOWN = "Error";
    public static final String MSG_TPDSETUP_MUST_INIT_FIRST = "TPDSetup must be initialized first.";

    public static final String MSG_FORMAT_MISMATCHED = "Parameter Wrong Format";
    public static final String MSG_TPDFORM_NOT_SET = "Input form not set";

    public static final String MSG_ANDROIDPAY_AVAILABILITY_DETERMINATION = "Whether Android Pay is available should be determined first";

    public static final String MSG_TOTAL_AMOUNT_UNDER_ZERO = "Total amount can't be under zero.";
    public static final String MSG_TPDCART_AMOUNT_UNDER_ZERO = "TPDCart total amount can't be under zero.";


    public static final int ERROR_LINE_PAY_IS_UNAVAILABLE = 88008;
    public static final String MSG_LINE_PAY_IS_UNAVAILABLE = "Line Pay is unavailable";
    public static final String MSG_TPDLINEPAY_INVALID_APP_URI = "This app uri is invalid.";

    // Line Pay
    public static final String MSG_TPDLINEPAY_URI_INCONSISTENT = "Inconsistent Uri.";
    public static final String MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT = "Invalid data for parsing Line Pay Result.";
}
