/*
 * Static base URLs and endpoint paths for the SDK's API calls. BuildConfig.isDevelop chooses, once
 * when the class loads, between development hosts and the usual hosts for the sandbox, fraud and
 * log bases. The production API base does not depend on it. The base URLs have no trailing slash,
 * and every path starts with one.
 */
package tech.velreto.tpdirect.api;

import tech.velreto.tpdirect.BuildConfig;

/**
 * All the connection links for API uses
 */
public class TPDUrls {

    protected static String Production_URL = "https://prod.sdk-api.example/tpc";
    /**
     * Only the sandbox base switches to a development host, so development builds still reach the
     * normal production API base.
     */
    protected static String Sandbox_URL = BuildConfig.isDevelop ? "https://dev-prod.sdk-api.example/tpc" : "https://sandbox.sdk-api.example/tpc";

    protected static String Fraud_Production_URL = BuildConfig.isDevelop ? "https://dev-fraud.sdk-api.example" : "https://fraud.sdk-api.example";
    protected static String Log_Production_URL = BuildConfig.isDevelop ? "https://dev-js.sdk-api.example" : "https://js.sdk-api.example";


    /**
     * Path constants with no host, separate from the base URLs above.
     */
    protected static String GetPrimeURL = "/directpay/getprimeforapp";
    protected static String GetAndroidPayPrime_URL ="/androidpay/getprime";
    protected static String GetGooglePayPrime_URL ="/google-pay/get-prime";
    protected static String GetLinePayPrime_URL ="/line-pay/get-prime";
    protected static String GetFraudId_URL = "/get_fraud_id";
    protected static String Log_URL = "/log";
}
