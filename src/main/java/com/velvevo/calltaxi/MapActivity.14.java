package com.velvevo.calltaxi;
import activity_intent.ListViewRelayout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.navigation.NavigationView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, NavigationView.OnNavigationItemSelectedListener,
        LocationListener, GoogleMap.OnMapClickListener, EasyPermissions.PermissionCallbacks{
    /**
     * The type parameters are the direction flag, the step index, and the finished flag.
     */
    private class MoveTask extends AsyncTask<Boolean, Integer, Boolean> {// 設定參數 進度 結果

        // doInBackground為反覆執行到迴圈結束，一次性的回傳值
        @Override// 第一個方法，而這方法內不能直接改變UI
        protected Boolean doInBackground(Boolean... params) {
            // True slides the panels down through steps 1 to 10. False slides them back from 10 to
            // 0, and only this direction ever publishes step 0, the resting position.
            if (params[0] == true) {
                for (int i = 1; i < 11; i++) {// 轉10次
                    publishProgress(i);// 必須使用publishProgress()不然無法執行onProgressUpdate(Integer...
                    // values)，onProgressUpdate才能改變UI
                    // 用來呼叫onProgressUpdate(Integer... values)
                    try {
                        // An interrupt is ignored, so the animation always runs all its steps,
                        // about 10 ms apart.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    } // 運作緩慢
                }
            } else {
                for (int i = 10; i > -1; i--) {
                    publishProgress(i);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
            }
            return true;// 回傳onPostExecute(Boolean result)另一個參數
        }

        // onProgressUpdate為反覆執行
        @Override// 在doInBackground呼叫時，此方法能改變UI
        protected void onProgressUpdate(Integer... values) {// 取得的value為上面第i值

            // Integer division sets the step size, for example HEIGHT 560 gives 560/4=140, then
            // 140*3=420, then 420/14=30 px per step. At step 10 the panel sits 300 px lower.
            int target0 = (HEIGHT / 4) * 3 / 14;
            int target = values[0] * target0;
            int target2 = values[0] * target0;
            // The top margin grows by the same amount the bottom margin shrinks, so the panel
            // keeps its height and only slides. Step 0 puts it back at heightPixels - HEIGHT.
            mLayoutParams.topMargin = mPhone.heightPixels - HEIGHT + target;
            mLayoutParams.bottomMargin = -target;
            mMenu.setLayoutParams(mLayoutParams);
            mLayoutParams2.topMargin = mPhone.heightPixels - HEIGHT2 + target2;
            mLayoutParams2.bottomMargin = -target2;
            liner_hotkey.setLayoutParams(mLayoutParams2);
        }

        @Override// doInBackground後執行
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // This reads mState when the task finishes, not the direction passed in, so mState
            // must already hold the new state by then.
            if (mState == true) {
                linearLayout_menu_getOn.setVisibility(View.INVISIBLE);
            } else {
                linearLayout_menu_getOn.setVisibility(View.VISIBLE);
            }
        }
    }



    TextView StartAddress;
    EditText editMemo = null;
    double Lat = 0;
    double Lng = 0;
    String customPayWay = "";
    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};
    DisplayMetrics mPhone;
    RelativeLayout.LayoutParams mLayoutParams, mLayoutParams2;
    int HEIGHT, HEIGHT2;
    Boolean mState = false;
    ProgressDialog progressDialog_;
    LinearLayout linearLayout_menu_getOn, btnCallPhone, mMenu;
    public static int ClassPosition;
    ImageView img_myFavorite, img_Gps;
    boolean isNoResultCancel = false;
    AlertDialog noticeDialog, dialogX_, dialogX;
    SharedPreferences.Editor editor2 = null;
    RelativeLayout liner_hotkey;
    Handler handler_Auto_Updata = new Handler();


    // region 二級頁面start_selectServices
    public class CallTaxiSelect extends AppCompatActivity {
        /**
         * This gives the anonymous listeners below access to the enclosing MapActivity instance.
         */
        MapActivity outerActivity() {
            return MapActivity.this;
        }

        String StringToken;
        AlertDialog noticeDialog;
        SharedPreferences sp, sp2;
        SharedPreferences.Editor editor = null;
        String GetOff = "";//下車目的地
        String Source = "Android";
        String StartAddress = "";
        double Lat = 0, Lng = 0;
        String TaxiServices = "";
        String Prompt = "";
        String ClientID = "";
        String AddressMemo = "";
        String json_String = "";

        /**
         * This uses the default locale and time zone.
         */
        String DateString() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date currentLocalTime = new Date();
            return dateFormat.format(currentLocalTime);
        }

        /**
         * The time is one minute ahead of now, but DateString reads the clock on its own. During
         * the last minute of a day this gives 00xxxx with the current day's date.
         */
        String TimeString() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
            Date currentLocalTime2 = new Date();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 1);
            currentLocalTime2 = cal.getTime();
            return dateFormat.format(currentLocalTime2);
        }

        public String TaxiFareCalculatorAdv_immediate(String LatLon1, String LatLon2) {
            PostRequest p = new PostRequest();
            PostResponses r = new PostResponses();

            json_String = p.TaxiFareCalculatorAdv(DateString(), LatLon1, LatLon2, TimeString(), false, CarClass.CarType[ClassPosition]);
            r.TaxiFareCalculatorAdv(json_String);
            return json_String;
        }

        public String TaxiFareCalculatorAdv_immediate(String LatLon1, String LatLon2, double Start_Lat, double Start_Lng, double End_Lat, double End_Lng) {
            PostRequest p = new PostRequest();
            PostResponses r = new PostResponses();
            json_String = p.TaxiFareCalculatorAdv(DateString(), LatLon1, LatLon2, TimeString(), false, CarClass.CarType[ClassPosition], Start_Lat, Start_Lng, End_Lat, End_Lng);
            r.TaxiFareCalculatorAdv(json_String);
            return json_String;
        }

        public String getMins(double Duration) {
            // Seconds are turned into minutes rounded to two decimals, for example 125 s gives
            // 2.0833, then 208.33, then rint 208, then 2.08. Math.rint rounds a tie to the even
            // neighbour.
            double Duration_ = Math.rint(Duration / 60 * 100) / 100;
            return Duration_ + "";
        }

        void set_Services(Context context, String address_on, String CINVDate, String Country, String TaxiFare, String Distance, String Duration, boolean isGone) {
            if (noticeDialog != null) {
                if (noticeDialog.isShowing()) {
                    noticeDialog.cancel();
                }
            }

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            sp = context.getSharedPreferences("CONFIG", 0);
            editor = sp.edit();
            // An empty or missing "TaxiService" still splits into one empty string, so the list
            // then shows a single blank row.
            String[] Set_TaxiServices = (sp.getString("TaxiService", "")).split(";");

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.calltaxi_select_services, null);
            final ListViewRelayout listViewRelayout = new ListViewRelayout();
            builder.setView(view);
            builder.setCancelable(false);
            final ListView mListView = view.findViewById(R.id.set_listview);
            final ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, R.layout.listtext_check, R.id.tv_check, Set_TaxiServices) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(R.id.tv_check);
                    textView.setTextColor(Color.BLACK);
                    return view;
                }
            };
            mListView.setAdapter(mAdapter);
            listViewRelayout.setListViewHeightBasedOnChildren(mListView);
            //-----------------------------------------------------------init setting Services ListView---------------------------------------------------------------------------
            final Integer Names[] = new Integer[Set_TaxiServices.length];
            for (int i = 0; i < Set_TaxiServices.length; i++) {
                Names[i] = 1;
            }

            // The selection string restarts empty each time the dialog opens, matching the freshly
            // reset counters.
            TaxiServices = "";
            mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int listItemPosition, long l) {
                    CheckBox chkbox = view.findViewById(R.id.ch);
                    String Services = mListView.getItemAtPosition(listItemPosition).toString();
                    Names[listItemPosition]++;
                    if (Names[listItemPosition] % 2 == 0) {
                        chkbox.setChecked(true);
                        // Selected services build up as "A;B;" with a trailing separator.
                        TaxiServices += Services + ";";
                    } else {
                        chkbox.setChecked(false);
                        // replace removes every occurrence of "name;" in the string, not just one.
                        TaxiServices = TaxiServices.replace(Services + ";", "");
                    }
                }
            });
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The trailing ";" is cut only when something was chosen. On an empty string,
                    // substring would be asked for length -1 and throw.
                    if (!TaxiServices.equals("")) {
                        dialog.dismiss();
                        TaxiServices = TaxiServices.substring(0, TaxiServices.length() - 1);
                    }
                    // This is stored under the key that CallTaxiTask reads back before posting.
                    // The empty selection is saved and passed on as well.
                    editor.putString("進階設定服務", TaxiServices).apply();
                    CallTaxi_Advanced(context, address_on, outerActivity().customPayWay, GetOff, TaxiFare, Distance, Duration, isGone, TaxiServices);
                    Log.e("--TaxiServices", TaxiServices);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    noticeDialog.dismiss();
                }
            });
            noticeDialog = builder.create();
            noticeDialog.show();
            noticeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
            noticeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));
            noticeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));
            // The platform title view is looked up by resource name. The lookup may find nothing,
            // hence the null check below.
            int dividerId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView textView = noticeDialog.findViewById(dividerId);
            if (textView != null) {
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
            }
        }

        void setCarModel() {
        }

        public SpannableString matcherSearchTitle(int color, String text, String key) {
            SpannableString spannable = new SpannableString(text);
            // key is compiled as a regular expression, so metacharacters keep their regex meaning.
            // An invalid pattern throws PatternSyntaxException, and an empty key matches
            // zero-length spans at every position.
            Pattern pattern = Pattern.compile(key);
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        public void show_Reslut(final Context context, boolean result, String Message, String CallNO,
                                String VehilceID, String ETA, boolean back_main) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            dialogX_ = builder.create();
            dialogX_.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.calltaxi__dialog_result, null);
            Button btn_call = view.findViewById(R.id.btn_call), btn_close = view.findViewById(R.id.btn_close);
            TextView text_result = view.findViewById(R.id.text_result), text_reason = view.findViewById(R.id.text_reason);

            sp = context.getSharedPreferences("CONFIG", 0);
            editor = sp.edit();
            // The call flags are reset as soon as a result is shown, before the user picks either
            // button.
            editor.putBoolean("isCalling", false).apply();
            editor.putBoolean("有無叫車結果", true).apply();
            Log.e("--show_Reslut", "isCalling2" + sp.getBoolean("isCalling", false));
            if (!result) {
                btn_call.setText("再叫一次");
                btn_close.setText("知道了");
                text_result.setText("派車失敗");
                text_result.setTextColor(Color.RED);
                text_reason.setText(Message);
                // When this flag is set, the failure dialog offers only the close button.
                if (isNoResultCancel) {
                    btn_call.setVisibility(View.GONE);
                }
                btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry sends an empty json and car model, and takes the car class from
                        // the static ClassPosition.
                        new CallTaxiTask(context, "", CarClass.CarType[ClassPosition], "").execute(); //叫車
                        dialogX_.cancel();//關閉結果視窗
                    }
                });
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogX != null) {
                            if (dialogX.isShowing()) {
                                dialogX.dismiss();
                            }
                        }
                        editor.putBoolean("isCalling", false).apply();
                        editor.putBoolean("有無叫車結果", false).apply();
                        editor.putString("ClientID", "").apply();
                        editor.putString("JobID", "").apply();
                        editor.putBoolean("HasCurrentCall", false).apply();
                        editor.putString("Prompt", "").apply();
                        editor.putString("Callon_Like", "").apply();

                        Var.dialog_Msg = "刪除中...請稍後";
                        // A null token removes every pending callback and message on this handler,
                        // which stops the auto update loop.
                        handler_Auto_Updata.removeCallbacksAndMessages(null);//結束handler
                        Intent intent = new Intent();
                        intent.setClass(MapActivity.this, MapActivity.class);
                        // With CLEAR_TOP, the activities above an existing MapActivity are cleared
                        // before it is shown again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            } else {
                // editor2 starts as null, so it must be assigned before a success result reaches
                // this line.
                MapActivity.this.editor2.putString("下車目的地", "").apply();
                editor.putString("Prompt", "").apply();
                editor.putString("Callon_Like", "").apply();
                editor.putBoolean("isCalling", true).apply();
                new GetCarInfoTask().execute();
                btn_call.setText("確定");
                btn_close.setText("新增常用地址");
                text_result.setText("派車成功");
                text_result.setTextColor(Color.GREEN);
                String text2 = Message + "\n" + "車號:" + CallNO + "\n" + "車牌:" + VehilceID + "\n" + "將於" + ETA + "分鐘左右抵您所定的位置";
                text_reason.setText(text2);
                btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isNoResultCancel = false;
                        dialogX_.cancel();//關閉結果視窗
                    }
                });
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The address book post runs off the UI thread. Its reason is handed back
                        // to the UI thread for the dialog.
                        Thread inst1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dialogX_.cancel();
                                PostRequest p = new PostRequest();
                                PostResponses r = new PostResponses();
                                String json = p.CRUDAddressBookCreate(MapActivity.sp.getString("Token", ""), "Create", sp.getString("叫車地址", ""), sp.getString("上車備註", ""));
                                r.CRUDAddressBookJsonV20(json);
                                final String Reason = r.getReason();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        OneAlertdialog dialog = new OneAlertdialog();
                                        dialog.dialog_addsuccess(context, Reason, Reason);
                                    }
                                });
                            }
                        });
                        inst1.start();
                    }
                });
            }
            // Any exception from setting the view or showing the dialog is ignored, so the result
            // dialog may simply not appear.
            try {
                dialogX_.setView(view);
                dialogX_.show();
            } catch (Exception ex) {
            }
        }

        public class CallTaxiTask extends android.os.AsyncTask<Integer, Void, String> {
            String CallNO, VehicleID, ETA, JobID;
            boolean result;
            String CarClass, CarModel;
            Context contex_;

            /**
             * The constructor runs on the caller's thread. It marks a call in progress and stores
             * ClientID before execute is ever called.
             */
            CallTaxiTask(Context context, String json, String carclass, String cardmodel) {
                CarClass = carclass;
                CarModel = cardmodel;
                editor = sp.edit();
                contex_ = context;
                sp = context.getSharedPreferences("CONFIG", 0);
                progressDialog_ = new ProgressDialog(contex_, android.R.style.Theme_Holo_Light_Panel);
                progressDialog_.setMessage("車輛派遣中，請稍後...");
                progressDialog_.setCancelable(false);//不按取消,禁止關閉
                ClientID = Var.setClientID(sp.getString("LoginID", ""));
                editor.putBoolean("有無叫車結果", false).apply();
                editor.putBoolean("isCalling", true).apply();
                editor.putString("ClientID", ClientID).apply();
            }

            @Override
            protected String doInBackground(Integer... params) {
                PostRequest post = new PostRequest();
                PostResponses response = new PostResponses();

                TaxiServices = sp.getString("進階設定服務", "");
                // Double.valueOf throws NumberFormatException on a stored value that is not a
                // number. A missing key falls back to 0.0.
                Lat = Double.valueOf(sp.getString("叫車緯度", "0.0"));
                Lng = Double.valueOf(sp.getString("叫車經度", "0.0"));
                AddressMemo = sp.getString("上車備註", "");
                GetOff = sp2.getString("下車目的地", GetOff);//目的地

                // This rewrites the outer activity's field, so every later call sends "AndroidPay"
                // too.
                if (customPayWay.contains("Google")) {
                    customPayWay = "AndroidPay";
                }
                String json = post.CallTaxiJsonV20(sp.getString("Token", ""), AddressMemo, "",
                        sp.getString("ClientID", ""), sp.getString("Callon_Like", ""),
                        GetOff, Lat, Lng, AddressMemo, customPayWay, Source, Prompt,
                        sp.getString("叫車地址", StartAddress), TaxiServices, CarClass, CarModel);
                response.CallTaxiJsonV20(json);
                // The reason text is returned and becomes the token checked in onPostExecute.
                StringToken = response.getReason();
                result = response.isSuccess();
                CallNO = response.getCallNo();
                VehicleID = response.getVehicleID();
                ETA = response.getETA();
                JobID = response.getJobID();
                return StringToken;
            }

            @Override
            protected void onPostExecute(String token) {
                super.onPostExecute(token);
                try {
                    editor.putBoolean("有無叫車結果", true).apply();
                    if (result) {
                        editor.putString("JobID", JobID).apply();
                        editor.putBoolean("isCalling", true).apply();
                        editAddress_here.setVisibility(View.GONE);
                        editMemo.setVisibility(View.GONE);
                        btnCallPhone.setVisibility(View.INVISIBLE);
                        img_myFavorite.setVisibility(View.GONE);
                        img_Gps.setVisibility(View.GONE);
                        new GetCarInfoTask().execute();
                    } else {
                        editor.putBoolean("isCalling", false).apply();
                        editAddress_here.setVisibility(View.VISIBLE);
                        editMemo.setVisibility(View.VISIBLE);
                        btnCallPhone.setVisibility(View.VISIBLE);
                        img_myFavorite.setVisibility(View.VISIBLE);
                        img_Gps.setVisibility(View.VISIBLE);
                    }
                    handler_Auto_Updata.removeCallbacksAndMessages(null);
                    // An empty reason skips the result dialog. A null one throws, which sends
                    // control to the catch block below.
                    if (!token.equals("")) {
                        show_Reslut(contex_, result, token, CallNO, VehicleID, ETA, true);
                    }
                    // Auto update is started again right after all handler callbacks were removed
                    // above.
                    MapActivity.this.Auto_Updata();
                    progressDialog_.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog_.dismiss();
                    OneAlertdialog dialog = new OneAlertdialog();
                    dialog.show_Finish(MapActivity.this.context, "提示", "網路異常,請重新登入!\n錯誤代碼0004", "確定");
                    editor.putBoolean("有無叫車結果", false).apply();
                    editor.putBoolean("isCalling", true).apply();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // contex_ must be an Activity. Any other context throws ClassCastException,
                    // which is caught, and the progress dialog is then not shown.
                    if (!((Activity) contex_).isFinishing()) {
                        progressDialog_.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }
    //endregion
}
