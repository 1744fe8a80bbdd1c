package com.velvevo.calltaxi;

import ModelRequest.MGHasBindingRequest;

import ModelResponse.MGHasBindingResponse;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils
        implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback
        ,NavigationView.OnNavigationItemSelectedListener,
        LocationListener , GoogleMap.OnMapClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Static index into CarClass.CarType, used when the call is placed.
     */
    public static int   ClassPosition;

    SharedPreferences.Editor editor2 = null;

    TextView adv_favorite_car,tv_address_on,tv_cancel_like;
    ListView lv;
    AlertDialog dialogX,noticeDialog;

    /**
     * distance is in metres and duration in seconds. The dialog divides them by 1000 and 60 for
     * display.
     */
    int distance = 0,duration = 0,taxiFare = 0;
    String  Reason = "",customPayWay = "";
    EditText edit_address_off,edit_memo;
    int[] i = new int[] {1, 1, 1, 1,1, 1, 1, 1,1};
    /**
     * Set when the destination field gains focus.
     */
    boolean address_has_Foucs = false;




    /**
     * This is an inner, non-static class: it reads and writes MapActivity's dialogX, customPayWay,
     * distance, duration, taxiFare and Reason.
     */
    public class CallTaxiSelect extends AppCompatActivity {

        ArrayList CarModel;
        AlertDialog noticeDialog;
        TextView tv_getOff,tv_fare ,tv_distance , tv_duration,tv_showmsg;
        SharedPreferences.Editor editor = null;
        String GetOff = "", Service_demand = "服務需求:",Prompt = "";
        String CarModelVaule= "不拘";
        SharedPreferences sp2;
        SharedPreferences sp;

        /**
         * Builds and shows the advanced call-taxi dialog. TaxiFare, Distance (metres) and Duration
         * (minutes) are only shown when no destination is stored. payway picks the initial pay
         * method, and demand fills the service line.
         */
        @SuppressLint("SetTextI18n")
        public void CallTaxi_Advanced(Context context, String address_on, String payway, String address_off,
                                      String TaxiFare, String Distance, String Duration,boolean isGone,String demand) {

            // dialogX is reused across calls, so a dialog still on screen is cancelled before a
            // new one is built.
            if (dialogX != null && dialogX.isShowing()) {
                dialogX.cancel();
            }
            final PostRequest postRequest = new PostRequest();
            final PostResponses postResponses = new PostResponses();

            //防連續點擊呼叫計程車使用
            Handler Handl = new Handler();
            // Re-enables the call button 2000 ms after the dialog opens, so repeated taps cannot
            // place several calls.
            Handl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    var.setCallBtn(true); //呼叫計程車防連續點選
                }
            }, 2000);
            // Closes any dialog_s still open and resets its message to "定位中" for the next time it
            // appears.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(dialog_s!= null && dialog_s.isShowing())
                    {
                        dialog_s.dismiss();
                        Var.dialog_Msg = "定位中";
                    }
                }
            });



            // Most settings live in "CONFIG", while the destination is read from "Config2" through
            // sp2.
            sp =  context.getSharedPreferences("CONFIG", 0);
            sp2 = context.getSharedPreferences("Config2", 0);
            editor = sp.edit();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);

            dialogX = builder.create();
            View view = LayoutInflater.from(context).inflate(R.layout.activity_calltaxi_advanced, null);

            TextView payWaySet = view.findViewById(R.id.payway_set);
            TextView btn_cancel = view.findViewById(R.id.tv_cancel_a);
            tv_address_on = view.findViewById(R.id.tv_address_on);
            TextView tv_rtn = view.findViewById(R.id.tv_payway);
            final TextView tv_imm_cancel = view.findViewById(R.id.tv_calltaxi_set);
            final TextView demandView = view.findViewById(R.id.demand);

            final LinearLayout down_complete = view.findViewById(R.id.down_complete);

            TextView text_call = view.findViewById(R.id.text_call);
            text_call.setText("確定\n\n叫車");

            final EditText edit_proposal = view.findViewById(R.id.edit_proposal);
            edit_proposal.setHint("(例如 : 三大一小，紫色上衣簽單編號(選填)");
            edit_proposal.setHintTextColor(Color.GRAY);
            // This prefills the proposal saved when the favourite-driver dialog was opened. The
            // cancel button clears it.
            if(!sp.getString("Prompt","").equals(""))
                edit_proposal.setText(sp.getString("Prompt", ""));


            edit_memo = view.findViewById(R.id.edit_memo);
            edit_address_off = view.findViewById(R.id.edit_address_off);


            TextView tv_CarModel   = view.findViewById(R.id.car_model);
            final TextView tv_model_set = view.findViewById(R.id.tv_calltaxi_set_model);
            LinearLayout car_model_liner = view.findViewById(R.id.car_model_liner);
            TextView tv_line = view.findViewById(R.id.tv_line);
            tv_CarModel.setText(matcherSearchTitle(Color.BLACK,"車型 : 不拘","車型 : "));
            TextView tv_favorite_address = view.findViewById(R.id.adv_favorite_address);
            adv_favorite_car  = view.findViewById(R.id.adv_favorite_car);
            tv_cancel_like    = view.findViewById(R.id.tv_cancel_like);
            tv_cancel_like.setVisibility(View.GONE);
            // Focus on the destination field opens the address dialog with the text typed so far.
            // The dialog is posted so it opens after the focus change completes.
            edit_address_off.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        address_has_Foucs = true;
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                editGetONDialog(context,address_on,payway,edit_address_off.getText().toString());
                            }
                        });

                    }

                }
            });
            tv_cancel_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty "Callon_Like" means no favourite driver. It is read again when the
                    // call is placed.
                    editor.putString("Callon_Like", "").apply();
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            adv_favorite_car.setText("指定\n喜好司機");
                            tv_cancel_like.setVisibility(View.GONE);
                        }
                    });
                }
            });
            tv_favorite_address.setText("新增\n常用地址");
            tv_favorite_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PostRequest  postRequest = new PostRequest();
                            PostResponses postResponses = new PostResponses();
                            // This runs off the main thread because it posts to the server. The
                            // coordinates default to "0.0" when unset, and any stored value that
                            // is not numeric throws NumberFormatException on this worker thread.
                            postResponses.CRUDAddressBookJsonV20(postRequest.CRUDAddressBookCreate(MapActivity.sp.getString("Token", ""),
                                    "Create",
                                     sp.getString("叫車地址", ""),
                                    edit_memo.getText().toString(),
                                    Double.valueOf(sp.getString("叫車緯度", "0.0")),
                                    Double.valueOf(sp.getString("叫車經度", "0.0")),
                                    edit_address_off.getText().toString()));


                            // reason is copied into a final local so the UI Runnable can read it.
                            // It is shown as both title and message.
                            final String reason = postResponses.getReason();
                            CallTaxiSelect.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OneAlertdialog oneAlertdialog = new OneAlertdialog();
                                    oneAlertdialog.dialog_addsuccess(context, reason, reason);
                                }
                            });
                        }
                    }).start();
                }
            });
            // The saved favourite driver is shown, and the cancel link is revealed only when one
            // is stored.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(sp.getString("Callon_Like","").equals(""))
                    {
                        adv_favorite_car.setText("指定\n喜好司機");
                    }
                    else {
                        adv_favorite_car.setText("指定司機:\n" + sp.getString("Callon_Like",""));
                        tv_cancel_like.setVisibility(View.VISIBLE);
                    }
                }
            });
            adv_favorite_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The proposal text is saved before leaving for the driver dialog, so it is
                    // restored when this dialog is built again.
                    Prompt = edit_proposal.getText().toString().trim();
                    editor.putString("Prompt",Prompt).apply();
                    like_Driver_dialog(context);
                }
            });
            // The car model row only applies to the "多元通用" class. A missing "Class" counts as
            // "一般計程車" and hides it.
            if(!sp.getString("Class","一般計程車").equals("多元通用"))
            {
                car_model_liner.setVisibility(View.GONE);
                tv_line.setVisibility(View.GONE);
            }

            tv_rtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is rebuilt on every tap so that the preference flags are read
                    // fresh. Entries are removed by value, and "取消" must stay last, because the
                    // adapter colours the last row red and the click handler matches it by text.
                    CarModel = new ArrayList();
                    CarModel.add("現金/企業簽單");
                    CarModel.add("MenGo卡扣抵");
                    CarModel.add("GooglePay");
                    CarModel.add("LINE Pay");
                    CarModel.add("企業電子簽單");
                    CarModel.add("實體信用卡");
                    CarModel.add("支付寶");
                    CarModel.add("取消");
                    if(!sp.getBoolean("GooglePay",false))
                    {
                        CarModel.remove("GooglePay");
                    }
                    if(!sp.getBoolean("企業帳號綁定",false))
                    {
                        CarModel.remove("企業電子簽單");
                    }
                    if(!sp.getBoolean("IsLINEPay",false))
                    {
                        CarModel.remove("LINE Pay");
                    }
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
                    View v2 = LayoutInflater.from(context).inflate(R.layout.history_list_dialog, null);
                    builder.setView(v2);
                    ListView lv = v2.findViewById(R.id.history_listview_dialog);
                    TextView tv_settitle = v2.findViewById(R.id.tv_settitle);
                    tv_settitle.setText("請選擇付款方式");
                    tv_settitle.setGravity(Gravity.CENTER);
                    lv.setAdapter(new ArrayAdapter<String>(context,R.layout.history_list_dialogtext,R.id.tv_history_dialog,CarModel) {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            TextView text = row.findViewById(R.id.tv_history_dialog);
                            text.setTextColor(Color.BLUE);
                            if (position ==  CarModel.size() -1) {
                                text.setTextColor(Color.RED);
                            }
                            return row;
                        }
                    });
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                            // Unlike the picker opened from payWaySet, this one stores a MiraTix
                            // choice without checking its binding.
                            if(lv.getItemAtPosition(position).toString().equals("取消"))
                            {
                               noticeDialog.cancel();
                            }
                            else {
                            customPayWay = lv.getItemAtPosition(position).toString();
                            editor.putString("customPayWay", customPayWay).apply();
                            tv_rtn.setText(customPayWay);
                            noticeDialog.cancel();
                        }
                        }
                    });
                    // noticeDialog is one field shared by all three pickers. The click handlers
                    // read it at click time, so they close whichever picker was created last.
                    noticeDialog = builder.create();
                    noticeDialog.show();
                    noticeDialog.getButton(noticeDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                    // The framework title view is looked up by name, and the id can resolve to
                    // nothing, hence the null check.
                    int aertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                    TextView alertTitle = noticeDialog.findViewById(aertTitleId);
                    if(alertTitle != null) {
                        alertTitle.setTextColor(Color.BLACK); //change title text color
                        alertTitle.setGravity(Gravity.CENTER);
                    }
                }
            });

            payWaySet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same list as the tv_rtn picker, but choosing MiraTix here first
                    // checks the card binding.
                    CarModel = new ArrayList();
                    CarModel.add("現金/企業簽單");
                    CarModel.add("MenGo卡扣抵");
                    CarModel.add("GooglePay");
                    CarModel.add("LINE Pay");
                    CarModel.add("企業電子簽單");
                    CarModel.add("實體信用卡");
                    CarModel.add("支付寶");
                    CarModel.add("取消");
                    if(!sp.getBoolean("GooglePay",false))
                    {
                        CarModel.remove("GooglePay");
                    }
                    if(!sp.getBoolean("企業帳號綁定",false))
                    {
                        CarModel.remove("企業電子簽單");
                    }
                    if(!sp.getBoolean("IsLinePay",false))
                    {
                        CarModel.remove("LINE Pay");
                    }
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
                    View v2 = LayoutInflater.from(context).inflate(R.layout.history_list_dialog, null);
                    builder.setView(v2);
                    ListView lv = v2.findViewById(R.id.history_listview_dialog);
                    TextView tv_settitle = v2.findViewById(R.id.tv_settitle);
                    tv_settitle.setText("請選擇付款方式");
                    tv_settitle.setGravity(Gravity.CENTER);
                    lv.setAdapter(new ArrayAdapter<String>(context,R.layout.history_list_dialogtext,R.id.tv_history_dialog,CarModel) {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            TextView text = row.findViewById(R.id.tv_history_dialog);
                            text.setTextColor(Color.BLUE);
                            if (position ==  CarModel.size() -1) {
                                text.setTextColor(Color.RED);
                            }
                            return row;
                        }
                    });
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                            String a = lv.getItemAtPosition(position).toString();
                            if(a.equals("取消"))
                            {
                                noticeDialog.cancel();
                            }
                            else if(a.contains("MenGo卡扣抵")){
                                // MiraTix is only applied when MiraTixEnableDialog() returns true.
                                // Otherwise nothing happens here and the picker stays open.
                                if(CTManager.Shared().MiraTixEnableDialog()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The binding check is a blocking request, so it runs
                                            // on a worker thread and hands the parsed response
                                            // back to the main looper.
                                            MGHasBindingRequest miraTixRequest = new MGHasBindingRequest();
                                            String mgStr = CTManager.Shared().SendMessage(miraTixRequest);
                                            final MGHasBindingResponse response = new Gson().fromJson(mgStr, MGHasBindingResponse.class);
                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //如果是授權錯誤，不應該判斷IsSuccess，應該直接進行烤頁重新授權
                                                    if(response.IsAuth){
                                                        if(response.IsSuccess){
                                                            // position is final so it can be read from this
                                                            // delayed Runnable.
                                                            customPayWay = lv.getItemAtPosition(position).toString();
                                                            editor.putString("customPayWay",customPayWay).apply();
                                                            tv_rtn.setText(customPayWay);
                                                        }else{
                                                            gotoSetMiraTixDialog(MapActivity.this);
                                                        }
                                                    }else{
                                                        new OneAlertdialog().
                                                                show_Finish(context,"提示",response.Reason,"確定");
                                                    }
                                                    noticeDialog.cancel();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }else {
                                customPayWay = lv.getItemAtPosition(position).toString();
                                editor.putString("customPayWay", customPayWay).apply();
                                tv_rtn.setText(customPayWay);
                                noticeDialog.cancel();
                            }
                        }
                    });
                    noticeDialog = builder.create();
                    noticeDialog.show();
                    noticeDialog.getButton(noticeDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                    int aertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                    TextView alertTitle = noticeDialog.findViewById(aertTitleId);
                    if(alertTitle != null) {
                        alertTitle.setTextColor(Color.BLACK); //change title text color
                        alertTitle.setGravity(Gravity.CENTER);
                    }

                }
            });

            tv_model_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local array shadows the CarModel list field. "取消" is last so that it is
                    // drawn red.
                    final String[] CarModel = {"不拘","四人座+輪椅空間","六人座+輪椅空間","七人座","九人座","取消"};
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
                    View v2 = LayoutInflater.from(context).inflate(R.layout.history_list_dialog, null);
                    builder.setView(v2);
                    ListView lv = v2.findViewById(R.id.history_listview_dialog);
                    TextView tv_settitle = v2.findViewById(R.id.tv_settitle);
                    tv_settitle.setText("請選擇車型");
                    TextView tv_settitle_memo = v2.findViewById(R.id.tv_settitle_memo);
                    tv_settitle_memo.setText("選取特定車型可能會降低叫車成功率");
                    tv_settitle.setGravity(Gravity.CENTER);
                    lv.setAdapter(new ArrayAdapter<String>(context,R.layout.history_list_dialogtext,R.id.tv_history_dialog,CarModel) {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            TextView text = row.findViewById(R.id.tv_history_dialog);
                            text.setTextColor(Color.BLUE);
                            if (position ==  CarModel.length -1) {
                                text.setTextColor(Color.RED);
                            }
                            return row;
                        }
                    });
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                            // The chosen text is stored before the cancel check, and CarModelVaule
                            // is what goes to CallTaxiTask.
                            CarModelVaule = lv.getItemAtPosition(position).toString();
                            Intent intent = new Intent();
                            if(CarModelVaule.equals("取消"))
                            {
                                noticeDialog.cancel();
                            }
                            else
                            {
                                tv_CarModel.setText(matcherSearchTitle(Color.BLACK,"車型 : "+CarModelVaule, "車型 : "));
                                noticeDialog.cancel();
                            }
                        }
                    });
                    noticeDialog = builder.create();
                    noticeDialog.show();
                    noticeDialog.getButton(noticeDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                    int aertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                    TextView alertTitle = noticeDialog.findViewById(aertTitleId);
                    if(alertTitle != null) {
                        alertTitle.setTextColor(Color.BLACK); //change title text color
                        alertTitle.setGravity(Gravity.CENTER);
                    }

                }
            });




            down_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Service_demand = demandView.getText().toString();
                    Prompt = edit_proposal.getText().toString().trim();
                    // This must match the placeholder text set further down exactly, so that an
                    // untouched placeholder is sent as an empty demand.
                    if(Service_demand.equals("如需無障礙、寵物車型，請點右邊設定"))
                        Service_demand = "";
                    // Line breaks are stripped from the destination before it is saved.
                    editor2.putString("下車目的地", edit_address_off.getText().toString().trim().replace("\n","")).apply();
                    editor.putString("上車備註", edit_memo.getText().toString()).apply();
                    // ClassPosition must be a valid index into CarClass.CarType, or this throws
                    // ArrayIndexOutOfBoundsException. An empty "Callon_Like" passes an empty
                    // driver string.
                    CallTaxiTask callTaxiTask  = new CallTaxiTask(context,sp.getString("Callon_Like",""),CarClass.CarType[ClassPosition],CarModelVaule);
                    callTaxiTask.execute();
                    dialogX.dismiss();

                }
            });
            // A null demand also takes this branch, because "".equals(null) is false.
            if(!"".equals(demand)){
                demandView.setText(demand);
                demandView.setTextColor(Color.parseColor("#003377"));
            }else{
                demandView.setText("如需無障礙、寵物車型，請點右邊設定");
                demandView.setTextColor(Color.parseColor("#b7b7b7"));
            }
            tv_imm_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putString("上車備註", edit_memo.getText().toString()).apply();
                    // This passes the outer MapActivity.customPayWay and GetOff. GetOff is never
                    // changed from "" in this class.
                    set_Services(context,address_on,MapActivity.this.customPayWay,GetOff,TaxiFare,Distance,Duration,isGone
                            );
                }
            });

            LinearLayout advanced_linear  = view.findViewById(R.id.advanced_linear);
            tv_showmsg = view.findViewById(R.id.tv_showmsg);

            tv_address_on.setText(address_on );



            //依已綁定的卡片決定付款方式的顯示
            Runnable runnable =new Runnable() {
                @Override
                public void run(){
                    // The card list is fetched on a worker thread. The default pay method is then
                    // chosen on the main looper.
                    String return_bindcard = postRequest.CTCardListV20(
                            sp.getString("Token", ""));
                    postResponses.CTCardListV20(return_bindcard);

                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // With no bound cards, cash is shown whatever payway was passed. With
                            // cards, enterprise e-sign and GooglePay still fall back to cash
                            // unless their preference flag is true.
                            if (PostResponses.list_BinCode.size() == 0)
                            {
                                tv_rtn.setText("現金/企業簽單");
                            }
                            else
                            {
                                if(payway.equals("企業電子簽單"))
                                {
                                    if(!sp.getBoolean("企業帳號綁定",false))
                                        tv_rtn.setText("現金/企業簽單");
                                    else
                                        tv_rtn.setText(payway);
                                }
                                else if(payway.equals("GooglePay"))
                                {
                                    if(!sp.getBoolean("GooglePay",false))
                                        tv_rtn.setText("現金/企業簽單");
                                    else
                                        tv_rtn.setText(payway);
                                }
                                else
                                    tv_rtn.setText(payway);
                            }
                        }
                    });
                }
            };
            new Thread(runnable).start();



            // The destination is restored from "Config2" and the memo from "CONFIG", so a reopened
            // dialog keeps what was typed.
            edit_address_off.setText(sp2.getString("下車目的地", ""));
            edit_memo.setText(sp.getString("上車備註", ""));
            edit_address_off.setHintTextColor(Color.GRAY);
            edit_memo.setHint("點此輸入上車地址備註(選填)");
            edit_memo.setHintTextColor(Color.GRAY);

            tv_getOff = view.findViewById(R.id.tv_getoff);
            tv_fare = view.findViewById(R.id.tv_fare);
            tv_distance = view.findViewById(R.id.tv_distance);
            tv_duration = view.findViewById(R.id.tv_duration);



            advanced_linear.setVisibility(View.VISIBLE);

            tv_distance.setVisibility(View.VISIBLE);
            tv_duration.setVisibility(View.VISIBLE);
            tv_showmsg.setVisibility(View.VISIBLE);



            final TextView tv_abc =view.findViewById(R.id.tv_abc);
            // When a destination is already stored, the estimate comes from the outer fields
            // distance (metres), duration (seconds) and taxiFare rather than from the parameters.
            // For example, distance 12500 and duration 1500 show "約12 公里" and "約25分鐘", because
            // both use integer division.
            if(!sp2.getString("下車目的地","").equals(""))
            {
                // This try only guards posting the Runnable. Anything thrown inside run() happens
                // later on the main thread and is not caught here.
                try {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        tv_abc.setVisibility(View.GONE);
                        tv_fare.setText("預估車資 : 約" + taxiFare + "元");
                        // A distance of 0 hides distance, duration and message, and replaces the
                        // fare text with the outer Reason string.
                        if (distance == 0) {
                            tv_distance.setVisibility(View.GONE);
                            tv_duration.setVisibility(View.GONE);
                            tv_showmsg.setVisibility(View.GONE);
                            tv_fare.setText("預估車資 : " + Reason);
                        }

                        tv_getOff.setText(address_on + "到" + "\n" + sp2.getString("下車目的地", ""));
                        tv_distance.setText("預估里程 : 約" + (Integer.valueOf(distance) / 1000) + " 公里");
                        tv_duration.setText("預估車程 : 約" + (duration / 60) + "分鐘");

                        Log.e("--預估車程", duration  + "--");
                    }
                });
                    }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // With no stored destination, the string parameters are used instead. Distance is
                // in metres and must parse as an int, so "8300" shows 8 公里, while "8.3" or an
                // empty string throws NumberFormatException. Duration is shown as given, with no
                // division by 60.
                if(isGone){
                    // isGone hides the whole estimate panel and skips the parameter parsing below.
                    advanced_linear.setVisibility(View.GONE);
                }
                else {
                    //預估車費
                    tv_abc.setVisibility(View.GONE);
                    tv_fare.setText("預估車資 : 約" + TaxiFare + "元");
                    if (Distance.equals("0")) {
                        tv_distance.setVisibility(View.GONE);
                        tv_duration.setVisibility(View.GONE);
                        tv_showmsg.setVisibility(View.GONE);
                        tv_fare.setText("預估車資 : " + Reason);
                    }

                    tv_getOff.setText(address_on + "到" + "\n" + sp2.getString("下車目的地", ""));
                    tv_distance.setText("預估里程 : 約" + (Integer.valueOf(Distance) / 1000) + " 公里");
                    tv_duration.setText("預估車程 : 約" + Duration + "分鐘");
                }
            }


            // Cancelling clears the stored destination and proposal so the next dialog opens
            // blank. The pickup memo is kept.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor2.putString("下車目的地", "").apply();
                    editor.putString("Prompt","").apply();
                    dialogX.cancel();
                }
            });

            // The view is attached and the dialog shown only after every listener and text is in
            // place.
            dialogX.setView(view);
            dialogX.show();

    }
    }



}
