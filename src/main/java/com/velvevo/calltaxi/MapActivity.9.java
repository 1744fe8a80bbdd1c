package com.velvevo.calltaxi;

import LinePay.LineMainActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationView.OnNavigationItemSelectedListener, LocationListener,
        GoogleMap.OnMapClickListener, EasyPermissions.PermissionCallbacks
{
    String CouponName;
    Integer[] Amount;
    boolean isHaveCoupon = false;
    int REQUEST_CODE = 0;

    ListView lv_Code;
    List<String> listName;
    AlertDialog Code_dialog;
    InputMethodManager immm;
    //使用＄輸入折扣碼付款＄
    String Code_Trade = "";
    TextView tv_如何使用, tv_輸入四位數代碼, tv_輸入車資金額, tv_確認最後實付金額,
            tv_使用優惠券折扣, tv_進行付款, tv_信用卡卡號, tv_信用卡銀行, tv_切換, tv_司機資訊, tv_pay_抬頭, tv_修正;
    int AndroidPay_CouponAmount;
    ScrollView mScrollview;
    RelativeLayout relativeLayout_進行付款, title_輸入四位數代碼, title_選擇信用卡, relativeLayout_輸入車資金額;
    LinearLayout linear_使用優惠券折扣;
    Uri uri;
    ImageView img_linepay;
    TextView title_司機資訊, title_輸入車資金額, title_使用優惠券折扣, title_確認最後實付金額, title_進行付款, title_輸入四位數代碼_數字, title_選擇信用卡_數字;
    String taxi_Fare, CardKey = null, CardToken = null, 司機_DriverID, 司機_Name;
    int[] i = {1,1,1,1,1,1,1,1,1};
    int CouponID = 0, CheckCoupon = 0, final_taxiFare;
    AlertDialog noticeDialog_androidPay;

    /**
     * Opens the coupon picker for a fare given as text. Each call first resets the choice to "no
     * coupon", with CouponID 0 and amount 0, and stores ID 0, so an earlier pick never carries
     * over.
     */
    void dialog_PayWithGoogle_Coupon(String Taxi_Fare) {
        taxi_Fare = Taxi_Fare;

            CouponID = 0;
            // The stored AndroidPay_CouponID is the value the TapPay branch of the pay button
            // sends, so it must always match the choice on screen.
            editor.putInt("AndroidPay_CouponID", CouponID).apply();
            CheckCoupon = 0;
            AndroidPay_CouponAmount = 0;
            CouponName = "不使用優惠券";
            // One slot more than the coupon names, because row 0 is the "不使用優惠券" entry. List
            // position pos therefore maps to coupon index pos - 1 in the PostResponses lists.
            String[] array = new String[PostResponses.list_coupon_Name.size() + 1];
            Amount = new Integer[PostResponses.list_coupon_Amount.size()];

            listName = new ArrayList<String>();
            listName.add("不使用優惠券");
            // The order is kept, so row k + 1 shows coupon k. The name, ID and amount lists are
            // read by the same index and must stay the same length.
            for (int i = 0; i < PostResponses.list_coupon_Name.size(); i++) {
                listName.add(PostResponses.list_coupon_Name.get(i));
            }

            for (int i = 0; i < listName.size(); i++) {
                array[i] = listName.get(i);
            }
            for (int i = 0; i < PostResponses.list_coupon_Amount.size(); i++) {
                Amount[i] = PostResponses.list_coupon_Amount.get(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View convertView = inflater.inflate(R.layout.dialog_new_androidpay_coupon, null);

            Button btn_sure = (Button) convertView.findViewById(R.id.btn_sure);
            Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

            builder.setView(convertView);
            builder.setCancelable(false);

            lv_Code = (ListView) convertView.findViewById(R.id.edit_code_listview);

            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pick only lives in the fields until this confirm. Only here is the final
                    // fare worked out and the coupon ID stored.
                    Code_dialog.dismiss();
                    //使用優惠券後的最後實付
                    final_taxiFare = Integer.valueOf(Taxi_Fare) -
                            AndroidPay_CouponAmount;
                    editor.putInt("AndroidPay_CouponID", CouponID).apply();

                    // These text views belong to the payment dialog built in showNewAndroidPay, so
                    // this picker must only be opened after that dialog exists.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_確認最後實付金額.setText(final_taxiFare + "");
                            tv_使用優惠券折扣.setText(CouponName);
                            Log.e("--999", final_taxiFare + "");
                        }
                    });
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel drops any pick by storing 0, but it leaves CouponID, CouponName and
                    // the shown fare as they were.
                    editor.putInt("AndroidPay_CouponID", 0).apply();
                    Code_dialog.dismiss();
                }
            });
            // The dialog is shown before the adapter is set. lv_Code belongs to the inflated view,
            // so the list fills in once the adapter is attached.
            Code_dialog = builder.create();
            Code_dialog.show();
        // Instantiating array adapter to populate the listView
            ArrayAdapter simpleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, array) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    lv_Code.setItemChecked(0, true);
                    return view;
                }
            };
            // Setting the array adapter to the listView
            lv_Code.setAdapter(simpleAdapter);
            lv_Code.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            lv_Code.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        // Row 0 is "no coupon". Every other row reads its coupon from index pos -
                        // 1.
                        if(pos != 0) {
                            CouponID = PostResponses.list_coupon_ID.get(pos - 1);
                            AndroidPay_CouponAmount = PostResponses.list_coupon_Amount.get(pos - 1);
                            CouponName = PostResponses.list_coupon_Name.get(pos - 1);

                            Log.e("--Map", CouponID + AndroidPay_CouponAmount + "");
                        }else {
                            CouponID = 0;
                            AndroidPay_CouponAmount = 0;
                            CouponName = "不使用優惠券";
                        }
                    }
            });
    }

    /**
     * Hides the soft keyboard once the field holds exactly 4 characters, to match the four-digit
     * code entry. The window token comes from R.id.edit_code inside convertView.
     */
    private void initTextWatcher(EditText editText, View convertView) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(editText.getText().toString().length()==4) {
                    immm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    immm.hideSoftInputFromWindow(convertView.findViewById(R.id.edit_code).getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Builds and shows the payment dialog for one TradeType. Every call re-binds the shared view
     * fields to the new dialog, so the coupon picker and fare updates always act on the latest
     * dialog.
     */
    public  void showNewAndroidPay(String PromotionCode, String driver_Name, String driverCar, String driver_Phone, String TradeType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_androidpay, null);
        relativeLayout_輸入車資金額 = (RelativeLayout) view.findViewById(R.id.title_輸入車資金額);
        linear_使用優惠券折扣 = (LinearLayout) view.findViewById(R.id.linear_使用優惠券折扣);
        title_輸入四位數代碼_數字 = (TextView) view.findViewById(R.id.tv輸入四位數代碼);
        title_選擇信用卡_數字 = (TextView) view.findViewById(R.id.tv選擇信用卡);
        title_司機資訊 = (TextView) view.findViewById(R.id.tv司機資訊);
        title_輸入車資金額 = (TextView) view.findViewById(R.id.tv_輸入車資金額);
        title_使用優惠券折扣 = (TextView) view.findViewById(R.id.tv使用優惠券折扣);
        title_確認最後實付金額 = (TextView) view.findViewById(R.id.tv確認最後實付金額);
        title_進行付款 = (TextView) view.findViewById(R.id.tv進行付款);
        tv_如何使用 = (TextView) view.findViewById(R.id.tv_如何使用);
        tv_輸入四位數代碼 = (TextView) view.findViewById(R.id.tv_輸入四位數代碼);
        tv_輸入車資金額 = (TextView) view.findViewById(R.id.tv_輸入車資金額);
        tv_確認最後實付金額 = (TextView) view.findViewById(R.id.tv_確認最後實付金額);
        tv_使用優惠券折扣 = (TextView) view.findViewById(R.id.tv_使用優惠券折扣);
        tv_進行付款 = (TextView) view.findViewById(R.id.tv_進行付款);
        tv_司機資訊 = (TextView) view.findViewById(R.id.tv_司機資訊);
        tv_pay_抬頭 = (TextView) view.findViewById(R.id.tv_pay_title);
        tv_信用卡卡號 = (TextView) view.findViewById(R.id.tv_信用卡卡號);
        tv_信用卡銀行 = (TextView) view.findViewById(R.id.tv_信用卡銀行);
        tv_切換 = (TextView) view.findViewById(R.id.tv_切換);
        img_linepay = (ImageView) view.findViewById(R.id.img_linepay);
        tv_修正 = (TextView) view.findViewById(R.id.tv_修正);
        relativeLayout_進行付款 = (RelativeLayout) view.findViewById(R.id.qr_進行付款);
        title_選擇信用卡 = (RelativeLayout) view.findViewById(R.id.title_選擇信用卡);
        title_輸入四位數代碼 = (RelativeLayout) view.findViewById(R.id.title_輸入四位數代碼);
        // Re-enables the pay button for each new dialog. The pay click disables it, and nothing
        // else in this class turns it back on.
        tv_進行付款.setEnabled(true);
        relativeLayout_進行付款.setVisibility(View.INVISIBLE);
        title_選擇信用卡.setVisibility(View.GONE);
            //-----------------------------------------------------------------------------------
                //UI介面
                //-----------------------------------------------------------------------------------
        {
            // TapPay gets a fixed title. Any other type shows its TradeType string as the title.
            if (TradeType.contains("TapPay")) {
                tv_pay_抬頭.setText("手機綁定刷卡");
            } else {
                tv_pay_抬頭.setText(TradeType);
            }
        }
        mScrollview = (ScrollView) view.findViewById(R.id.ScrollView_dialog);
        LinearLayout androidpay_code = (LinearLayout) view.findViewById(R.id.androidpay_code);
        // This local shadows the field of the same name. Both are looked up from the same id in
        // the same view.
        LinearLayout linear_使用優惠券折扣 = (LinearLayout) view.findViewById(R.id.linear_使用優惠券折扣);

            {
                    if (tv_司機資訊.equals("")) {

                    } else {
                        tv_司機資訊.setText(driver_Name + "(" + driver_Phone + ")");

                    }
            }
        tv_如何使用.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each known type opens its own help page in the browser. Any other type does
                // nothing.
                if (TradeType.contains("Google")) {
                    Uri uri = Uri.parse("https://www.app.example/help/Android_AndroidPay.htm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (TradeType.contains("TapPay")) {
                    Uri uri = Uri.parse("https://www.app.example/help/Android_CreditCardPayment.htm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }  else if (TradeType.contains("LINE Pay")) {
                    Uri uri = Uri.parse("https://www.app.example/help/Android_LinePay.htm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        final LinearLayout liner = (LinearLayout) view.findViewById(R.id.liner);
        LinearLayout liner_zarbar = (LinearLayout) view.findViewById(R.id.liner_zarbar);
        liner_zarbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The code and driver data are cleared before scanning, so a failed or cancelled
                // scan cannot leave the old driver in place. The result comes back through
                // startActivityForResult with REQUEST_CODE.
                Code_Trade = "";
                司機_DriverID = "";
                司機_Name = "";
                Intent intent = new Intent();
                intent.setClass(MapActivity.this, ZBarCamera.class);
                intent.putExtra("TradeType", TradeType);
                startActivityForResult(intent, REQUEST_CODE);
                noticeDialog_androidPay.dismiss();
            }
        });

        liner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                noticeDialog_androidPay.dismiss();

            }
        });

        tv_修正.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    setTaxiFareDialog(TradeType);
            }
        });

        //【使用折扣碼優惠】
        //---------------------------------------------------------------------------------------
        linear_使用優惠券折扣.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The coupon lookup is a network call, so it runs off the main thread. The static
                // PostResponses coupon lists it fills are read later by the picker.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PostRequest postRequest = new PostRequest();
                        PostResponses postResponses = new PostResponses();
                        String json_str = postRequest.ExchangeableCouponV20(
                                sp.getString("Token", ""),
                                sp.getString("叫車緯度", "0.0"),
                                sp.getString("叫車經度", "0.0")
                        );
                        postResponses.ExchangeableCouponV20(json_str);

                        if (PostResponses.list_coupon_Name.size() > 0) {
                            isHaveCoupon = true;
                        } else {
                            isHaveCoupon = false;
                        }
                        Handler handler = new Handler(context.getMainLooper());

                        // The picker is built on the main looper. It takes the fare currently
                        // shown in tv_輸入車資金額 as its Taxi_Fare.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog_PayWithGoogle_Coupon(tv_輸入車資金額.getText().toString());
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        //【輸入四位數折扣碼】
        //---------------------------------------------------------------------------------------
        androidpay_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This clears any earlier code and driver before the four-digit code flow, then
                // fetches coupons the same way as the coupon button before PayWithCode runs.
                Code_Trade = "";
                司機_DriverID = "";
                司機_Name = "";
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PostRequest postRequest = new PostRequest();
                        PostResponses postResponses = new PostResponses();
                        String json_str = postRequest.ExchangeableCouponV20(
                                sp.getString("Token", ""),
                                sp.getString("叫車緯度", "0.0"),
                                sp.getString("叫車經度", "0.0")
                        );
                        postResponses.ExchangeableCouponV20(json_str);

                        if (PostResponses.list_coupon_Name.size() > 0) {
                            isHaveCoupon = true;
                        } else {
                            isHaveCoupon = false;
                        }
                        Handler handler = new Handler(context.getMainLooper());

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PayWithCode(context, TradeType);
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        //[LINE_PAY BTN]
        //---------------------------------------------------------------------------------------
        img_linepay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This switch matches the exact string "LINE Pay", while other checks use
                // contains. A TradeType that only contains it does nothing here.
                switch (TradeType) {
                    case "LINE Pay": {
                        title_確認最後實付金額.setText("4.確認最後實付金額");
                        title_進行付款.setText("進行付款");

                        // The coupon ID is passed as a literal 0 here, unlike the TapPay branch,
                        // which sends the stored AndroidPay_CouponID. In QR mode the coupon
                        // section is hidden for LINE Pay.
                        LineMainActivity PayWithPayPal = new LineMainActivity(context, sp.getString("LoginID", ""), final_taxiFare,
                                "9007", Code_Trade, 0, sp.getString("androidPay_Lat", "0.0"), sp.getString("androidPay_Lng", "0.0"),
                                司機_DriverID, 司機_Name);
                        break;
                    }
                }
            }
        });

            //[進行付款]
            //---------------------------------------------------------------------------------------
            tv_進行付款.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disabled at once so a second tap cannot submit a second payment. Google Pay
                    // keeps its button image, so only other types get the in-progress text.
                    tv_進行付款.setEnabled(false);
                    if (!TradeType.contains("Google"))
                        tv_進行付款.setText("付款進行中...");

                    switch (TradeType) {
                        case "GooglePay": {
                            // The amount is final_taxiFare at the moment of the tap, sent as a
                            // final price in TWD.
                            tpdPayWithGoogle.requestPayment(
                                    TransactionInfo.newBuilder()
                                            .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                            .setTotalPrice(String.valueOf(final_taxiFare))
                                            .setCurrencyCode("TWD")
                                            .build(),
                                    102);
                        }
                        break;

                        case "TapPay": {
                            PostRequest postRequest = new PostRequest();
                            PostResponses postResponses = new PostResponses();
                            // The card charge runs off the main thread. Parsing the response and
                            // showing the result dialogs are posted back to the main looper.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String json_str = postRequest.DirectPayWithCardToken(
                                            sp.getString("LoginID", ""),
                                            final_taxiFare,
                                            CardKey, CardToken, Code_Trade,
                                            sp.getInt("AndroidPay_CouponID", 0),
                                            sp.getString("androidPay_Lat", "0.0"),
                                            sp.getString("androidPay_Lng", "0.0"),
                                            司機_DriverID,
                                            司機_Name
                                    );
                                    Handler handler = new Handler(context.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postResponses.DirectPayWithCardToken(json_str);
                                            // A null response is treated as a network failure.
                                            // Otherwise the parsed success flag picks the success
                                            // or failure dialog, with the server's reason shown.
                                            if (json_str != null) {
                                                if (postResponses.isSuccess()) {
                                                    setAlertDialog1Event("付款成功", postResponses.getReason());
                                                    //播放付款成功音效
                                                    MediaPlayer.create(MapActivity.this, R.raw.coin3).start();
                                                } else {
                                                    setAlertDialog1Event("付款失敗", postResponses.getReason());
                                                }
                                            } else {
                                                setAlertDialog1Event("付款失敗", "網路異常，請再試一次!");
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();
                        }
                            break;
                        case "LINE Pay": {
                            title_確認最後實付金額.setText("4.確認最後實付金額");
                            title_進行付款.setText("進行付款");

                            LineMainActivity PayWithPayPal = new LineMainActivity(context, sp.getString("LoginID", ""), final_taxiFare,
                                    "9007", Code_Trade, 0, sp.getString("androidPay_Lat", "0.0"), sp.getString("androidPay_Lng", "0.0"),
                                    司機_DriverID, 司機_Name);
                            break;
                        }
                    }
                }
            });

            // The view is attached to the dialog itself rather than to the builder, and this must
            // happen before show().
            noticeDialog_androidPay = builder.create();
            noticeDialog_androidPay.setView(view);
            noticeDialog_androidPay.show();

        // For QR payments, the pay row is shown, the four-digit code entry is hidden, and the fare
        // dialog opens straight away.
        if (PromotionCode.contains("QR")) {
            relativeLayout_進行付款.setVisibility(View.VISIBLE);
            title_輸入四位數代碼.setVisibility(View.GONE);
            setTaxiFareDialog(TradeType);
            switch (TradeType)
            {
                case "LINE Pay":
                {
                    // LINE Pay pays through the image button instead of the text button, and its
                    // coupon section is hidden.
                    tv_進行付款.setVisibility(View.GONE);
                    img_linepay.setVisibility(View.VISIBLE);
                    tv_確認最後實付金額.setText("4.確認最後實付金額");
                    tv_進行付款.setText("5.進行付款");
                    linear_使用優惠券折扣.setVisibility(View.GONE);
                    title_使用優惠券折扣.setVisibility(View.GONE);
                }
                break;
                case "GooglePay":
                {
                    // The text is emptied so the Google Pay background image is not covered by a
                    // label.
                    tv_進行付款.setText("");
                    tv_進行付款.setBackgroundResource(R.drawable.bitmap_googlepay);
                    getResources();
                }
                break;
            }
        }else {
            // Outside QR mode, the first-use dialog for each type appears while its firstUse_ flag
            // is unset or true.
            if (TradeType.contains("TapPay")) {
                if (sp.getBoolean("firstUse_TapPay", true))
                    dialog_FirstUse(context, TradeType);
            } else if (TradeType.contains("Google")) {
                if (sp.getBoolean("firstUse_GooglePay", true))
                    dialog_FirstUse(context, TradeType);
            } else if (TradeType.contains("LINE Pay")) {
                if (sp.getBoolean("firstUse_LinePay", true))
                    dialog_FirstUse(context, TradeType);
            }
        }
    }
}
