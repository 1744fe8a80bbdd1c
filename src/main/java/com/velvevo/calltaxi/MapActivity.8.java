package com.velvevo.calltaxi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.Toast;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 叫車地圖頁面
 **/
public class MapActivity extends MapUtils implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationView.OnNavigationItemSelectedListener,
        LocationListener,
        GoogleMap.OnMapClickListener, EasyPermissions.PermissionCallbacks {

    LinearLayout MapInfo_linear,
            liner_place, linearLayout_GPS, linear_使用優惠券折扣;
    RelativeLayout relativeLayout_進行付款;
    EditText editText;
    ListView listView_place, lv, lv_Code;
    EditText editMemo = null;

    AlertDialog editAddress_dialog;
    TextView title_司機資訊, title_輸入車資金額, tv_司機資訊, tv_輸入車資金額,
            title_使用優惠券折扣, tv_使用優惠券折扣, title_確認最後實付金額, tv_確認最後實付金額,
            title_進行付款, tv_進行付款, tv_輸入四位數代碼, title_輸入四位數代碼_數字,
            title_選擇信用卡_數字;
    RelativeLayout title_選擇信用卡, title_輸入四位數代碼;
    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};
    int final_taxiFare;

    String taxi_Fare;
    AlertDialog Code_dialog;

    int CouponID = 0, CheckCoupon = 0;
    int AndroidPay_CouponAmount;
    Integer Amount[];
    ImageView img_linepay;
    String CouponName, Code_Trade = "";
    List<String> listName;
    ScrollView mScrollview;
    String 司機_DriverID,司機_Name;


    // 目前地點 自動取得
    void editAddressDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_Holo_Light_Panel);

        LayoutInflater inflater = LayoutInflater.from(context);
        View addr = inflater.inflate(R.layout.dialog_editaddress, null);
        editText = ((EditText) addr.findViewById(R.id.edit_address_edit));
        editText.requestFocus();

        final TextView tv2 = addr.findViewById(R.id.tv2);
        editText.setText(editAddress_here.getText().toString());
        editText.setSelection(editText.getText().length());
        // Loads suggestions for the prefilled text, so the list is filled before the user types
        // anything.
        new AutoGetAddress().execute();

        Button btn_GPS = addr.findViewById(R.id.btn_gps),
                btn_place_cancel = addr.findViewById(R.id.btn_place_cancel);
        ImageView clear = addr.findViewById(R.id.image_clear);

        builder.setView(addr);
        builder.setCancelable(false);

        lv = (addr.findViewById(R.id.edit_address_listview));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                String selected = lv.getItemAtPosition(arg2).toString();
                editText.setText(selected);
                editText.setSelection(editText.getText().length());
            }
        });
        // editText自動搜尋地址
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Every keystroke starts a fresh AutoGetAddress lookup and hides tv2, so suggestions
            // follow the current text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv2.setVisibility(View.GONE);
                new AutoGetAddress().execute();
            }
        });

        btn_GPS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Input made only of spaces or line breaks counts as empty and gets the toast
                // below instead of a lookup.
                if (!editText.getText().toString().trim().replace("\n", "")
                        .equals("")) {
                    Thread addressThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The worker thread at once posts everything back to the UI thread,
                            // because each step below touches views or the dialog.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    listView_place.setVisibility(View.GONE);
                                    liner_place.setVisibility(View.GONE);
                                    //cancel - 1.dialog取消
                                    editAddress_dialog.cancel();
                                    // 叫車地 - 2.設定目前定位位址
                                    editAddress_here
                                            .setText(editText.getText().toString());
                                    // Memo - 3.內容清空
                                    editMemo.setText("");
                                    new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")),
                                            Double.valueOf(sp.getString("叫車經度", "0.0")));
                                    // With an empty list, the nearby-places list is shown and
                                    // filled for the user to pick from. Otherwise the typed text
                                    // is geocoded directly.
                                    if (list.size() == 0) {
                                        listView_place.setVisibility(View.VISIBLE);
                                        liner_place.setVisibility(View.VISIBLE);
                                        if (sp.getBoolean("MapInfo", false))
                                            MapInfo_linear.setVisibility(View.VISIBLE);
                                        else
                                            MapInfo_linear.setVisibility(View.GONE);
                                        new AutoGetPlaces().execute();
                                        listView_place
                                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent,
                                                                            View view, int position, long id) {
                                                        if (sp.getBoolean("MapInfo", false))
                                                            MapInfo_linear.setVisibility(View.VISIBLE);
                                                        else
                                                            MapInfo_linear.setVisibility(View.GONE);
                                                        listView_place.setVisibility(View.GONE);
                                                        liner_place.setVisibility(View.GONE);
                                                        // position indexes list_Name and list_Vicinity
                                                        // directly, so both lists must stay in the same
                                                        // order as the rows in listView_place.
                                                        editMemo.setText(list_Name.get(position));
                                                        editAddress_here.setText(list_Vicinity.get(position));
                                                        Thread addressThread = new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The HTTP lookup runs off the main thread, where
                                                                // Android does not allow network calls. Its result
                                                                // is handed back through the main looper.
                                                                String html = AddressToLocationHTTP(list_Vicinity.get(position));
                                                                Handler mainHandler = new Handler(context.getMainLooper());
                                                                mainHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The second argument is the dialog's text at the
                                                                        // moment this runs, not the picked place's vicinity.
                                                                        parseAddress(html, editText
                                                                                .getText().toString());
                                                                    }
                                                                });
                                                            }
                                                        });
                                                        addressThread.start();
                                                    }
                                                });
                                    } else {
                                        Thread addressThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String html = AddressToLocationHTTP(editText.getText().toString());
                                                Handler mainHandler = new Handler(context.getMainLooper());
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        parseAddress(html, editText
                                                                .getText().toString());
                                                    }
                                                });
                                            }
                                        });
                                        addressThread.start();
                                    }

                                    // 畫面 - 6.畫面回上方
                                    linearLayout_GPS.setFocusable(true);
                                    // Focusable-in-touch-mode is needed for requestFocus to take
                                    // effect while the device is in touch mode.
                                    linearLayout_GPS.setFocusableInTouchMode(true);
                                    linearLayout_GPS.requestFocus();
                                }
                            });
                        }
                    });
                    addressThread.start();
                } else {
                    // Toast 無地址警號
                    Toast toast = Toast.makeText(context, "請輸入地址!",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, -200);
                    toast.show();
                }
            }
        });

        btn_place_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editAddress_dialog.cancel();
                // 畫面 - 6.畫面回上方
                linearLayout_GPS.setFocusable(true);
                linearLayout_GPS.setFocusableInTouchMode(true);
                linearLayout_GPS.requestFocus();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // The window is available only after create(), and the gravity set after show() applies to
        // the visible dialog.
        editAddress_dialog = builder.create();
        editAddress_dialog.show();
        // dialog 置於畫面上方
        Window w = editAddress_dialog.getWindow();
        w.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Shows the dialog for entering the driver's payment code and choosing a coupon. Coupon state
     * is reset to "no coupon" on every call, so a coupon picked in an earlier dialog does not
     * carry over.
     */
    void PayWithCode(final Context context, final String TradeType) {
        CouponID = 0;
        CheckCoupon = 0;
        AndroidPay_CouponAmount = 0;
        // name[0] is the no-coupon entry, so it has one slot more than there are coupons. With 3
        // coupons it holds 4 entries, and row 2 maps to coupon index 1.
        String[] name = new String[PostResponses.list_coupon_Name.size() + 1];
        Amount = new Integer[PostResponses.list_coupon_Amount.size()];
        listName = new ArrayList<>();
        listName.add("不使用優惠券");
        for (int i = 0; i < PostResponses.list_coupon_Name.size(); i++) {
            listName.add(PostResponses.list_coupon_Name.get(i));
        }
        for (int i = 0; i < listName.size(); i++) {
            name[i] = listName.get(i);
        }
        for (int i = 0; i < PostResponses.list_coupon_Amount.size(); i++) {
            Amount[i] = PostResponses.list_coupon_Amount.get(i);
        }
        for (int i = 0; i < PostResponses.list_coupon_ID.size(); i++) {
            Amount[i] = PostResponses.list_coupon_ID.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_Holo_Light_Panel);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View code = inflater.inflate(R.layout.code_dialog_, null);

        final EditText editText_code = code.findViewById(R.id.edit_code);
        Button btn_code_sure = code.findViewById(R.id.btn_sure);
        Button btn_code_cancel = code.findViewById(R.id.btn_cancel);

        builder.setView(code);
        builder.setCancelable(false);

        lv_Code = (code.findViewById(R.id.edit_code_listview));
        if (TradeType.contains("LINE Pay")) {
            lv_Code.setVisibility(View.GONE); // 優惠券列表在 LINE PAY 時隱藏
        }
        initTextWatcher(editText_code, code);

        //預設「不使用優惠券」
        CouponName = "不使用優惠券";

        btn_code_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here. Any other input is stored and sent to the
                // server as typed.
                if (editText_code.getText().toString().equals("")) {
                    Toast.makeText(MapActivity.this, "請先向司機索取四位數字", Toast.LENGTH_LONG).show();
                } else {
                    editor.putString("code", editText_code.getText().toString());
                    editor.apply();

                    // The progress dialog is posted to the main looper, so it is shown after this
                    // click handler returns.
                    Handler mainHandlerABC = new Handler(context.getMainLooper());
                    mainHandlerABC.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog(context);
                        }
                    });

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The payment-code request runs on this worker thread. Views are
                            // updated only in the block posted back to the main looper.
                            String result = new PostRequest().GetPaymentCode(editText_code.getText().toString());
                            PostResponses getPaymentCodeRsp = new PostResponses();
                            getPaymentCodeRsp.GetPaymentCode(result);
                            mScrollview.fullScroll(ScrollView.FOCUS_DOWN);
                            Handler mainHandler = new Handler(context.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a non-null, successful response fills in the payment
                                    // summary and closes the code dialog.
                                    if (result != null) {
                                        if (getPaymentCodeRsp.isSuccess()) {
                                            Code_Trade = getPaymentCodeRsp.getCode();
                                            司機_DriverID = getPaymentCodeRsp.getAndroidPay_DriverID();
                                            司機_Name = getPaymentCodeRsp.getDriverName();
                                            // Steps are numbered for the card flow: code, driver,
                                            // fare, card, coupon, final amount, pay.
                                            title_輸入四位數代碼_數字.setText("2.輸入四位數付款代碼");
                                            title_司機資訊.setText("3.司機資訊");
                                            title_輸入車資金額.setText("4.輸入車資金額");
                                            title_選擇信用卡_數字.setText("5.選擇信用卡");
                                            title_使用優惠券折扣.setText("6.使用優惠券折扣");
                                            title_確認最後實付金額.setText("7.確認最後實付金額");
                                            title_進行付款.setText("8.進行付款");
                                            taxi_Fare = getPaymentCodeRsp.getAmount() + "";
                                            relativeLayout_進行付款.setVisibility(View.VISIBLE);
                                            title_輸入四位數代碼.setVisibility(View.VISIBLE);
                                            // Google and LINE payments have no card step, so the
                                            // later steps move up by one.
                                            if (TradeType.contains("Google") || TradeType.contains("LINE")) {
                                                title_選擇信用卡.setVisibility(View.GONE);
                                                title_使用優惠券折扣.setText("5.使用優惠券折扣");
                                                title_確認最後實付金額.setText("6.確認最後實付金額");
                                                title_進行付款.setText("7.進行付款");

                                                // This runs after the Google/LINE renumbering and
                                                // overrides it. LINE Pay also drops the coupon step,
                                                // so the final amount becomes step 4 and payment
                                                // becomes step 5.
                                                if (TradeType.contains("LINE")) {
                                                    tv_進行付款.setVisibility(View.GONE);
                                                    img_linepay.setVisibility(View.VISIBLE);
                                                    linear_使用優惠券折扣.setVisibility(View.GONE);
                                                    title_使用優惠券折扣.setVisibility(View.GONE);
                                                    title_確認最後實付金額.setText("4.確認最後實付金額");
                                                    title_進行付款.setText("5.進行付款");
                                                }
                                                if (TradeType.contains("Google")) {
                                                    tv_進行付款.setText("");
                                                    tv_進行付款.setBackgroundResource(R.drawable.bitmap_googlepay);
                                                }
                                            } else {
                                                title_選擇信用卡.setVisibility(View.VISIBLE);
                                                loadCardList(TradeType);
                                                title_輸入四位數代碼_數字.setText("2.輸入四位數付款代碼");
                                                title_司機資訊.setText("3.司機資訊");
                                                title_輸入車資金額.setText("4.輸入車資金額");
                                                title_選擇信用卡_數字.setText("5.選擇信用卡");
                                                title_使用優惠券折扣.setText("6.使用優惠券折扣");
                                                title_確認最後實付金額.setText("7.確認最後實付金額");
                                                title_進行付款.setText("8.進行付款");
                                            }
                                            tv_輸入車資金額.setText(getPaymentCodeRsp.getAmount() + "");
                                            tv_司機資訊.setText(getPaymentCodeRsp.getDriverName() + "("+getPaymentCodeRsp.getVehicleID()+")");
                                            tv_輸入四位數代碼.setText(Code_Trade);
                                            // AndroidPay_CouponAmount is whatever coupon is
                                            // selected when the response arrives. A fare of 250
                                            // with a 50 coupon shows 200. For LINE Pay the coupon
                                            // list is hidden, so the amount stays 0.
                                            tv_確認最後實付金額.setText((getPaymentCodeRsp.getAmount() - AndroidPay_CouponAmount) + "");
                                            tv_使用優惠券折扣.setText(CouponName);
                                            // Same value as shown above. It is kept as a number
                                            // for the payment step.
                                            final_taxiFare = (getPaymentCodeRsp.getAmount() - AndroidPay_CouponAmount);
                                            hideProgressDialog();
                                            Code_dialog.dismiss();
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        btn_code_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the stored amount, coupon ID and coupon amount, and the
                // in-memory coupon amount, so a later payment starts from zero.
                editor.putInt("AndroidPay_Amount", 0);
                editor.apply();
                editor.putInt("AndroidPay_CouponID", 0);
                editor.apply();
                editor.putInt("AndroidPay_CouponAmount", 0);
                editor.apply();
                AndroidPay_CouponAmount = 0;
                Code_dialog.dismiss();
            }
        });
        Code_dialog = builder.create();
        Code_dialog.show();
        // Rows come from name, so row 0 is always "不使用優惠券". Checking row 0 as rows are drawn makes
        // that the default, matching CouponName set above.
        ArrayAdapter<String> adapter_coupon = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //默认选中第一个
                lv_Code.setItemChecked(0, true);
                return view;
            }
        };
        lv_Code.setAdapter(adapter_coupon);
        lv_Code.setChoiceMode(ListView.CHOICE_MODE_SINGLE); //單選
        lv_Code.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 means no coupon. Other rows map to index position - 1 in the coupon lists,
                // so the ID, amount and name lists must have the same length and order.
                if (position != 0) {
                    CouponID = PostResponses.list_coupon_ID.get(position - 1);
                    AndroidPay_CouponAmount = PostResponses.list_coupon_Amount.get(position - 1);
                    CouponName = PostResponses.list_coupon_Name.get(position - 1);
                    // 優惠券折扣 存入
                    editor.putInt("AndroidPay_CouponID", CouponID);
                    editor.apply();
                    Log.e("--Map", CouponID + "-" + AndroidPay_CouponAmount + CouponName);
                } else {
                    CouponID = 0;
                    AndroidPay_CouponAmount = 0;
                    CouponName = "不使用優惠券";
                    Log.e("--Map", CouponID + "-" + AndroidPay_CouponAmount + CouponName);
                    // 選擇不使用優惠券
                    editor.putInt("AndroidPay_CouponID", 0);
                    editor.apply();
                }
            }
        });
    }

}
