/*
 * Fixed endpoints and URIs for the payment flow: a sandbox domain with a pay-by-prime path,
 * example notify and redirect URLs, and the callback URI.
 */
package LinePay;

public class AppConstants {
    public static final String TAPPAY_DOMAIN_SANDBOX = "https://sandbox.tappaysdk.com";
    public static final String TAPPAY_PAY_BY_PRIME_URL = "/tpc/payment/pay-by-prime";
    public static final String BACKEND_NOTIFY_URL_EXAMPLE = "https://example.com/back-end-notify";
    public static final String FRONTEND_REDIRECT_URL_EXAMPLE = "https://example.com/front-end-redirect";
    public static final String TAPPAY_LINEPAY_RESULT_CALLBACK_URI = "rideapp://tech.velreto";
}
