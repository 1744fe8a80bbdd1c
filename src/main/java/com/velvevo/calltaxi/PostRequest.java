/*
 * Wraps each operation of a JSON-over-HTTP dispatch service in one method that builds a JSONObject
 * from its arguments, POSTs it and returns the response text, or null on failure. Each sending
 * method first calls a setup method (UrlPost, or UrlPost_Call for the taxi call). The setup method
 * rewrites the address through toServer, opens a POST connection and stores it in the shared conn
 * field. The sending method then writes the body, checks for status 200, reads the reply with
 * getStringFromInputStream and disconnects in a finally block. Some methods also record outcomes
 * outside the class, in Var.isCallcurrect or in preferences reached through MainActivity.sp.
 */
package com.velvevo.calltaxi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRequest {
    /**
     * Endpoint addresses, one per service operation. A method passes one to a setup method, which
     * sends it through toServer before opening it. A few of the literals start or end with a
     * space; toServer trims the string before stripping scheme and host, so the rewrite still
     * matches them when the calltaxi.server property is set.
     */
    private final String CTUploadESB="https://www.dispatch-service.example/Driver/Service/Service.svc/CTUploadESB";
    private final String GetESBInfoByQRCodeV20="https://www.dispatch-service.example/C/CallService.svc/GetESBInfoByQRCodeV20";
    /**
     * None of the methods that post to the /Driver/Service/ paths send a session Token. They
     * identify the request by Account and Code, by a QR code URL, or by GUID and DriverID. The
     * C/CallService.svc methods, apart from login, registration, certificate and fare calculation,
     * start their body with Token.
     */
    private final String LinePayWithPrime="https://www.dispatch-service.example/Driver/Service/Service.svc/LinePayWithPrime";
    private final String DirectPayWithCardToken="https://www.dispatch-service.example/Driver/Service/Service.svc/DirectPayWithCardToken";
    private final String RemoveCreditCardV20="https://www.dispatch-service.example/C/CallService.svc/RemoveCreditCardV20 ";
    private final String SetDefaultCreditCardV20="https://www.dispatch-service.example/C/CallService.svc/SetDefaultCreditCardV20";
    private final String BindCreditCardV20="https://www.dispatch-service.example/C/CallService.svc/BindCreditCardV20";
    private final String CTCardListV20="https://www.dispatch-service.example/C/CallService.svc/CTCardListV20";
    private final String GetDriverInfoWithCQRCode ="https://www.dispatch-service.example/Driver/Service/Service.svc/GetDriverInfoWithCQRCode";
    private final String LoginJsonV20Url="https://www.dispatch-service.example/C/CallService.svc/LoginJsonV20";
    private final String AddRecommenderV20="https://www.dispatch-service.example/C/CallService.svc/AddRecommenderV20";
    private  final String CallTaxiJsonV20="https://www.dispatch-service.example/C/CallService.svc/CallTaxiJsonV20";
    private  final String CancelCallV20="https://www.dispatch-service.example/C/CallService.svc/CancelCallV20";
    private final String CardFirstBindingV20="https://www.dispatch-service.example/C/CallService.svc/CardFirstBindingV20";
    private final String ChangePasswordJsonV20="https://www.dispatch-service.example/C/CallService.svc/ChangePasswordJsonV20";
    private final String CheckCallResultJsonV20="https://www.dispatch-service.example/C/CallService.svc/CheckCallResultJsonV20";
    private final String CouponListV20="https://www.dispatch-service.example/C/CallService.svc/CouponListV20";
    private final String CRUDAccountInfoJsonV20="https://www.dispatch-service.example/C/CallService.svc/CRUDAccountInfoJsonV20";
    private final String CRUDAddressBookJsonV20="https://www.dispatch-service.example/C/CallService.svc/CRUDAddressBookJsonV20";
    private final String CurrentCallV20="https://www.dispatch-service.example/C/CallService.svc/CurrentCallV20";
    private final String DeleteLikeDislikeDriverV20="https://www.dispatch-service.example/C/CallService.svc/DeleteLikeDislikeDriverV20";
    private final String DismissCurrentCallV20=" https://www.dispatch-service.example/C/CallService.svc/DismissCurrentCallV20";
    private final String DriverInfoV20="https://www.dispatch-service.example/C/CallService.svc/DriverInfoV20";
    private final String DriverThumbnailV20="https://www.dispatch-service.example/C/CallService.svc/DriverThumbnailV20";
    private final String EntUnbindingJsonV20 ="https://www.dispatch-service.example/C/CallService.svc/EntUnbindingJsonV20";
    private final String EntBindingJsonV20 ="https://www.dispatch-service.example/C/CallService.svc/EntBindingJsonV20";
    private final String EntInitJsonV20 =" https://www.dispatch-service.example/C/CallService.svc/EntInitJsonV20";
    private final String ExchangeableCouponV20 ="https://www.dispatch-service.example/C/CallService.svc/ExchangeableCouponV20";
    private final String ExchangeCouponV20 ="https://www.dispatch-service.example/C/CallService.svc/ExchangeCouponV20";
    private final String GoCertificateJsonV20 ="https://www.dispatch-service.example/C/CallService.svc/GoCertificateJsonV20";
    private final String HistoryJobListJsonV20 =" https://www.dispatch-service.example/C/CallService.svc/HistoryJobListJsonV20";
    private final String HistoryLocusV20 ="https://www.dispatch-service.example/C/CallService.svc/HistoryLocusV20";
    private final String LikeDislikeDriverListV20 ="https://www.dispatch-service.example/C/CallService.svc/LikeDislikeDriverListV20";
    private final String NearbyDriverInfoV20 ="https://www.dispatch-service.example/C/CallService.svc/NearbyDriverInfoV20";
    private final String RegisterMemberJsonV20 ="https://www.dispatch-service.example/C/CallService.svc/RegisterMemberJsonV20";
    private final String TapPayTradeListV20 ="https://www.dispatch-service.example/C/CallService.svc/TapPayTradeListV20";
    private final String TapPayTradeV20 ="https://www.dispatch-service.example/C/CallService.svc/TapPayTradeV20";
    private final String TaxiFareCalculator ="https://www.dispatch-service.example/C/CallService.svc/TaxiFareCalculator";
    private final String TaxiFareCalculatorAdv ="https://www.dispatch-service.example/C/CallService.svc/TaxiFareCalculatorAdv";
    private final String UpdateDeviceTokenV20 ="https://www.dispatch-service.example/C/CallService.svc/UpdateDeviceTokenV20";
    private final String NearbyLikeCarV20 ="https://www.dispatch-service.example/C/CallService.svc/NearbyLikeCarV20";
    private final String GetPaymentCode ="https://www.dispatch-service.example/Driver/Service/Service.svc/GetPaymentCode";
    private final String AndroidPayWithPaymentToken ="https://www.dispatch-service.example/Driver/Service/Service.svc/AndroidPayWithPaymentToken";
    private final String EntOneTimeCauseUpdateV20 ="https://www.dispatch-service.example/C/CallService.svc/EntOneTimeCauseUpdateV20";
    private final String EntExtraFieldUpdateV20="https://www.dispatch-service.example/C/CallService.svc/EntExtraFieldUpdateV20";
    private final String AndroidPayWithPrime ="https://www.dispatch-service.example/Driver/service/Service.svc/AndroidPayWithPrime";
    /**
     * The connection of the request in progress. Every setup method replaces it, and every sending
     * method reads it for the stream, the status and the disconnect. Because all of them share
     * this one field, an instance carries one request at a time. Starting a second request on the
     * same instance from another thread before the first finishes would swap the connection under
     * the first. After a request the field still holds the disconnected object until the next
     * setup call.
     */
    HttpURLConnection conn=null;




    /**
     * Where the system property calltaxi.server is set (for example http://127.0.0.1:8089), the
     * URL's scheme and host are replaced by it; otherwise the URL is returned unchanged.
     */
    static String toServer(String url){
        // The property is read on every call, not cached, so setting or clearing it takes effect
        // on the very next request without a new PostRequest instance.
        String server=System.getProperty("calltaxi.server");
        return server==null?url:server+url.trim().replaceFirst("^\\w+://[^/]+","");
    }

    //建立連線
    void UrlPost(String url){
        // Standard setup used by every sending method except CallTaxiJsonV20. Both the connect and
        // the read timeout are 10 seconds. When one expires, the caller's getOutputStream or
        // getResponseCode throws SocketTimeoutException, which is an IOException, so the caller
        // logs it and returns null.
        try {

            // A malformed address throws here. The catch below only prints it, so conn keeps
            // whatever an earlier call left in it, or stays null if nothing was ever opened on
            // this instance.
            URL object=new URL(toServer(url));

             // openConnection only creates the connection object; no network traffic happens until
             // the caller asks for the output stream, so the settings below must all be made
             // before that.
             conn = (HttpURLConnection) object.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(10000);//milliseconds
            conn.setConnectTimeout(10000);
            //設定post時的字串
            conn.setRequestProperty("Accept", "application/json");
            // Both headers announce JSON, matching the JSONObject text that every caller writes as
            // the request body.
            conn.setRequestProperty("Content-type", "application/json");
            //設定 post 時需要輸出顯示
            conn.setDoOutput(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //叫車用-建立連線
    void UrlPost_Call(String url){
        // Same setup as UrlPost except for the read timeout. Connecting still gives up after 10
        // seconds. Once connected, the caller waits up to 280000 ms, which is 4 minutes 40
        // seconds, for the reply before a SocketTimeoutException ends the request.
        try {



            URL object=new URL(toServer(url));

            conn = (HttpURLConnection) object.openConnection();
            conn.setRequestMethod("POST");
            // This long wait is what CallTaxiJsonV20 relies on. Calling UrlPost instead would cut
            // the same request off after 10 seconds and land in its IOException branch.
            conn.setReadTimeout(280000);//milliseconds
            conn.setConnectTimeout(10000);
            //設定post時的字串
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-type", "application/json");
            //設定 post 時需要輸出顯示
            conn.setDoOutput(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //不設逾時-建立連線
    void UrlPost_Retry(String url){
        // Setup without any time limit. HttpURLConnection treats 0 as infinite for both the
        // connect and the read timeout, so a request opened here blocks until the server answers
        // or the connection fails.
        try {



            URL object=new URL(toServer(url));

            conn = (HttpURLConnection) object.openConnection();
            conn.setRequestMethod("POST");
            // A zero read timeout means that a stalled server keeps the calling thread blocked
            // indefinitely; nothing in this class interrupts it.
            conn.setReadTimeout(0);//milliseconds
            conn.setConnectTimeout(0);
            //設定post時的字串
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-type", "application/json");
            //設定 post 時需要輸出顯示
            conn.setDoOutput(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Logs in with the account, the password in the form the caller passes as CryptedPassword, and
     * device details; no session Token is needed. Like every sending method it does blocking
     * network I/O, which Android refuses on the main thread. It returns the raw reply text on HTTP
     * 200, unparsed, and null on any other status or on an IOException.
     */
    public String LoginJsonV20(String account, String appVersion, String cryptedPassword, String deviceModel, String deviceToken, String osVersion, String platform, String testProperty) {
        try {

            // Must run first: it replaces conn, and every later step in this method uses that
            // field.
            UrlPost(LoginJsonV20Url);
            JSONObject post_dict = new JSONObject();
            // A JSONException here is only printed, and the partly filled body is still sent. With
            // Android's org.json, put with a null value removes the key, so a null argument leaves
            // that field out of the body rather than sending JSON null.
            try {
                post_dict.put("Account", account);
                post_dict.put("AppVersion",  appVersion);//版號
                post_dict.put("CryptedPassword", cryptedPassword);
                post_dict.put("DeviceModel", deviceModel);//型號
                post_dict.put("DeviceToken", deviceToken);
                post_dict.put("OSVersion", osVersion);//系統版本
                post_dict.put("Platform", platform);
                post_dict.put("testProperty", testProperty);
            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            // String.getBytes() encodes with the platform default charset, which is UTF-8 on
            // Android, so non-ASCII text in the body is sent as UTF-8 bytes.
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            // The body must be fully written and the stream closed before getResponseCode. That
            // call sends the request and reads the status, and asking for the output stream after
            // it throws.
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            // Only exactly 200 counts as success. Any other status, other 2xx codes included, is
            // only logged and leads to the null return, and the error body is never read.
            if (responseCode == 200 ) {
            // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                // Reads the whole reply into one String; the helper also closes the input stream.
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                // Returning inside try still runs finally, so the connection is disconnected only
                // after the reply has been read in full.
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            // conn is null only when no openConnection call has succeeded on this instance;
            // otherwise it holds this request's connection, or, if this setup failed, the one an
            // earlier call left.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after a non-200 status or an IOException. The caller cannot tell these two cases
        // apart, or either from an unreachable server, by the return value alone.
        return null;
    }

    /**
     * Sends the session Token together with the account given as recommender. Setup, sending and
     * the null-on-failure rule are the same as in LoginJsonV20.
     */
    public String AddRecommenderV20(String token, String recommenderAccount) {
        try {

            UrlPost(AddRecommenderV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("RecommenderAccount",  recommenderAccount);
            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }



    /**
     * Places a taxi call. It is the only method opened with UrlPost_Call, so the reply may take up
     * to 280 seconds. Any IOException, including that timeout, sets the preference 有無叫車結果 to false
     * before null is returned. A non-200 status only logs the code and leaves that preference
     * untouched.
     */
    public String CallTaxiJsonV20(String token, String addressMemo, String appointDate, String clientID, String designationCallNo,
                                  String endAddress, double lat, double lng, String mode, String payType, String source, String specialNotice,
                                  String startAddress, String taxiService, String Class, String CarModel) {

                try {

                    // The setup choice fixes the timeouts; everything after it matches the other
                    // methods, so swapping this line is the only change needed to alter how long
                    // the call waits.
                    UrlPost_Call(CallTaxiJsonV20);
                    JSONObject post_dict = new JSONObject();
                    try {
                        post_dict.put("Token", token);
                        post_dict.put("AddressMemo",  addressMemo);
                        post_dict.put("AppointDate", appointDate);
                        post_dict.put("ClientID",  clientID);
                        post_dict.put("DesignationCallNo", designationCallNo);
                        post_dict.put("EndAddress",  endAddress);

                        // put(String, double) throws JSONException for NaN or infinite values, and
                        // the catch below then sends the body as built so far. For example, lat =
                        // NaN sends only Token through EndAddress, without Lat, Lng or any later
                        // key.
                        post_dict.put("Lat", lat);
                        post_dict.put("Lng",  lng);

                        post_dict.put("Mode", mode);
                        post_dict.put("PayType",  payType);
                        post_dict.put("Source", source);
                        post_dict.put("SpecialNotice",  specialNotice);
                        post_dict.put("StartAddress", startAddress);
                        post_dict.put("TaxiService",  taxiService);
                        // Class and CarModel are plain strings; a null for either removes the key,
                        // so the request then goes out without a class or car model.
                        post_dict.put("Class", Class);
                        post_dict.put("CarModel", CarModel); //特約車型號
                    }catch (JSONException e){
                        e.printStackTrace();
                    }


                    // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
                    OutputStream os = conn.getOutputStream();
                    Log.e("CallTaxiJsonV20-",post_dict.toString());
                    os.write(post_dict.toString().getBytes());// 送出請求
                    os.flush();
                    os.close();


                    // 檢查狀態碼
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200 ) {
                        // 從 connection 取得 inputStream，並且讀值
                        InputStream is = conn.getInputStream();
                        String state = getStringFromInputStream(is);
                        Log.e("","--state="+state);

                        return state;
                    } else {
                        Log.e("","傳送失敗2"+responseCode);

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("","傳送失敗1");
                    // apply() stores the flag asynchronously. The flag is only ever cleared here,
                    // never set true, so another part of the app must reset it before the next
                    // call if it relies on it.
                    MainActivity.sp.edit().putBoolean("有無叫車結果",false).apply();
            }finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
        return null;
    }


    /**
     * Posts Token and JobID.
     */
    public String CancelCallV20(String token, String JobID){
        // Cancels the call identified by JobID. On an IOException it also clears the 有無叫車結果 flag,
        // the same key CallTaxiJsonV20 clears, while a non-200 status leaves the flag unchanged.
        try {
            UrlPost(CancelCallV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("JobID",  JobID);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();
            MainActivity.sp.edit().putBoolean("有無叫車結果",false).apply();
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends Token and CardNumber as strings. The reply is returned unparsed, and a failure of
     * either kind gives null.
     */
    public String CardFirstBindingV20(String token, String cardNumber){
        try {
            UrlPost(CardFirstBindingV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("CardNumber",  cardNumber);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            // names() yields only the key names, so this log line shows ["Token","CardNumber"]
            // without their values.
            Log.e("LoginJsonV20-",post_dict.names().toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends NewPassword and OldPassword exactly as passed; no hashing or encoding is applied in
     * this method, so the caller decides their form.
     */
    public String ChangePasswordJsonV20(String token, String NewPassword, String OldPassword){
        try {
            UrlPost(ChangePasswordJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("NewPassword",  NewPassword);
                post_dict.put("OldPassword",  OldPassword);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Queries a call by the same ClientID key that CallTaxiJsonV20 sends. It uses UrlPost's
     * 10-second read timeout instead of 280 seconds, so each query returns or fails quickly.
     */
    public String CheckCallResultJsonV20(String token, String ClientID){
        try {
            UrlPost(CheckCallResultJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("ClientID",  ClientID);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("CheckCallResultJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends Token plus a Valid flag. Valid is a primitive boolean, so it is always present as JSON
     * true or false and can never be dropped as a null would be.
     */
    public String CouponListV20(String token, boolean valid){
        try {
            UrlPost(CouponListV20);
            JSONObject post_dict = new JSONObject();
            try {
               post_dict.put("Token", token);
               post_dict.put("Valid", valid);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends the CRUD selector with every New* field whatever the selector is; null fields are
     * dropped from the body. Besides returning the reply, it sets Var.isCallcurrect true on status
     * 200 and false on any other status or IOException.
     */
    public String CRUDAccountInfoJsonV20(String token, String crud, String newCompanyName, String newEmail, String newFirstName, String newGender, String newLastName){
        try {
            UrlPost(CRUDAccountInfoJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("CRUD", crud);
                post_dict.put("NewCompanyName", newCompanyName);
                post_dict.put("NewEmail", newEmail);
                post_dict.put("NewFirstName", newFirstName);
                post_dict.put("NewGender", newGender);
                post_dict.put("NewLastName", newLastName);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                // Var.isCallcurrect is shared. Both CRUDAddressBookJsonV20 overloads,
                // CurrentCallV20 and this method set it both ways, and DriverThumbnailV20 sets it
                // false, so a reader sees the outcome of whichever of these finished last.
                Var.isCallcurrect=true;
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
                // The flag is set false before the method falls through to return null, so a
                // caller checking it right after the call sees the failure.
                Var.isCallcurrect=false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Var.isCallcurrect=false;
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }





    /**
     * Sends the full address record: address text, memo, CRUD selector, coordinates and
     * AddressBookID. AddressBookID is a primitive int, so it is always present, as 0 if the caller
     * passes 0. Var.isCallcurrect follows the outcome as in CRUDAccountInfoJsonV20.
     */
    public String CRUDAddressBookJsonV20(String token, String address, String addressMemo, String crud, double lat, double lng, int addressBookID){
        try {
            UrlPost(CRUDAddressBookJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("Address", address);
                // Keys are written in an order different from the parameter list. JSONObject
                // serialization does not follow insertion order in any guaranteed way, so key
                // order in the log line says nothing about how the server reads them.
                post_dict.put("AddressBookID", addressBookID);
                post_dict.put("AddressMemo", addressMemo);
                post_dict.put("CRUD", crud);
                post_dict.put("Lat", lat);
                post_dict.put("Lng", lng);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("JsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Var.isCallcurrect=true;
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
                Var.isCallcurrect=false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Var.isCallcurrect=false;
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
    /**DestinationLat、DestinationLng 不會送出*/
    public String CRUDAddressBookJsonV20(String token, String address, String addressMemo, String crud, double lat, double lng,
                                         int addressBookID, double DestinationLat, double DestinationLng){
        // Builds exactly the same body as the seven-argument overload, so for the same shared
        // arguments both send identical requests and update Var.isCallcurrect the same way.
        try {
            UrlPost(CRUDAddressBookJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("Address", address);
                post_dict.put("AddressBookID", addressBookID);
                post_dict.put("AddressMemo", addressMemo);
                post_dict.put("CRUD", crud);
                post_dict.put("Lat", lat);
                post_dict.put("Lng", lng);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("JsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Var.isCallcurrect=true;
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
                Var.isCallcurrect=false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Var.isCallcurrect=false;
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Edits an existing address-book entry by its AddressBookID. Its body carries Destination and
     * AddressMemo but no Address, Lat or Lng. Unlike CRUDAddressBookJsonV20, it never touches
     * Var.isCallcurrect.
     */
    public String CRUDAddressBookUpdate(String token, String destination, String AddressMemo, int addressBookID){

        try {
            UrlPost(CRUDAddressBookJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                // The CRUD value is fixed to Update here rather than taken from the caller, so
                // this method cannot be used for another operation.
                post_dict.put("CRUD", "Update");
                post_dict.put("AddressBookID", addressBookID);

                // A null destination or memo removes its key, so the body then holds only Token,
                // CRUD and AddressBookID.
                post_dict.put("Destination", destination);
                post_dict.put("AddressMemo", AddressMemo);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("CRUDAddressBookUpdate-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Creates an entry from address text and memo alone. It sends no coordinates and no
     * AddressBookID, and leaves Var.isCallcurrect unchanged.
     */
    public String CRUDAddressBookCreate(String token, String crud, String address, String addressMemo){

        try {
            UrlPost(CRUDAddressBookJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                // The CRUD value comes from the caller even though the name suggests create, so
                // whatever string is passed is what the server receives.
                post_dict.put("CRUD", crud);
                post_dict.put("Address", address);
                post_dict.put("AddressMemo", addressMemo);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("CRUDAddressBookCreate-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Adds Destination to the create body; the coordinates go under Lat and Lng as in the other
     * overloads and the ABList reply.
     */
    public String CRUDAddressBookCreate(String token, String crud, String address, String addressMemo, double lat, double lng, String destination){

        // Same request flow as the four-argument create. Lat and Lng go in as JSON numbers, and
        // Destination is put last.
        try {
            UrlPost(CRUDAddressBookJsonV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("CRUD", crud);
                post_dict.put("Address", address);
                post_dict.put("AddressMemo", addressMemo);
                // A NaN or infinite lat makes put throw, and the body then leaves out Lat, Lng and
                // Destination; a bad lng drops Lng and Destination only.
                post_dict.put("Lat", lat);
                post_dict.put("Lng", lng);
                post_dict.put("Destination", destination);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("CRUDAddressBookCreate-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }



    /**
     * Asks about the calls listed in jobIDList. Var.isCallcurrect is set true on status 200 and
     * false on any other status or on an IOException.
     */
    public String CurrentCallV20(String token, JSONArray jobIDList){
        try {
            UrlPost(CurrentCallV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                // The JSONArray is nested as is, so the body looks like
                // {"Token":...,"JobIDList":[...]}. A null list removes the key, and an empty list
                // sends [].
                post_dict.put("JobIDList", jobIDList);


            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("CurrentCallV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Var.isCallcurrect=true;
                Log.e("","--state="+state);
                return state;
            } else {
                Var.isCallcurrect=false;
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            Var.isCallcurrect=false;
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends Token and the numeric ID of the entry to delete. ID is a primitive int, so it is
     * always present, even when 0.
     */
    public String DeleteLikeDislikeDriverV20(String token, int iD){
        try {
            UrlPost(DeleteLikeDislikeDriverV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("ID", iD);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends Token, Comment, JobID and Rating. Rating is a double, so a value such as 4.5 keeps its
     * fraction.
     */
    public String DismissCurrentCallV20(String token, String comment, String jobID, double rating){
        try {
            UrlPost(DismissCurrentCallV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("Comment", comment);
                post_dict.put("JobID", jobID);
                // Rating is put last, so a NaN or infinite rating only drops Rating itself; Token,
                // Comment and JobID still go out.
                post_dict.put("Rating", rating);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends DriverID with the Height and Width the caller wants, the same body as
     * DriverThumbnailV20. The two differ only in endpoint and in that this one never touches
     * Var.isCallcurrect.
     */
    public String DriverInfoV20(String token, int driverID, int height, int width){
        try {
            UrlPost(DriverInfoV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("DriverID", driverID);
                post_dict.put("Height", height);
                post_dict.put("Width", width);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("DriverInfoV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Same body as DriverInfoV20, posted to the thumbnail endpoint. The Log.e tag below is shared
     * with other methods, so log lines must be told apart by content.
     */
    public String DriverThumbnailV20(String token, int driverID, int height, int width){
        try {
            UrlPost(DriverThumbnailV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("DriverID", driverID);
                post_dict.put("Height", height);
                post_dict.put("Width", width);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                // Only failures write Var.isCallcurrect here. A 200 leaves it as the previous call
                // set it, unlike the methods that also set it true.
                Var.isCallcurrect=false;
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            Var.isCallcurrect=false;
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends the EntAccount and EntPassword pair together with the session Token and device
     * details. The request body is not logged before sending; the reply still is on status 200.
     */
    public String EntBindingJsonV20(String token, String appVersion, String deviceModel,
                                    String entAccount, String entPassword, String OSVersion, String platform){
        try {
            UrlPost(EntBindingJsonV20);
            JSONObject post_dict = new JSONObject();

            try {
               post_dict.put("Token", token);
               post_dict.put("AppVersion", appVersion);
               post_dict.put("DeviceModel", deviceModel);//型號
               post_dict.put("EntAccount", entAccount); //ENT帳號
               post_dict.put("EntPassword", entPassword); //ENT密碼
               post_dict.put("OSVersion", OSVersion); //系統版本
               post_dict.put("Platform", platform);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends Token and device details, with no account or password fields. The connection used for
     * the request is the one stored by the UrlPost call inside the try block.
     */
    public String EntUnbindingJsonV20(String token, String appVersion, String deviceModel, String OSVersion, String platform){
        UrlPost(EntUnbindingJsonV20);
        try {
            UrlPost(EntUnbindingJsonV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("AppVersion", appVersion);
                //型號
                post_dict.put("DeviceModel", deviceModel);
                //系統版本
                post_dict.put("OSVersion", OSVersion);
                post_dict.put("Platform", platform);
            }catch (JSONException e){
                e.printStackTrace();
            }

            OutputStream os = conn.getOutputStream();
            Log.e("EntUnbindingJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends Token and GUID. The same GUID key is sent by EntExtraFieldUpdateV20,
     * EntOneTimeCauseUpdate, GetESBInfoByQRCodeV20 and CTUploadESB, so the caller must pass one
     * consistent value to all of them.
     */
    public String EntInitJsonV20(String token, String gUID){
        try {
            UrlPost(EntInitJsonV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                // A null gUID removes the key, leaving a body with Token only.
                post_dict.put("GUID", gUID);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends the location as strings under LatString and LngString, so the caller controls their
     * formatting and precision. CallTaxiJsonV20 and the address-book methods instead send Lat and
     * Lng as JSON numbers.
     */
    public String ExchangeableCouponV20(String token, String latString, String lngString){
        try {
            UrlPost(ExchangeableCouponV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                // Because these are strings, NaN cannot make put throw here; any text the caller
                // builds is sent unchecked.
                post_dict.put("LatString", latString);
                post_dict.put("LngString", lngString);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends the entered CouponCode exactly as given, with no trimming or case change in this
     * method.
     */
    public String ExchangeCouponV20(String token, String couponCode){
        try {
            UrlPost(ExchangeCouponV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("CouponCode", couponCode);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Needs no session Token: the body holds only Account and CCode, so it can run before a login
     * has produced a Token.
     */
    public String GoCertificateJsonV20(String account, String cCode){
        try {
            UrlPost(GoCertificateJsonV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Account", account);
                post_dict.put("CCode", cCode);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Count is sent as a JSON number. This method does not cap or validate it, so 0 or a negative
     * value goes to the server as is.
     */
    public String HistoryJobListJsonV20(String token, int count){
        try {
            UrlPost(HistoryJobListJsonV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("Count", count);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("HistoryJobListJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Identifies the trip by a string JobID, the same key CancelCallV20 and DismissCurrentCallV20
     * use.
     */
    public String HistoryLocusV20(String token, String JobID){
        try {
            UrlPost(HistoryLocusV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("JobID", JobID);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * IsQueryLike is a boxed Boolean, so Java picks put(String, Object). A null therefore removes
     * the key, and the request then carries only Token.
     */
    public String LikeDislikeDriverListV20(String token, Boolean IsQueryLike){
        try {
            UrlPost(LikeDislikeDriverListV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                // A non-null value is written as JSON true or false.
                post_dict.put("IsQueryLike", IsQueryLike);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends Distance as an int and Lat and Lng as doubles. A NaN lat drops Lat, Lng and Class from
     * the body, and a NaN lng drops Lng and Class.
     */
    public String NearbyLikeCarV20(String token, int distance, double lat, double lng, String Class){
        try {
            UrlPost(NearbyLikeCarV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("Distance", distance);
                post_dict.put("Lat", lat);
                post_dict.put("Lng", lng);
                post_dict.put("Class", Class);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("NearbyLikeCarV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Same shape as NearbyLikeCarV20 plus FilteredServiceList. Neither the request body nor the
     * reply is logged here, so a failed or odd reply leaves only the status-code line in the log.
     */
    public String NearbyDriverInfoV20(String token, int distance, double lat, double lng, JSONArray filteredServiceList, String Class){
        try {
            UrlPost(NearbyDriverInfoV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("Distance", distance);
                post_dict.put("Lat", lat);
                post_dict.put("Lng", lng);
                // The JSONArray is nested as is; a null list removes the key, so no filter is
                // sent.
                post_dict.put("FilteredServiceList", filteredServiceList);
                post_dict.put("Class", Class);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);


                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Registers a member without any session Token. The body carries the name fields, gender,
     * company and the password in whatever form the caller passes.
     */
    public String RegisterMemberJsonV20(String account, String companyName, String cryptedPassword, String firstName, String gender, String lastName){
        try {
            UrlPost(RegisterMemberJsonV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Account", account);
                post_dict.put("CompanyName", companyName);
                // The value goes out exactly as received; nothing in this method encrypts it, so
                // the caller must prepare it.
                post_dict.put("CryptedPassword", cryptedPassword);//用加密
                post_dict.put("FirstName", firstName);
                post_dict.put("Gender", gender);
                post_dict.put("LastName", lastName);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends Token and CancelableOnly. CancelableOnly is a primitive boolean, so it is always
     * present as true or false.
     */
    public String TapPayTradeListV20(String token, boolean CancelableOnly){

        try {
            UrlPost(TapPayTradeListV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("CancelableOnly", CancelableOnly);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Reports a payment trade. Status 200 clears the saved TaPayTrade preference, while a non-200
     * status or an IOException stores the trade's fields there so they survive a restart. The
     * method still returns null in both failure cases.
     */
    public String TapPayTradeV20(String token, int amount, int couponId, boolean isCancel, String latString,
                                 String lngString, String merchantCategory, String merchantName, int taxiFare,
                                 String tradeRecord){

        try {
            UrlPost(TapPayTradeV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("Amount", amount);
                post_dict.put("CouponID", couponId);
                post_dict.put("IsCancel", isCancel);
                post_dict.put("LatString", latString);
                post_dict.put("LngString", lngString);
                post_dict.put("MerchantCategory", merchantCategory);
                post_dict.put("MerchantName", merchantName);
                post_dict.put("TaxiFare", taxiFare);
                post_dict.put("TradeRecord", tradeRecord);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                // Success overwrites whatever an earlier failure stored with an empty string, so a
                // reader of TaPayTrade can treat empty as nothing pending.
                MainActivity.sp.edit().putString("TaPayTrade","").apply();
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
                // 傳送失敗時保存交易資料
                JSONArray jsonArray=new JSONArray();
                jsonArray.put(amount);
                jsonArray.put(couponId);
                jsonArray.put(isCancel);
                jsonArray.put(latString);
                jsonArray.put(lngString);
                jsonArray.put(merchantCategory);
                jsonArray.put(merchantName);
                jsonArray.put(taxiFare);
                jsonArray.put(tradeRecord);
                // putString replaces the previous value, so only the most recent failed trade is
                // kept; an older unsent one is lost.
                MainActivity.sp.edit().putString("TaPayTrade",jsonArray.toString()).apply();
            }

        } catch (IOException e) {
            // An IOException saves the same array as a non-200 status, in the same order, but the
            // exception itself is neither printed nor logged.
            JSONArray jsonArray=new JSONArray();
            jsonArray.put(amount);
            jsonArray.put(couponId);
            jsonArray.put(isCancel);
            jsonArray.put(latString);
            jsonArray.put(lngString);
            jsonArray.put(merchantCategory);
            jsonArray.put(merchantName);
            jsonArray.put(taxiFare);
            jsonArray.put(tradeRecord);
            MainActivity.sp.edit().putString("TaPayTrade",jsonArray.toString()).apply();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends no Token. Date and time go as strings in whatever format the caller builds, together
     * with the two addresses.
     */
    public  String TaxiFareCalculator(String dateString, String endAddress, String startAddress, String timeString){

        try {
            UrlPost(TaxiFareCalculator);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("DateString", dateString);
                post_dict.put("EndAddress", endAddress);
                post_dict.put("StartAddress", startAddress);
                post_dict.put("TimeString", timeString);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Extends the plain fare request with IsAppointment, Class and both coordinate pairs. A NaN
     * StartAddressLat drops it and the three coordinates after it.
     */
    public  String TaxiFareCalculatorAdv(String dateString, String endAddress, String startAddress, String timeString,
                                         boolean IsAppointment, String Class,
                                         double StartAddressLat, double StartAddressLng,
                                         double EndAddressLat, double EndAddressLng){

        try {
            UrlPost(TaxiFareCalculatorAdv);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("DateString", dateString);
                post_dict.put("EndAddress", endAddress);
                post_dict.put("StartAddress", startAddress);
                post_dict.put("TimeString", timeString);
                post_dict.put("IsAppointment", IsAppointment);
                post_dict.put("Class", Class);
                // These four puts come last, so a bad coordinate never removes the address, date,
                // time, appointment or class fields put before it.
                post_dict.put("StartAddressLat", StartAddressLat);
                post_dict.put("StartAddressLng", StartAddressLng);
                post_dict.put("EndAddressLat", EndAddressLat);
                post_dict.put("EndAddressLng", EndAddressLng);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("TaxiFareCalculatorAdv-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Same request as the ten-argument overload without the four coordinate keys, posted to the
     * same endpoint.
     */
    public  String TaxiFareCalculatorAdv(String dateString, String endAddress, String startAddress, String timeString,
                                         boolean IsAppointment, String Class){

        try {
            UrlPost(TaxiFareCalculatorAdv);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("DateString", dateString);
                post_dict.put("EndAddress", endAddress);
                post_dict.put("StartAddress", startAddress);
                post_dict.put("TimeString", timeString);
                post_dict.put("IsAppointment", IsAppointment);
                post_dict.put("Class", Class);
            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("TaxiFareCalculatorAdv-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }




    /**
     * Posts Token and DeviceToken.
     */
    public String UpdateDeviceTokenV20(String token, String deviceToken){
        // Replaces the device token held by the server for this session Token. Nothing local is
        // updated; the reply text is simply returned.
        try {
            UrlPost(UpdateDeviceTokenV20);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Token", token);
                post_dict.put("DeviceToken", deviceToken);

            }catch (JSONException e){
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            Log.e("LoginJsonV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();
            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Reads the whole stream in chunks of up to 1024 bytes and decodes once at the end. A
     * multi-byte UTF-8 character split across two reads is therefore still decoded correctly. For
     * example, a 2500-byte reply may arrive as reads of 1024, 1024 and 452 bytes, then -1. An
     * empty stream yields "".
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        // 建立 ByteArrayOutputStream ，用來將讀取到的 byte data 寫入，再取出轉成字串
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // 建立一個緩衝的 byte[] 每次讀取1024個 byte
        byte[] bytes = new byte[1024];
        // 每次讀取到的 byte 數量
        int len = 0;
        // 將資料寫入 ByteArrayOutputStream
        while((len=is.read(bytes))!=-1){
            // Only the len bytes filled by this read are copied; the rest of the buffer may still
            // hold bytes from an earlier, longer read.
            bos.write( bytes, 0, len);
        }
        // 關閉 InputStream，避免 memory leak
        is.close();
        // 生成字串
        String mString = bos.toString();
        // 關閉 ByteArrayOutputStream避免 memory leak
        bos.close();
        // The text was decoded with the platform default charset, UTF-8 on Android, matching how
        // request bodies are encoded.
        return mString;
    }


    /**
     * Sends a single Code key with no Token, and returns the reply text or null. The success log
     * wraps the reply in dashes, so trailing whitespace stays visible.
     */
    public String GetPaymentCode(String code) {
        try {

            UrlPost(GetPaymentCode);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Code", code);

            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("GetPaymentCode-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state+"--");
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Pays with PayTokenData and the merchant and app identifiers, located by LatString and
     * LngString. AppID, CouponID and PlatformType are ints and go out as JSON numbers. The body is
     * not logged.
     */
    public String AndroidPayWithPaymentToken(String account, String androidMerchantID, int appID, String clientID, String code, int couponID, String latString, String lngString, String merchantID, String payTokenData, int platformType) {


        try {

            UrlPost(AndroidPayWithPaymentToken);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Account", account);
                post_dict.put("AndroidMerchantID", androidMerchantID);
                post_dict.put("AppID", appID);
                post_dict.put("ClientID", clientID);
                post_dict.put("Code", code);
                post_dict.put("CouponID", couponID);
                post_dict.put("LatString", latString);
                post_dict.put("LngString", lngString);
                post_dict.put("MerchantID", merchantID);
                post_dict.put("PayTokenData", payTokenData);
                post_dict.put("PlatformType", platformType);

            }catch (JSONException e){
                e.printStackTrace();
            }

            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends Token, ExtraFieldValue and GUID. A null ExtraFieldValue removes the key, so the server
     * then receives no value at all, not an empty one.
     */
    public String EntExtraFieldUpdateV20(String token, String ExtraFieldValue, String gUID) {
        try {

            UrlPost(EntExtraFieldUpdateV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("ExtraFieldValue", ExtraFieldValue);
                post_dict.put("GUID", gUID);
            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("EntExtraFieldUpdateV20-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Posts Token, Cause and GUID to the EntOneTimeCauseUpdateV20 endpoint. The body shape matches
     * EntExtraFieldUpdateV20 with Cause in place of ExtraFieldValue.
     */
    public String EntOneTimeCauseUpdate(String token, String cause, String gUID) {
        try {

            UrlPost(EntOneTimeCauseUpdateV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("Cause", cause);
                post_dict.put("GUID", gUID);
            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("EntOneTimeCauseUpdate-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends only QRCodeUrl, with no Token or GUID, and returns the driver information text or
     * null.
     */
    public String GetDriverInfoWithCQRCode(String qRCodeUrl) {
        try {

            UrlPost(GetDriverInfoWithCQRCode);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("QRCodeUrl", qRCodeUrl);
            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("EntOneTimeCauseUpdate-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Posts a prime payment to the fixed AndroidPayWithPrime endpoint. AppID, Amount and CouponID
     * are ints and serialize as JSON numbers, unlike LinePayWithPrime, whose AppID is a string.
     */
    protected String  AndroidPayWithPrime_QRCode(String account, int amount, int appID, int couponID, String latString, String lngString, String merchantID, String prime, String username, String code){



        try {

            UrlPost(AndroidPayWithPrime);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Account", account);
                post_dict.put("Amount", amount);
                post_dict.put("AppID", appID);
                post_dict.put("Code", code);
                post_dict.put("CouponID", couponID);
                post_dict.put("LatString", latString);
                post_dict.put("LngString", lngString);
                post_dict.put("MerchantID", merchantID);
                post_dict.put("Prime", prime);
                post_dict.put("UserName", username);

            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**只組出參數，不送出請求，一律回傳 null*/
    protected String  AndroidPayWithPrime_QRCode(String url, String account, int amount, int appID, int couponID, String latString, String lngString, String merchantID, String prime, String username, String code){

        // The url argument goes through UrlPost and so through toServer like the fixed endpoints;
        // catching Exception here also covers any runtime exception from building the body.
        try {

            UrlPost(url);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Account", account);
                post_dict.put("Amount", amount);
                post_dict.put("AppID", appID);
                post_dict.put("Code", code);
                post_dict.put("CouponID", couponID);
                post_dict.put("LatString", latString);
                post_dict.put("LngString", lngString);
                post_dict.put("MerchantID", merchantID);
                post_dict.put("Prime", prime);
                post_dict.put("UserName", username);

            }catch (JSONException e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Lists the stored cards for the session Token. The body holds only Token, so a null token
     * sends {}.
     */
    public String CTCardListV20(String token){

        try {

            UrlPost(CTCardListV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("--Prime_QRCode-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Sends a Prime together with the session Token to bind a card. The body is not logged before
     * sending.
     */
    public String BindCreditCardV20(String token, String prime){
        try {

            UrlPost(BindCreditCardV20);
            JSONObject post_dict = new JSONObject();
            try {
               post_dict.put("Token", token);
                post_dict.put("Prime", prime);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * ID is a primitive int, so it is always sent; RemoveCreditCardV20 sends the same Token and ID
     * shape to its own endpoint.
     */
    public String SetDefaultCreditCardV20(String token, int iD){
        try {

            UrlPost(SetDefaultCreditCardV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("ID", iD);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("--SetDefault-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends Token and ID. The reply text comes back unparsed, and a failure of either kind returns
     * null.
     */
    public String RemoveCreditCardV20(String token, int iD){
        try {

            UrlPost(RemoveCreditCardV20);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", token);
                post_dict.put("ID", iD);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("--RemoveCredit-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
    /**
     * Pays with a stored card through CardKey and CardToken rather than a prime or payment token.
     * Amount and CouponID are ints, and the location goes as strings. The body is not logged.
     */
    public String DirectPayWithCardToken(String account, int amount, String CardKey, String CardToken, String code,
                                         int couponID, String latString, String lngString, String merchantID,
                                         String userName){
        try {

            UrlPost(DirectPayWithCardToken);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Account", account);
                post_dict.put("Amount", amount);
                post_dict.put("CardKey", CardKey);
                post_dict.put("CardToken", CardToken);
                post_dict.put("Code", code);
                post_dict.put("CouponID", couponID);
                post_dict.put("LatString", latString);
                post_dict.put("LngString", lngString);
                post_dict.put("MerchantID", merchantID);
                post_dict.put("UserName", userName);



            }catch (JSONException e){
                e.printStackTrace();
            }
            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }



    /**
     * Same body shape as AndroidPayWithPrime_QRCode but posted to LinePayWithPrime.
     */
    public  String LinePayWithPrime(String account,int amount,String appID, String code,int couponID, String latString, String lngString, String merchantID, String prime, String userName){
        try {

            UrlPost(LinePayWithPrime);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Account", account);
                post_dict.put("Amount", amount);
                // appID is a String here, so AppID serializes as a quoted JSON string rather than
                // the number the other pay methods send.
                post_dict.put("AppID", appID);
                post_dict.put("Code", code);
                post_dict.put("CouponID", couponID);
                post_dict.put("LatString", latString);
                post_dict.put("LngString", lngString);
                post_dict.put("MerchantID", merchantID);
                post_dict.put("Prime", prime);
                post_dict.put("UserName", userName);

            }catch (JSONException e){
                e.printStackTrace();
            }


            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Combines the session Token and GUID with a scanned QRCodeUrl. A null for any of them removes
     * just that key.
     */
    public String GetESBInfoByQRCodeV20(String token, String gUID, String QRCodeUrl){
        try {

            UrlPost(GetESBInfoByQRCodeV20);
            JSONObject post_dict = new JSONObject();
            try {
               post_dict.put("Token", token);
               post_dict.put("GUID", gUID);
               post_dict.put("QRCodeUrl", QRCodeUrl);

            }catch (JSONException e){
                e.printStackTrace();
            }
            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("--DirectPay-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Uploads a trip record: fare Amount, DriverID as a string, drop and pickup addresses, memos,
     * time strings and coordinates, tied together by GUID. No Token is sent, and the reply text or
     * null is returned.
     */
    public  String CTUploadESB(int amount, String driverID, String dropAddress, String dropAddressMemo, String dropDTString, double dropLat, double dropLng, String gUID, String pickupAddress, String pickupAddressMemo, String pickupDTString, double pickupLat, double pickupLng){
        try {

            UrlPost(CTUploadESB);
            JSONObject post_dict = new JSONObject();

            try {
                post_dict.put("Amount", amount);
                post_dict.put("DriverID", driverID);
                post_dict.put("DropAddress", dropAddress);
                post_dict.put("DropAddressMemo", dropAddressMemo);
                post_dict.put("DropDTString", dropDTString);
                // A NaN or infinite coordinate ends the puts. For example, a NaN dropLat sends the
                // body without DropLat and every key after it, from DropLng through PickupLng.
                post_dict.put("DropLat", dropLat);
                post_dict.put("DropLng", dropLng);
                post_dict.put("GUID", gUID);
                post_dict.put("PickupAddress", pickupAddress);
                post_dict.put("PickupAddressMemo", pickupAddressMemo);
                post_dict.put("PickupDTString", pickupDTString);
                post_dict.put("PickupLat", pickupLat);
                post_dict.put("PickupLng", pickupLng);


            }catch (JSONException e){
                e.printStackTrace();
            }

            // 取得輸出流並寫入要提交的參數,寫入要 POST 出去的資料
            OutputStream os = conn.getOutputStream();
            Log.e("--DirectPay-",post_dict.toString());
            os.write(post_dict.toString().getBytes());// 送出請求
            os.flush();
            os.close();


            // 檢查狀態碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200 ) {
                // 從 connection 取得 inputStream，並且讀值
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.e("","--state="+state);
                return state;
            } else {
                Log.i("","傳送失敗"+responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }





}
