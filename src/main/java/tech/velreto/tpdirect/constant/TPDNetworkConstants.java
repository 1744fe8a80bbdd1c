/*
 * Collects the HTTP and result codes the request tasks check, plus the JSON key names used in
 * request bodies and responses. Several constants share one string value, such as the app_id and
 * identifier keys, so they name the same field on the wire; editing one constant leaves the others
 * unchanged.
 */
package tech.velreto.tpdirect.constant;

public class TPDNetworkConstants {
    /**
     * Compared against HttpURLConnection.getResponseCode(); any other value, including the
     * Integer.MAX_VALUE seed the tasks set before a reply arrives, is reported as
     * ERROR_INTERNET_UNAVAILABLE.
     */
    public static final int NETWORK_OK = 200;
    public static final int END_OF_LIST  = 2;
    /**
     * Compared against the integer status field of a 200 reply; only 0 counts as success, and any
     * other status goes to onTaskFailed with the server's msg.
     */
    public static final int TPC_OK = 0;


    /**
     * Key under which the tasks write the HTTP response code into the parsed reply, overwriting
     * any field of that name the server sent.
     */
    public static final String KEY_RESPOND_CODE = "respcode";

    public static final String ARG_APPID = "appid";
    public static final String ARG_APPNAME = "appname";
    public static final String ARG_APPKEY = "appkey";
    public static final String ARG_CARDNUMBER = "cardnumber";
    public static final String ARG_CARDCCV = "cardccv";
    public static final String ARG_CARDDUEDATE = "cardduedate";
    public static final String ARG_FRAUDID = "fraudid";
    public static final String ARG_DEVICEMODEL = "devicemodel";
    public static final String ARG_DEVICETYPE = "devicetype";
    public static final String ARG_SDKVERSION = "sdkversion";
    public static final String ARG_OSVERSION = "osversion";
    public static final String ARG_IDENTIFIER = "identifier";
    public static final String ARG_GEOLOC = "geoloc";

    // Line Pay
    public static final String ARG_LINE_PAY_PRIME_CAN_OPEN_LINE_APP = "can_open_line_app";
    public static final String ARG_LINE_PAY_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";

    /**
     * Top-level keys of the prime request body built by GetAndroidPayPrimeTask, used together with
     * pay_token_data, android_merchant_id, platform_type and fraud_id below.
     */
    public static final String ARG_DASH_APP_ID = "app_id";
    public static final String ARG_DASH_APP_NAME = "app_name";
    public static final String ARG_DASH_APP_KEY = "app_key";
    // Android Pay
    public static final String ARG_DASH_PAY_TOKEN_DATA = "pay_token_data";
    /**
     * Fields read with getString from the pay token JSON; a token missing any of them makes the
     * task constructor throw JSONException.
     */
    public static final String ARG_ANDROID_PAY_PRIME_EPHEMERAL_PUBLIC_KEY = "ephemeralPublicKey";
    public static final String ARG_ANDROID_PAY_PRIME_ENCRYPTED_MESSAGE = "encryptedMessage";
    public static final String ARG_ANDROID_PAY_PRIME_TAG = "tag";


    // Fraud ID
    public static final String ARG_FRAUD_ID_PACKAGE_NAME = "package_name";
    /**
     * Keys of the device-id request built by GetFraudIdTask: c1, unique_id and user_info sit at
     * top level, ids nests under unique_id, and the device, OS, package and SDK keys nest under
     * ids.
     */
    public static final String ARG_FRAUD_ID_OS_VERSION = "os_version";
    public static final String ARG_FRAUD_ID_IDENTIFIER = "identifier";
    public static final String ARG_FRAUD_ID_USER_PLATFORM = "user_platform";
    public static final String ARG_FRAUD_ID_SDK_VERSION_NAME = "sdk_version_name";
    public static final String ARG_FRAUD_ID_SERVER_TYPE = "server_type";
    public static final String ARG_FRAUD_ID_STORED_C1 = "c1";



    public static final String ARG_DASH_FRAUD_ID = "fraud_id";
    public static final String ARG_DASH_PLATFORM_TYPE = "platform_type";
    public static final String ARG_DASH_ANDROID_MERCHANT_ID = "android_merchant_id";

    public static final String ARG_FRAUD_ID_IDS = "ids";
    public static final String ARG_FRAUD_ID_UNIQUE_ID = "unique_id";
    public static final String ARG_FRAUD_ID_USER_INFO = "user_info";
    public static final String ARG_FRAUD_ID_ANDROID_ID = "android_id";
    public static final String ARG_FRAUD_ID_MANUFACTURER = "manufacturer";
    public static final String ARG_FRAUD_ID_DEVICE_DEVICE = "device";
    public static final String ARG_FRAUD_ID_DEVICE_PRODUCT = "product";
    public static final String ARG_FRAUD_ID_DEVICE_MODEL = "model";
    public static final String ARG_FRAUD_ID_DEVICE_BRAND = "brand";
    public static final String ARG_FRAUD_ID_DEVICE_SERIAL = "serial";
    public static final String ARG_FRAUD_ID_IMEI = "imei";

    /**
     * The log report keys repeat several strings used above (app_id, app_key, platform_type,
     * user_info, c1 and others), so changing one group's value does not carry over to the other.
     */
    public static final String ARG_LOG_REPORT_APP_ID = "app_id";
    public static final String ARG_LOG_REPORT_APP_KEY = "app_key";
    public static final String ARG_LOG_REPORT_PLATEFORM_TYPE = "platform_type";
    public static final String ARG_LOG_REPORT_ANDROID_PUB_KEY = "android_pub_key";
    public static final String ARG_LOG_REPORT_ANDROID_MERCHANT_ID = "android_merchant_id";
    public static final String ARG_LOG_REPORT_GET_PRIME_TYPE = "get_prime_type";
    public static final String ARG_LOG_REPORT_STATUS = "status";
    public static final String ARG_LOG_REPORT_RESPONSE = "response";
    public static final String ARG_LOG_REPORT_MSG = "msg";

    public static final String ARG_LOG_REPORT_NAME = "name";
    public static final String ARG_LOG_REPORT_TYPE = "type";

    public static final String ARG_LOG_REPORT_USER_INFO = "user_info";
    public static final String ARG_LOG_REPORT_PACKAGE_NAME = "package_name";
    public static final String ARG_LOG_REPORT_DEVICE = "device";
    public static final String ARG_LOG_REPORT_OS_VERSION = "os_version";
    public static final String ARG_LOG_REPORT_STORED_C1 = "c1";
    public static final String ARG_LOG_REPORT_SDK_VERSION = "sdk_version";
    public static final String ARG_LOG_REPORT_SERVER_TYPE = "server_type";

    public static final String ARG_GOOGLE_PAY_PRIME_PROTOCOL_VERSION = "protocolVersion";
    public static final String ARG_GOOGLE_PAY_PRIME_SIGNATURE = "signature";

}
