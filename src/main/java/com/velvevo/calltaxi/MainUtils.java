/*
 * Acts as a base activity whose helpers subclasses inherit: reading EditText text, reporting
 * device model, OS release, app version and Firebase token, AES/CBC encryption to Base64 and raw
 * AES decryption, and showing dialogs for phone verification, calling customer service and turning
 * on location. Permission flows span two calls: callCustomer and requestPermissions ask the
 * system, and onRequestPermissionsResult later matches the request code to log, show a toast or
 * run prepareLinePay. Two statics hold shared state: sp, which must be assigned before
 * prepareLinePay runs, and noticeDialog_ListAlertDialog, which ListAlertDialog fills and which
 * closeDialog and the cancel item dismiss.
 */
package com.velvevo.calltaxi;

import LinePay.LineMainActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tech.velreto.tpdirect.api.TPDLinePay;

public class MainUtils extends CTActivity {
    //------------------------------------SharedPreferences-----------------------
    public static SharedPreferences sp;
    /**
     * Taken fresh from sp.edit() on each prepareLinePay call, so it never outlives one write.
     */
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor2;
    /**
     * Starts as the first radio option and changes only through listener, so it keeps this value
     * until the user picks another button.
     */
    String gender = "男";
    //---------------Toast---------------------
    public static Toast toast = null;
    /**
     * Holds only the most recent list dialog; each ListAlertDialog call replaces it, so
     * closeDialog can dismiss just that last one.
     */
    public static AlertDialog noticeDialog_ListAlertDialog = null;
    /**
     * Request code matched in onRequestPermissionsResult to tell the CALL_PHONE answer apart from
     * the READ_PHONE_STATE answer.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 1;

    //--------------AES-------------------
    public static final String IV = "0000000000000000"; //16個0
    /**
     * Sixteen bytes, the AES block length that IvParameterSpec must have for CBC; Encrypt passes
     * this static array, while decryptAES takes its IV as an argument.
     */
    static byte[] iv = { 0,0,0,0,0,0,0,0,   /* 0..7 */
            0,0,0,0,0,0,0,0    /* 8..15 */
    };

    /**
     * Sets gender from the checked radio id; any id other than the two handled leaves gender as it
     * was.
     */
    RadioGroup.OnCheckedChangeListener  listener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id)
        {
            switch (id)
            {
                case R.id.man :
                    gender = "男";
                    break ;
                case R.id.woman :
                    gender = "女";
                    break ;
            }
        }
    } ;

    public static class ViewHolder {
        public TextView textViewHolder;
    }

    public void checkAccount(EditText ed) {
        int getLength = ed.getText().toString().length();
    }

    public String readAccount(EditText ed) {
        return ed.getText().toString();
    }

    public String readPassword(EditText ed) {
        return ed.getText().toString();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    } // 獲得設備型號

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    } // 獲得系統版本號
    
    /**
     * Returns an empty string when no FirebaseApp is initialized for this context, so
     * FirebaseInstanceId.getInstance is only reached once Firebase exists; getToken can still
     * return null while no token has been generated.
     */
    public String getDeviceToken() {
        return FirebaseApp.getApps(this).isEmpty() ? "" : FirebaseInstanceId.getInstance().getToken();
    }// 獲得設備Token

    public void IntentService() {
    }

    /**
     * Looks up the app's own package with flags 0; the result is null if the lookup throws
     * NameNotFoundException or if the manifest sets no versionName.
     */
    public String getAppVersion(Context context) {
        String pName = context.getPackageName();
        String versionName = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pName,0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Needs a non-null key of exactly 16 characters, otherwise it prints a note and returns null
     * instead of throwing. The check counts characters, not bytes: 16 ASCII characters give a
     * 16-byte AES-128 key, while multi-byte characters produce a longer byte array that the cipher
     * will read as another key size or reject.
     */
    public static String Encrypt(String sSrc, String sKey) throws Exception
    {
        if (sKey == null) {
            System.out.print("Key = null");
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            System.out.print("Key != 16");
            return null;
        }

        byte[] raw = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Names the BC provider, so a device without it throws here and the exception reaches the
        // caller. PKCS7 pads to whole 16-byte blocks: a 5-byte input becomes 16 bytes of
        // ciphertext, and a 16-byte input becomes 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding","BC");//"算法/模式/填充"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(sSrc.getBytes());
        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, so callers get
        // those line breaks in the string.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);//此处使用BASE64做转码功能
    }

    /**
     * Reverses Encrypt on raw bytes, so Encrypt's Base64 text must be decoded before it is passed
     * in. Any failure, such as a wrong key or IV length or bad padding, comes back as null rather
     * than an exception. No provider is named, so the platform default is used.
     */
    public static byte[] decryptAES(byte[] iv, byte[] key, byte[] data) {
        byte[] result = null;
        try {

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE,keySpec, ivSpec);
            result = cipher.doFinal(data);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    //--------------------------------------------------------------------------

    // 建立callIntent物件
    public void callCustomer() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Built before the permission check but started only in the granted branch; ACTION_CALL
        // places the call without showing a dialer confirmation.
        callIntent.setData(Uri.parse("tel:5510"));

// 判斷應用程式是否已被授予通話的許可
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // 應用程式未被授予許可時，判斷是否應
            // 為應用程式顯示許可權限需要提供理由
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {

                // 顯示為何需要此許可權限的說明
                new AlertDialog.Builder(this)
                        .setTitle("說明")
                        .setMessage("需要同意通話權限")

                        .setPositiveButton("確定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only after the user accepts the rationale; the answer
                                // arrives in onRequestPermissionsResult under
                                // REQUEST_PERMISSION_CALL_PHONE, which only logs or shows a toast,
                                // so the call is placed on the next callCustomer call.
                                ActivityCompat.requestPermissions(MainUtils.this,
                                        new String[] {android.Manifest.permission.CALL_PHONE},
                                        REQUEST_PERMISSION_CALL_PHONE);
                            }
                        })
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create()
                        .show();

            } else {
                // 請求尚未被授予的許可權限
                ActivityCompat.requestPermissions(this,
                        new String[] {android.Manifest.permission.CALL_PHONE},
                        REQUEST_PERMISSION_CALL_PHONE);
            }
        } else {
            // 通話許可權限已被授予，撥打電話
            Log.d("", "call phone permission granted.");
            startActivity(callIntent);
        }
    }

    /**
     * Writes IsLinePay only as true and only when TPDLinePay reports Line Pay available; it never
     * writes false, so an earlier true remains. sp must be non-null here.
     */
    void prepareLinePay() {
        if (TPDLinePay.isLinePayAvailable(getApplicationContext())) {
            editor = sp.edit();
            editor.putBoolean("IsLinePay", true).apply();
        }
    }

    /**
     * A no-argument method separate from Activity.requestPermissions(String[], int). If
     * READ_PHONE_STATE is already granted it goes straight to prepareLinePay; otherwise it asks,
     * and prepareLinePay runs later from onRequestPermissionsResult.
     */
    void requestPermissions() {
        if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            Log.e("requestPermissions", "PERMISSION IS ALREADY GRANTED");
            prepareLinePay();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    LineMainActivity.getRequestReadPhoneState());
        }
    }

    /**
     * Treats an empty grantResults array, which is what an interrupted request returns, as a
     * denial. The location request code 102 has no branch here and is only seen by super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("CALL_PHONE", "PERMISSION IS ALREADY GRANTED");
            } else {
                // 許可權限被拒絕時，顯示短暫的訊息
                Toast.makeText(this, "Permission denied.", Toast.LENGTH_SHORT).show();
            }
        } else if(requestCode == LineMainActivity.getRequestReadPhoneState()){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("ReadPhoneState", "PERMISSION_GRANTED");
                prepareLinePay();
            }
        }

        // Forwarded for every request code so that the parent activity's handling still runs after
        // the checks above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static int getRequestPermissionCallPhone() {
        return REQUEST_PERMISSION_CALL_PHONE;
    }

    //Function AlertDialog------------------底下ListAlertDialog-------------------------------
    public void ListAlertDialog() {
        // Order matters: getView colors position 1 red, and the click handler compares each label
        // against these same strings.
        final String[] items = {"尚未收到認證?", "進行認證", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //自訂LISTVIEW
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.listalertdialog, null);
        builder.setView(convertView);
        // The back key and outside taps cannot close it; only the cancel item, the first item, or
        // closeDialog dismiss it.
        builder.setCancelable(false);

        ListView listView = (ListView) convertView.findViewById(R.id.listView);
        EditText phoneNumber = (EditText) convertView.findViewById(R.id.edit_phonenumber);//輸入手機號
        EditText ccode = (EditText) convertView.findViewById(R.id.edit_ccode);//認證碼
        // Fills in the number saved under LoginID in MainActivity.sp, or an empty field when
        // nothing is stored.
        phoneNumber.setText( MainActivity.sp.getString("LoginID",""));//自動填入手機號;

        // Every row is set to blue before row 1 is set to red, because a recycled view that last
        // showed row 1 would otherwise stay red.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.listtext, R.id.textView251, items) {
            @Override
            //修改Listview文字顏色
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                TextView textView = (TextView) item.findViewById(R.id.textView251);
                textView.setTextColor(Color.BLUE); //所有字的顏色
                if (position == 1) {//指定Listview第2行顏色.從0開始算,請勿任意更改
                    textView.setTextColor(Color.RED);
                }

                return item;
            }
        };

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Compares labels, not indexes, so renaming an entry in items also changes which
                // branch it triggers.
                if ("尚未收到認證?".equals(items[position])) {
                    // The application context is only used to look up the title id; the dialog
                    // itself is built on this activity.
                    showNoticeDialog_NO_Title(getApplicationContext(),
                            "請點選撥打電話聯絡客服中心後按9,我們將有專人為您服務!","取消", "撥打");
                    closeDialog();
                }

                if ("進行認證".equals(items[position])) {
                   // An empty field shows a notice and returns with the list dialog still open; a
                   // field holding only spaces passes this check.
                   if ("".equals(phoneNumber.getText().toString())) {
                        OneAlertdialog.show_Normal_NoTitle_NoticeDialog(view.getContext(),
                                "請輸入電話號碼","確定");
                        return;
                    }

                    if ("".equals(ccode.getText().toString())) {
                        OneAlertdialog.show_Normal_NoTitle_NoticeDialog(view.getContext(),
                                "請輸入認證碼","確定");
                        return;
                    }

                    // Sends the trimmed-free field text as typed; this click does not dismiss the
                    // list dialog.
                    AsynTask_Utils asynTask_Certificate = new AsynTask_Utils();
                    asynTask_Certificate.
                            new GoCertificateJsonV20_Class((phoneNumber.getText().toString()),(ccode.getText().toString())).
                            execute();
                }

                if ("取消".equals(items[position])) {
                    //取消該AlertDialog
                    noticeDialog_ListAlertDialog.dismiss();
                }
            }
        });

        // Stored in the static field so closeDialog and the cancel item can reach it from outside
        // this method.
        noticeDialog_ListAlertDialog = builder.create();
        noticeDialog_ListAlertDialog.show();
    }

    //-------------------------GPS-START---------------------
    public static boolean isGPSEnabled(Context mContext) {
        // Checks only the GPS provider; the network provider is not considered, unlike gpsOpenV2.
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns true only when both the GPS and network providers are on. If either is off it posts
     * showImproveGPS to the main looper and returns false at once, before the dialog appears. A
     * null LocationManager returns false with no dialog.
     */
    public boolean gpsOpenV2(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(locationManager != null)
        {
            //GPS PROVIDER是否可用
            boolean isProvider
                    = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //NETWORK PROVIDER是否可用
            boolean isNetwork
                    = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            //Check two methods all enable and one of them is not enable
            if(isProvider && isNetwork)
            {
                return true;
            }
            else if(!isProvider)
            {
                new Handler(context.getMainLooper()).post(new Runnable() {


                    @Override
                    public void run() {
                        showImproveGPS(context);
                        return;
                    }
                });
            }
            else//if(!isNetwork)
            {
                new Handler(context.getMainLooper()).post(new Runnable() {


                    @Override
                    public void run() {
                        showImproveGPS(context);
                        return;
                    }
                });
            }


        }
        return false;
    }

    /**
     * If either the fine or the coarse location permission is missing, it goes to
     * requestLocationPermission, which asks only for fine location.
     */
    public void gpsOpen()
    {
        //先確認是否擁有權限--------------
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            //若沒有權限則向使用者要求
            requestLocationPermission();
        }
        else
        {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                showImproveGPS(this);
            }
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so nothing is asked; request code 102
     * is not matched in onRequestPermissionsResult above.
     */
    public void requestLocationPermission()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //檢查進階權限
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                //向使用者要求進階權限
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 102);
            }
        }
    }
    //--------------------------GPS-END-------------------------

    //拆字(ＭＯＤⅡ)
    public String[] conversion(String phone) {
        //將傳來的數字切割,並且塞到陣列中
        String[] arr = new String[phone.length()]; //用長度宣告一個新陣列
        // Splits into one-character strings, for example "0912" becomes {"0","9","1","2"}; an
        // empty string gives an empty array.
        for (int k = 0; k < arr.length; k++) {
            arr[k] = phone.substring(k, k + 1); //對切割做區分
        }
        return arr;
    }

    //main_check Phone
    public boolean isMobileNumber(String phone) {
        //將傳來的數字切割,並且塞到陣列中
        String[] arr = new String[phone.length()]; //用長度宣告一個新陣列
        // Fills only the first two slots, so input shorter than two characters makes substring
        // throw; the rest of the array stays null. For example, "0912345678" yields true and
        // "0812345678" yields false.
        for (int k = 0; k <= 1; k++) {
            arr[k] = phone.substring(k, k + 1); //對切割做區分
        }

        //比對字串是否相同
        if (!arr[0].equals("0")) return false;
        if (!arr[1].equals("9")) return false;
        return true;
    }

    //Function AlertDialog
    public void showNoticeDialog_NO_Title(Context context, String information, String negative, String positive) {
        //------------------動態改變背景色----------------------------------------
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,
                android.R.style.Theme_Holo_Light_Panel);
        //-------------------每次創建新簡潔版Dialog-----------------------------
        builder.setMessage(information);

        // Dismisses before callCustomer, which may then show its own rationale dialog or
        // permission prompt.
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                callCustomer();
            }
        });

        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Buttons exist only after show(), so the coloring has to come after it.
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));

        //置中FUC
        TextView textViewer = (TextView) alertDialog.findViewById(android.R.id.message);
        textViewer.setGravity(Gravity.CENTER);

        // alertTitle is not in the public android.R, so its id is looked up by name at runtime;
        // with no title set, the view can be missing, hence the null check.
        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
        if (alertTitle != null) {
            alertTitle.setGravity(Gravity.CENTER);
        }
    }

    //GPS Service show dialog
    //Function AlertDialog
    public void showImproveGPS(Context context) {
        //------------------動態改變背景色----------------------------------------
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context,
                android.R.style.Theme_Holo_Light_Panel);
        //-------------------每次創建新簡潔版Dialog-----------------------------
        builder.setMessage("\n"+"請設定您的定位為開啟狀態(高精確度)，來確認您的位置");

        // Opens the system location settings from this activity, even though the builder uses the
        // context argument.
        builder.setPositiveButton("設定", new android.app.AlertDialog.OnClickListener() {
            @Override//DialogInterface
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));//進行設定

            }
        });

        builder.setNegativeButton("取消", new android.app.AlertDialog.OnClickListener() {
            @Override//DialogInterface
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));

        //置中FUC
        TextView textViewer = (TextView) alertDialog.findViewById(android.R.id.message);
        textViewer.setGravity(Gravity.CENTER);

        // Same title centering as showNoticeDialog_NO_Title; the context argument is used only for
        // this resource lookup.
        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
        if (alertTitle != null) {
            alertTitle.setGravity(Gravity.CENTER);
        }
    }

    //----------------------Read Raw File-----------------
    String readRawFile() {
        Resources r = getResources();
        InputStream is = null;     // 取得 res/raw 底下的檔案內容
        try {
            is = r.openRawResource(R.raw.userule);
            // The buffer is sized from available() and filled by one read; the bytes are then
            // decoded with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an IOException, so callers get an empty string rather than null.
        return "";
    }
    //----------------------Read Raw File-----------------
    public static void closeDialog() {
        // Null-safe, so it can be called before ListAlertDialog has ever built a dialog.
        if (noticeDialog_ListAlertDialog!= null)
            noticeDialog_ListAlertDialog.dismiss();
    }

    boolean check_Account(String str_Phone, String str_CCode){
        // True only for equal strings; a null str_Phone throws, while a null str_CCode yields
        // false.
        if (str_Phone.equals(str_CCode))return true;
        return false;
    }

    public String Platform() {
        return "Android";
    }
}
