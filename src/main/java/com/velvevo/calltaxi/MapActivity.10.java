package com.velvevo.calltaxi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import tech.velreto.tpdirect.api.TPDCardInfo;

public class MapActivity extends MapUtils implements
        OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationView.OnNavigationItemSelectedListener, LocationListener,
        GoogleMap.OnMapClickListener,
        EasyPermissions.PermissionCallbacks {

    ScrollView mScrollview;
    ListView listView_place;

    //Location=========
    double Lat = 0, Lng = 0; //這是新的上車位置 才會用到
    /**
     * Nine flags, all starting at 1.
     */
    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1}; //true or false

    //搜尋地址/景點
    EditText editText;
    LinearLayout liner_place;
    ListView lv;

    private Handler handler;


    //Calltaxi===========
    String 司機_DriverID, 司機_Name, taxi_Fare;
    int final_taxiFare;
    String Code_Trade = "";
    int REQUEST_CODE = 0;
    Uri uri;
    TextView tv_信用卡卡號;
    TextView tv_信用卡銀行;
    TextView tv_確認最後實付金額;
    TextView tv_輸入車資金額;

    //信用卡資訊
    String CardKey = null;
    String CardToken = null;
    String BinCode = null;
    String LastFour = null;
    String Issuer = null;

    Handler handler_payWithGoogle = new Handler();

    /**
     * Scrolls mScrollview to y = 300.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            mScrollview.scrollTo(0, 300);
        }
    };


    /**
     * Loads the user's first saved card on a worker thread and shows its masked number and issuing
     * bank.
     */
    void loadCardList(String payType) {

        // Any payType containing "Google" skips loading a saved card.
        if (!payType.contains("Google")) {


            PostRequest _PostRequest = new PostRequest();
            PostResponses postResponses = new PostResponses();

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    String token = sp.getString("Token", "");
                    String jsonString = _PostRequest.CTCardListV20(token);
                    if (jsonString != null) {
                        postResponses.CTCardListV20(jsonString);

                        // Index 0 of each static list is read, so all five card fields come from
                        // the same position in the list filled by CTCardListV20.
                        CardKey = PostResponses.list_CardKey.get(0);
                        CardToken = PostResponses.list_CardToken.get(0);
                        BinCode = PostResponses.list_BinCode.get(0);
                        LastFour = PostResponses.list_LastFour.get(0);
                        Issuer = PostResponses.list_Issuer.get(0);

                        // The card views may only be changed on the main thread, so the text
                        // update is posted there from the worker thread.
                        Handler handler_Card = new Handler(context.getMainLooper());
                        handler_Card.post(new Runnable() {
                            @Override
                            public void run() {

                                tv_信用卡卡號.setText(BinCode + "******" + LastFour);
                                tv_信用卡銀行.setText(Issuer);
                            }
                        });
                    }
                }// run 結束
            }); //OK Thread
            thread.start();

        }//判斷是否為 googlePay 結束
    }

    // 第一次使用
    AlertDialog noticeDialog2, noticeDialog_androidPay;

    //android Pay跳提示用
    private void setAlertDialog1Event(String Title, String Text) {


        // The dialog cannot be cancelled, so the OK button is the only way to close it. Pressing
        // OK also closes noticeDialog_androidPay if it is still showing.
        new androidx.appcompat.app.AlertDialog.Builder(MapActivity.this)
                .setTitle(Title)
                .setMessage(Text)
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    @Override //實作 onClick()
                    public void onClick(DialogInterface dialog, int which) {

                        if (noticeDialog_androidPay != null) {
                            if (noticeDialog_androidPay.isShowing()) {
                                // 呼叫 dismiss() 取消顯示
                                noticeDialog_androidPay.dismiss();
                            }
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }


    /**
     * Asks for the fare, checks it, and fills both fare fields when it is accepted.
     */
    void setTaxiFareDialog(final String TradeType) {

        AlertDialog.Builder buin = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        View extraView = LayoutInflater.from(context).inflate(R.layout.dialog_taxifare, null);
        final EditText editText = (EditText) extraView.findViewById(R.id.edit_setfare);

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open so the fare can be typed as soon as the dialog shows.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        editText.requestFocus();

        Button btn_sure = (Button) extraView.findViewById(R.id.btn_sure);
        Button btn_cancel = (Button) extraView.findViewById(R.id.btn_cancel);


        final AlertDialog TaxiFare_dialog = buin.create();

        TaxiFare_dialog.setView(extraView);
        // The dialog cannot be cancelled, so it closes only through the sure or cancel button.
        TaxiFare_dialog.setCancelable(false);
        TaxiFare_dialog.show();


        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For LINE Pay, the screen is not scrolled to the bottom.
                if (!TradeType.contains("LINE Pay")) {
                    //滑到最底
                    mScrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollview.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }//LINE Pay 結束


                Handler handler_Fare = new Handler(context.getMainLooper());
                handler_Fare.post(new Runnable() {
                    @Override
                    public void run() {

                        taxi_Fare = editText.getText().toString();

                        // The fare must be non-blank and at least 70 before checkByCarFare runs.
                        // For example, "65" fails here, while "75" goes on to checkByCarFare; if
                        // that check fails, the user is told the last digit must be 0 or 5.
                        if (taxi_Fare.trim().length() > 0 &&
                                Integer.valueOf(taxi_Fare) >= 70) {
                            if (CTManager.Shared().checkByCarFare(taxi_Fare)) {

                                // final_taxiFare is set only after both checks pass. It is the
                                // amount onSuccess later sends with the payment request.
                                final_taxiFare = Integer.parseInt(taxi_Fare);
                                tv_輸入車資金額.setText(taxi_Fare);
                                tv_確認最後實付金額.setText(taxi_Fare);

                                //鍵盤收回
                                InputMethodManager imm = ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }

                                TaxiFare_dialog.dismiss();

                                // This posts the scroll to y = 300 after the dialog is closed and
                                // the keyboard is hidden.
                                handler_payWithGoogle.post(runnable);

                            } else {
                                setAlertDialog1Event("金額錯誤", "車資尾數必為0或5");
                            }

                        } else {
                            setAlertDialog1Event("金額錯誤", "請輸入金額或低於最低車資0");
                        }
                    }
                }); // handler Fare 結束
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaxiFare_dialog.dismiss();
            }
        });

        // Set dialog box dimensions
        TaxiFare_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Searches for addresses matching editText near Lat/Lng and lists the names in lv.
     */
    public class AutoGetAddress extends AsyncTask<Integer, Void, String> {

        // 可在這裡初始化變數或等待
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread, so the old results are cleared and the search
            // text is read there before the background request starts.
            list.clear();
            x = editText.getText().toString(); //帶入檢索值
        }

        // 耗時方法寫在這裡
        @Override
        protected String doInBackground(Integer... params) {

            // The response goes into the shared jsonString field rather than the return value, and
            // onPostExecute reads that field.
            jsonString = loginOfGet("地址", x, Lat, Lng);
            Log.e("--現在經緯度", Lat + "--" + Lng);
            return null;
        }

        // Task 執行完成時拿 doInBackground 回傳的結果做後續處理
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            parseJson(jsonString);

            ArrayAdapter adapter = new ArrayAdapter(
                    getApplicationContext(),
                    //表單的樣式
                    R.layout.listview_editaddress_text,
                    //TextView 的 id
                    R.id.list_content,
                    //真實填入的 list

                    namelist);

            lv.setAdapter(adapter);
        }
    }

    /**
     * Searches for landmarks near Lat/Lng and lists each name with its vicinity.
     */
    public class AutoGetPlaces extends AsyncTask<Integer, Void, String> {

        // 可在這裡初始化變數或等待
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both lists are cleared together so they stay index-aligned for the loop below.
            list_Name.clear();
            list_Vicinity.clear();
            x = editText.getText().toString(); //帶入檢索值
        }

        // 耗時方法寫在這裡
        @Override
        protected String doInBackground(Integer... params) {

            jsonString = loginOfGet("地標", x, Lat, Lng);
            return null;
        }

        // Task 執行完成時拿 doInBackground 回傳的結果做後續處理
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            parseJsonPlace(jsonString);
            // 連線資料放到list
            ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

            // With no results, both the list and its container are hidden instead of showing an
            // empty list.
            if (list_Name.size() > 0) { //大於零才顯示

                // 連線資料放到list
                for (int i = 0; i < list_Name.size(); i++) {
                    // 連線資料放到list
                    HashMap<String, String> item = new HashMap<String, String>();
                    // list_Name and list_Vicinity are read at the same index as parallel lists.
                    item.put("TITLE", list_Name.get(i));
                    item.put("SUBTITLE", list_Vicinity.get(i));
                    mylist.add(item);
                }
                // 指定連線資料之對應元件
                SimpleAdapter adapter = new SimpleAdapter(
                        getApplicationContext(),
                        mylist, R.layout.listview_place,
                        new String[]{"TITLE", "SUBTITLE"},
                        new int[]{R.id.txt_title, R.id.txt_sub});

                listView_place.setAdapter(adapter);

                markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.userpin));
                // The pickup coordinates are stored as strings and default to "0.0" when absent.
                LatLng location = new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")), Double.valueOf(sp.getString("叫車經度", "0.0")));
                markerOpt.position(location).title("上車位置");

                Log.e("--AutoGetPlaces", "AutoGetPlacesA");
            } else {

                listView_place.setVisibility(View.GONE);
                liner_place.setVisibility(View.GONE);

                Log.e("--AutoGetPlaces", "AutoGetPlacesB");
            }
        }
    }


    //android Pay onSuccess()
    @Override
    public void onSuccess(String prime, TPDCardInfo card) {


        // Sends the prime with the fare and driver details, then reports the outcome in a dialog.
        Thread thread = new Thread(() -> {

            PostRequest _PostRequest = new PostRequest();
            // The fare, coupon ID and coordinates come from final_taxiFare and from preferences.
            // The coupon ID defaults to 0 and the coordinates to "0.0" when they were never
            // stored.
            String jsonString = _PostRequest.AndroidPayWithPrime_QRCode(sp.getString("LoginID", ""), final_taxiFare, 9007,
                    sp.getInt("AndroidPay_CouponID", 0), sp.getString("androidPay_Lat", "0.0"), sp.getString("androidPay_Lng", "0.0"),
                    司機_DriverID, prime, 司機_Name, Code_Trade);

            PostResponses _PostResponses = new PostResponses();
            _PostResponses.AndroidPayWithPrime_QRCode(jsonString);

            //透過 Handler執行 UI變更
            Handler handler = new Handler(context.getMainLooper());
            // The result dialog is built on the main looper because this code runs on a worker
            // thread. The coin sound plays only on success.
            handler.post(() -> {
                if (_PostResponses.isSuccess()) {
                    //播放音效
                    MediaPlayer mp = MediaPlayer.create(MapActivity.this, R.raw.coin3);
                    mp.start();

                    setAlertDialog1Event("付款成功", _PostResponses.getReason());

                } else {
                    setAlertDialog1Event("付款失敗", _PostResponses.getReason());
                }
            });
            Log.e("--onSuccess", jsonString);
        });
        thread.start();
    }

    // (onActivityResult)回傳信用卡結果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google Pay 付款資料
        if (requestCode == 102) {
            switch (resultCode) {
                case RESULT_OK:
                    paymentData = PaymentData.getFromIntent(data);
                    getPrimeFromTapPay(paymentData);
                    break;
                case RESULT_CANCELED:
                    // The user simply cancelled without selecting a payment method.
                    showMessage("Canceled by User");
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    noticeDialog_androidPay.dismiss();
                    if (data != null) {
                        Log.e("--GooglePayErr", "" + AutoResolveHelper.getStatusFromIntent(data));
                    }
                    break;
            }
        }


        /*********************************************************
         * QRCodeStart--跳提示單 顯示司機資訊
         */
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // QRCode--------------------------------------------------------------------
                Bundle bundle = data.getExtras();
                if (bundle != null) {

                    final String TradeType = bundle.getString("TradeType");

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            //由掃描取得資訊
                            PostRequest _PostRequest = new PostRequest();
                            String jsonString = _PostRequest.GetDriverInfoWithCQRCode(bundle.getString("QRString"));

                            PostResponses _PostResponses = new PostResponses();

                            Log.e("--WithCQRCode", jsonString);

                            if (jsonString != null) {

                                _PostResponses.GetDriverInfoWithCQRCode(jsonString);
                                //將結果丟入變數
                                Boolean isSuccess = _PostResponses.isSuccess();
                                // These are kept in fields rather than locals because onSuccess
                                // sends 司機_DriverID and 司機_Name with the payment after this thread
                                // has ended.
                                司機_DriverID = _PostResponses.getAndroidPay_DriverID();
                                司機_Name = _PostResponses.getName();
                                final String 司機_VehicleID = _PostResponses.getVehicleID();

                                //透過 Handler執行 UI變更
                                Handler handler = new Handler(context.getMainLooper());

                                // Only a successful lookup opens the payment screen. On failure,
                                // or when jsonString is null, nothing is shown to the user.
                                if (isSuccess) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            showNewAndroidPay("QRCode", 司機_Name, 司機_DriverID, 司機_VehicleID, TradeType);

                                        }
                                    });

                                }

                            }
                        }// run 結束
                    }); //OK Thread
                    thread.start();

                }//bundle 結束


            }//判斷 Activity結果


        }//判斷 requestCode


    }//onActivityResult 結束


    protected void getPrimeFromTapPay(PaymentData paymentData) {
        // This activity is passed as both callbacks, so the prime arrives in onSuccess.
        tpdPayWithGoogle.getPrime(paymentData, this, this);
    }


    /**
     * Offers a help page for the given TradeType, or lets the user turn this prompt off.
     */
    public void dialog_FirstUse(Context context, final String TradeType) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);

        dialog.setTitle("第一次使用?");
        dialog.setMessage("查看如何使用信用卡支付!\n" +
                "您可隨時點選右上方'查看如何使用教學!'");

        //如何使用 確定
        dialog.setPositiveButton("如何使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                switch (TradeType) {
                    case ("GooglePay"):
                        uri = Uri.parse("https://help.ride-service.example/help/Android_AndroidPay.htm");
                        break;
                    case ("TapPay"):
                        uri = Uri.parse("https://help.ride-service.example/help/Android_CreditCardPayment.htm");
                        break;
                    case ("LINE Pay"):
                        uri = Uri.parse("https://help.ride-service.example/help/Android_LinePay.htm");
                        break;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });


        //確認後不再顯示
        dialog.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This stores a separate "do not show again" flag for each payment type. It uses
                // the same contains matching as the rest of this class.
                if (TradeType.contains("TapPay")) {
                    editor.putBoolean("firstUse_TapPay", false).apply();
                } else if (TradeType.contains("Google")) {
                    editor.putBoolean("firstUse_GooglePay", false).apply();
                } else if (TradeType.contains("LINE Pay")) {
                    editor.putBoolean("firstUse_LinePay", false).apply();
                }
            }
        });

        noticeDialog2 = dialog.create();
        noticeDialog2.show();

        Button nbutton = noticeDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
        // 修改按鈕文字顏色
        nbutton.setTextColor(Color.parseColor("#33CCFF"));

        // The title view is found by the framework id name "alertTitle". It may not exist, so it
        // is null-checked.
        TextView tv_title = (TextView) noticeDialog2.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
        if (tv_title != null) {
            tv_title.setGravity(Gravity.CENTER);
        }

        TextView tv_message = (TextView) noticeDialog2.findViewById(android.R.id.message);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setPadding(0, 25, 0, 0);
        tv_message.setTextSize(16);

        // Set dialog box dimensions
        noticeDialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The positive button ends up blue, which replaces the color set above.
        noticeDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        noticeDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);

    }

    /***********************************************************
     ***********************************************************
     * 權限使用
     */

    @Override
    public void onPermissionsDenied(int i, List<String> list) {

        // The permission check is rerun only when some permission was permanently denied.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            CTManager.Shared().checkpermissions();
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
    }


}
