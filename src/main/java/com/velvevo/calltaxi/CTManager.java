/*
 * Holds app-wide state for the taxi-calling screens in one instance that is created when the class
 * loads and reached through Shared(). That state covers binding flags, bonus points, MiraTix
 * status, fare and exchange points, and the Context and View that the UI helpers use. Callers must
 * set currentContext, and currentView where a helper uses it, before calling the dialog,
 * permission, keyboard and location helpers. The network helpers share one connection field:
 * model_request opens and configures it, and the next SendMessage writes the body, reads the reply
 * and disconnects it. addressFromLocation fetches reverse-geocoding JSON, which parseLocation
 * reduces to an address string.
 */
package com.velvevo.calltaxi;

import ModelRequest.CTRequest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CTManager
{
    /**
     * The private constructor below keeps this the only instance, and Shared() returns it.
     */
    private static final CTManager Instance = new CTManager();
    private CTManager(){}
    public String Str_HasBinding = "";//判斷是否登入

    public String Str_BonusPoint = ""; //顯示會員點數

    public String CT_DropAddress = "";

    public static   String GOOGLEAPIKEY="YOUR_GOOGLE_API_KEY";

    /**
     * Boolean flag read by isBinding; nothing here keeps it in step with Str_HasBinding, which is
     * set separately.
     */
    boolean IsBinding = false;
    public String MGQRString;
    public boolean IsMiraTixEnable;//是否啟用Mengo付款
    public String MiraTixDisableDescription;//Menog停用原因
    public String MiraTixSiteUrl;//MenGo櫃檯位置網址
    String MGExchange_reSend = "";//用來判斷從哪裡重啟對時machine
    boolean start_扣抵車資頁面 = false;//用來記錄需不需要從MenGo跳往扣抵車扵的頁面
    int ExchangePoint = 0;//記錄剛換上去的MenGo Points
    int TaxiFare = 0;//紀錄此次搭車的車費
    /**
     * Refilled by setImm from currentContext each time openKeyboard runs.
     */
    public InputMethodManager imm;
    /**
     * View searched for text_end by getReturnBtn and handed to showSoftInput by openKeyboard; the
     * caller must set it first.
     */
    public View currentView;
    public Typeface font;
    /**
     * Used for dialogs, assets, system services and permission checks; the dialog helpers need a
     * context that can host a window, such as an Activity.
     */
    public Context currentContext;

    /**
     * checkPermissionsDisable looks only at the first entry, fine location.
     */
    public String[] permissions={
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,//讀取連絡人
            Manifest.permission.RECORD_AUDIO,//麥克風
            };
    /**
     * Kept so that checkpermissions can dismiss a copy that is still showing before it builds a
     * new one.
     */
    AlertDialog noticeDialog;//權限視窗
    public String CallCenterTel = "";
    public String TaipeiPTOTel = "";//台北市警局台北生活局電話
    public String Vedio安裝提示1="建議安裝臺北市政府消防局「視訊119」App，讓您有報案需求時，可即時使用。「視訊119」可將您報案定位點資訊與現場影像傳送至台北市政府消防局，提供即時視訊對談，以利掌握現場資訊，並迅速派遣人車進行救援。\n";
    public String Vedio安裝提示2="簡單完成以下步驟\n"
            +"1.點選前往安裝"+"\n"
            +"2.安裝並開啟「視訊119」App"+"\n"
            +"3.輸入您的手機號碼後儲存"+"\n"
            +"4輸入簡訊驗證碼進行驗證"+"\n"
            +"之後您即可在地圖右上快速開啟「視訊119」進行報案";

    /**
     * 檢查是否完成綁定
     * @return
     */
    public boolean isBinding() { return IsBinding; }
    public void setBinding(boolean isBinding)
    {
        this.IsBinding = isBinding;
    }
    /**
     * Returns a new ARGB_8888 bitmap of the same size, in which the source shows only inside a
     * rounded rectangle whose corner radius is pixels; the source bitmap itself is not drawn on.
     * It paints a rounded mask first, then draws the source through SRC_IN so that only pixels
     * over the mask survive.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        /*設置圓角*/
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // With SRC_IN, the next draw keeps source pixels only where the mask already has alpha, so
        // the mask's own colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    /**
     * 記錄MenGo家儲值要不要從"儲值畫面"直接跳往"扣抵車資畫面"
     * @return
     */
    public boolean isStart_扣抵車資頁面()
    {
        return start_扣抵車資頁面;
    }
    public void setStart_扣抵車資頁面(boolean b_扣抵車資頁面)
    {
        this.start_扣抵車資頁面 = b_扣抵車資頁面;
    }
    /**
     * 從哪裡重啟對時machine
     * @return
     */
    public String getMGExchange_reSend()
    {
        return MGExchange_reSend;
    }
    public void setMGExchange_reSend(String mgExchange_reSend)
    {
        this.MGExchange_reSend = mgExchange_reSend;
    }
    /**
     * 此次搭車換算車資扣除MenGo幾點
     * @return
     */
    public int getExchangePoint()
    {
        return ExchangePoint;
    }
    public void setExchangePoint(int exchangePoint)
    {
        this.ExchangePoint = exchangePoint;
    }
    /*取得當前執行的context*/
    public Context getCurrentContext() {
        return currentContext;
    }

    public void setCurrentContext(Context currentContext) {
        this.currentContext = currentContext;
    }
    /**
     * 取得車資，為了MenGo點數轉換
     * @return
     */
    public int getTaxiFare()
    {
        return TaxiFare;
    }
    public void setTaxiFare(int taxiFare)
    {
        this.TaxiFare = taxiFare;
    }
    /**
     * 給MenGo的QRCode String
     * @return
     */
    public String getMGQRString()
    {
        return MGQRString;
    }
    public void setMGQRString(String mGQRString)
    {
        this.MGQRString = mGQRString;
    }
    /**
     * 取得會員點數
     * @return
     */
    public String getStr_BonusPoint()
    {
        return Str_BonusPoint;
    }
    public void setStr_BonusPoint(String bonusPoint)
    {
        this.Str_BonusPoint = bonusPoint;
    }





    /**
     * 檢查是否登入
     * @return
     */
    public String getStr_HasBinding() {
        return Str_HasBinding;
    }

    public void setStr_HasBinding(String str_HasBinding) {
        this.Str_HasBinding = str_HasBinding;
    }
    /**
     * 取得MenGo狀態
     * @return
     */
    public boolean isMiraTixEnable()
    {
        return IsMiraTixEnable;
    }
    public void setMiraTixEnable(boolean isMiraTixOK)
    {
        this.IsMiraTixEnable = isMiraTixOK;
    }
    /**
     * MenGo停用原因
     * @return
     */
    public String getMiraTixDisableDescription()
    {
        return MiraTixDisableDescription;
    }
    public void setMiraTixDisableDescription(String MiraTixError)
    {
        this.MiraTixDisableDescription =  MiraTixError;
    }
    /**
     * Mengo櫃檯網址
     * @return
     */
    public String getMiraTixSiteUrl()
    {
        return MiraTixSiteUrl;
    }
    public void setMiraTixSiteUrl(String miraTixSiteUrl)
    {
        this.MiraTixSiteUrl = miraTixSiteUrl;
    }



    /**
     * The only way to reach the shared instance, since the constructor is private.
     */
    public static CTManager Shared()
    {
        return Instance;
    }


    /**
     * Parses the text first, so a non-integer string such as "12a" throws NumberFormatException.
     * For example, "120" gives true and "123" gives false, because 123 % 5 is 3.
     */
    public boolean checkByCarFare (String car_fare) {
        if ((Integer.valueOf(car_fare)) % 5 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for multiples of five: 85 gives true and 87 gives false. Negative multiples such as -10
     * also give true, because the Java remainder is 0 for them.
     */
    public boolean checkByCarFare (int car_fare) {
        if (car_fare % 5 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A NameNotFoundException leaves packageInfo null after its stack trace is printed, so a
     * package that is not installed gives false.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Last dialog built by MiraTixEnableDialog.
     */
    AlertDialog alertDialog;
    /**
     * Returns true when MiraTix is enabled. Otherwise it shows the stored reason with a button that
     * opens MiraTixSiteUrl, then returns false. Any earlier dialog is dismissed first, so only one
     * stays on screen. currentContext must be able to host a dialog, such as an Activity.
     */
    boolean MiraTixEnableDialog()
    {
        if (alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        // Shared() returns this same object, so this reads the flag stored by setMiraTixEnable.
        if (!CTManager.Shared().IsMiraTixEnable)
        {
            // show() displays the dialog as soon as it is built; the positive button has no action
            // beyond closing the dialog.
            alertDialog = new AlertDialog.Builder(currentContext)
                    .setTitle("服務尚未啟用")
                    .setMessage(CTManager.Shared().MiraTixDisableDescription)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("造訪網站", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The URL is read when the button is clicked, so a value set after the
                            // dialog opened is still used.
                            Uri uri = Uri.parse(CTManager.Shared().MiraTixSiteUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清楚之前的activity棧

                            currentContext.startActivity(intent);
                        }
                    })
                    .show();
                return false;
        }
        else
        return true;
    }

    /**
     * Makes the text_end view inside currentView finish the given activity when tapped;
     * currentView must contain a view with that id.
     */
    public  void getReturnBtn(final Activity activity)
    {
        TextView text_end = (TextView) currentView.findViewById(R.id.text_end);
        text_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               activity.finish();
            }
        });
    }

    /**
     * Loads fontawesome.ttf from assets on every call and shows the 右鍵 string resource in that
     * typeface.
     */
    public void setFontAwesomeText(TextView textView)
    {
        Typeface face =Typeface.createFromAsset(currentContext.getAssets(),"fontawesome.ttf");
        textView.setTypeface(face);
        textView.setText(R.string.右鍵);
    }



    // Creating HttpURLConnection
    HttpURLConnection conn = null;
    /**
     * Builds a connection to the address that PostRequest.toServer derives from url, configures it
     * as a JSON POST with 5-second timeouts, and stores it in conn for the next SendMessage.
     * Nothing is sent here; the request goes out once SendMessage opens the output stream. Any
     * exception is printed and not rethrown.
     */
    public void model_request(String url)
    {
        try {
            conn=(HttpURLConnection) new URL(PostRequest.toServer(url)).openConnection();

            conn.setRequestMethod("POST"); //Method 一定要設成POST
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

            //設置表頭
            conn.setRequestProperty("Accept","application/json");//接收的資料為JSON格式
            conn.setRequestProperty("Content-type","application/json");//傳送的資料為JSON格式

            // Without doOutput, SendMessage could not get an output stream for the request body.
            conn.setDoOutput(true);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Serialises the CTRequest model in SendMessage.
     */
    public Gson gson=new Gson();
    /**
     * Serialises model to JSON, writes it as the body of the connection from model_request, and
     * returns the response text on HTTP 200. Any other status, or an IOException, gives null. The
     * finally block disconnects conn in every case, so model_request must run again before the
     * next send.
     */
    public String SendMessage(CTRequest model )
    {
        //物件轉換JSON
        String jsonStr= gson.toJson(model);
        try {
            //將JSON資訊存到輸出資料流並傳送
            OutputStream outputStream = conn.getOutputStream();
            Log.e("jsonStr-",jsonStr);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(jsonStr.getBytes());
            outputStream.flush();
            outputStream.close();
            // getResponseCode completes the exchange and blocks until the server answers or a
            // timeout elapses.
            int state=conn.getResponseCode();
            if(state ==200)
            {
                //從主機取得回傳的輸入資料流
                InputStream inputStream=conn.getInputStream();

                String postResponse = PostRequest.getStringFromInputStream(inputStream);
                Log.e("jsonStr","--state="+ postResponse);

                return postResponse;
            }
            else
            {
                Log.i("", "傳送失敗" +state);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(conn!=null)
            {
                conn.disconnect();
            }
        }
        return null;
    }
    /**
     * Follows the same steps as the CTRequest overload, but sends reqString unchanged and returns
     * an empty string, not null, on a non-200 status or an IOException.
     */
    public String SendMessage(String reqString )
    {
        try {
            //將JSON資訊存到輸出資料流並傳送
            OutputStream outputStream = conn.getOutputStream();
            Log.e("jsonStr-",reqString);
            outputStream.write(reqString.getBytes());
            outputStream.flush();
            outputStream.close();
            int state=conn.getResponseCode();
            if(state ==200)
            {
                //從主機取得回傳的輸入資料流
                InputStream inputStream=conn.getInputStream();

                String postResponse = PostRequest.getStringFromInputStream(inputStream);
                Log.e("jsonStr","--state="+ postResponse);

                return postResponse;
            }
            else
            {
                Log.i("", "傳送失敗" +state);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(conn!=null)
            {
                conn.disconnect();
            }
        }
        return "";
    }
    /**
     * 透過經度緯度取得地址
     *
     * @param location
     * @return
     */
    public String addressFromLocation(Location location) {
        // Google Geocoding reverse lookup: the two %f slots take latitude and longitude, %s takes
        // the API key, and results are requested in zh-TW.
        String api="https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&language=zh-TW&key=%s";

        // Locale.US makes %f write a dot as the decimal separator with six places, for example
        // 25.033000, whatever the device locale is.
        String url=String.format(Locale.US, api, location.getLatitude(), location.getLongitude(),GOOGLEAPIKEY);

        // A local connection separate from the conn field, so this lookup does not disturb a
        // model_request/SendMessage pair in progress.
        HttpURLConnection conn = null;

        try{
            conn = (HttpURLConnection)new URL(PostRequest.toServer(url)).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);

            // Blocks on the network, so it must run off the main thread; getDropAddress runs it on
            // a worker thread.
            int state=conn.getResponseCode();
            if(state ==200) {

                //從主機取得回傳的輸入資料流
                InputStream inputStream = conn.getInputStream();
                String postResponse = PostRequest.getStringFromInputStream(inputStream);
                Log.i("--", "geocodeHttp_toLocation成功" + postResponse);
                return postResponse;

            }else {
                Log.i("--", "訪問失敗" +state);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }finally {
            if(conn!=null)
            {
                conn.disconnect();
            }

        }
        // Reached on any non-200 status or exception.
        return "";


    }

    /**
     * Returns the first result's formatted_address with its first five characters removed; for
     * example, "ABCDEFGH" gives "FGH". Malformed JSON, a missing or empty results array (opt(0)
     * then yields null) and an address shorter than five characters all end in the empty string.
     */
    public String parseLocation(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            JSONObject data = (JSONObject) jsonArray.opt(0);
            return data.getString("formatted_address").substring(5,data.getString("formatted_address").length());

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception ex){
        }
        return "";
    }

   /**
    * openKeyboard calls this each time, so imm comes from whatever currentContext is at that
    * moment.
    */
   public void setImm()
    {
        imm = (InputMethodManager)currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }



    /**
     * The keyboard is requested for currentView, not for editText; editText is only checked for
     * being focusable.
     */
    public void openKeyboard( EditText editText)
    {
        setImm();
        if (editText.isFocusable())
            imm.showSoftInput(currentView, InputMethodManager.SHOW_FORCED); //打開鍵盤
    }

    /**
     * Shows a non-cancelable dialog with an image and a message asking the user to grant
     * permissions. 設定 opens this app's system details page and 取消 only closes the dialog. A notice
     * dialog that is still showing is dismissed first.
     */
    public void checkpermissions(){
        if (noticeDialog != null && noticeDialog.isShowing()){
            noticeDialog.dismiss();
        }
        ImageView imageView = new ImageView(currentContext);
        imageView.setImageResource(R.drawable.setpermissions);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext, android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle("提示");
        builder.setView(imageView);
        builder.setMessage("請點選設定後，打開相關權限\n");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("設定", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss(); //關閉
                //設定應用程式相關權限


                currentContext.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + currentContext.getPackageName())));
            }
        });


        noticeDialog=builder.create();
        // The buttons and the message view exist only after show(), so the styling below has to
        // follow it.
        noticeDialog.show();

        noticeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));//確定
        noticeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));//取消
        TextView dialogMessage = (TextView)noticeDialog.findViewById(android.R.id.message);
        dialogMessage.setGravity(Gravity.CENTER);
        dialogMessage.setTextSize(16);
        // The title id is looked up by name in the android package, and the view may be absent, so
        // it is styled only when found.
        TextView dialogText = (TextView)noticeDialog.findViewById(currentContext.getResources().getIdentifier("alertTitle", "id", "android"));
        if(dialogText != null){
            dialogText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Returns true only on API 23 or later when the first listed permission is not granted. Below
     * 23 it always returns false, and the other entries in permissions are never checked.
     */
    public boolean checkPermissionsDisable()
    {
        if (Build.VERSION.SDK_INT >= 23&&permissions.length>0) {
        /*判斷是否具備權限: 有權限為0，無權限為-1*/
            if (ContextCompat.checkSelfPermission(currentContext, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }

        }
        return false;
    }
    /**
     * Delegates to EasyPermissions; requestCode is how the result is matched when it comes back to
     * the activity.
     */
    public static void requestPermission(Activity activity, String rationale, int requestCode, String[] permissions) {//請求權限
                EasyPermissions.requestPermissions(activity, rationale, requestCode, permissions);
            }

    /**
     * On API 19 and later, any location mode other than off counts as enabled, and a missing
     * setting gives false. On older versions, location counts as enabled when the
     * allowed-providers string is non-empty.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= 19) {
            //位置模式不為關閉即視為啟用
            try {
                return Settings.Secure.getInt(currentContext.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(currentContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    /**
     * Starts a new thread on each call, so the blocking lookup stays off the caller's thread. The
     * raw JSON, or an empty string on failure, reaches CT_DropAddress later without any
     * notification, and parseLocation is not applied to it. A null location leaves the field
     * unchanged.
     */
    public void getDropAddress(final Location lastLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (lastLocation != null) {
                    CTManager.Shared().CT_DropAddress = CTManager.Shared().addressFromLocation(lastLocation);
                }
            }
        }).start();
    }

    /**
     * Not assigned in this class; callers set it.
     */
    public LocationManager locationManager;

    /**
     * All four callbacks are empty, so updates delivered here change no state.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

          /**
           * locationListener never writes this; callers store the latest fix here.
           */
          public Location lastLocation = null;

  String bestProvider = LocationManager.GPS_PROVIDER;

}
