package com.velvevo.calltaxi;
import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import btn.ImageTextButton4;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback
        , NavigationView.OnNavigationItemSelectedListener, LocationListener, GoogleMap.OnMapClickListener
        , EasyPermissions.PermissionCallbacks{

    Button CarClass_btnYellow;
    Button CarClass_btnGray;
    Button CarClass_btnBlue;
    Button CarClass_btnBlack;
    LinearLayout linearLayout_GPS;
    ImageTextButton4 MapInfo_btn;
    LinearLayout MapInfo_linear;
    public static GoogleMap mMap;
    public GmsLocationUtil mGmsLocationUtil;
    ProgressDialog progressDialog_;
    private boolean mPermissionDenied = false;//權限
    /**
     * 0.0 means no pickup position has been stored yet.
     */
    double Lat = 0.0;
    double Lng = 0.0;
    /**
     * This is static, so the selected class index is shared across instances. It is also stored in
     * the "ClassPosition" preference.
     */
    public static int ClassPosition;
    /**
     * This counts location callbacks since the last reset. Only the value 1 triggers first-fix
     * handling.
     */
    int counter = 0;
    AlertDialog noticeDialog_CallMissionHandler,dialogX_;
    DrawerLayout drawer = null;
    DrawerLayout drawer2 = null;
    boolean isCancel_navigationView = false;
    String[] CarClass_Array = {"","",""};
    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};
    TextView tv_url;
    private Handler handler;
    private Handler handlerClass;
    AlertDialog noticeDialog_ListAlertDialog;
    double androidPay_Lat,androidPay_Lng;
    AlertDialog noticeDialog_androidPay;
    EditText editText;
    boolean address_has_Foucs = false;
    Handler handler_Auto_Updata = new Handler();

    public void isInstallDialog() {
        String[] items = {"前往安裝", "不再提示", "稍後設定"};
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_vedio, null);
        builder1.setTitle("提升乘車安全性");
        builder1.setView(dialogView);
        builder1.setCancelable(false);
        ListView listview_dialog = (ListView) dialogView.findViewById(R.id.listview_vedio);
        TextView tv_msg1 = (TextView) dialogView.findViewById(R.id.tv_msg1_vedio);
        TextView tv_msg2 = (TextView) dialogView.findViewById(R.id.tv_msg2_vedio);
        tv_msg1.setText(CTManager.Shared().Vedio安裝提示1);
        tv_msg2.setText(CTManager.Shared().Vedio安裝提示2);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.listtext, R.id.textView251, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.textView251);
                tv.setTextColor(Color.BLUE);
                // Item 1 ("不再提示") is drawn red. The other items stay blue.
                if (position == 1) {
                    tv.setTextColor(Color.RED);
                }
                return view;
            }
        };
        listview_dialog.setAdapter(adapter);
        listview_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // "Install" and "don't remind" both clear IsInstallVedio119AsK. "Later"
                    // (position 2) only closes the dialog and leaves the flag as it was.
                    editor.putBoolean("IsInstallVedio119AsK", false).apply();
                    noticeDialog_ListAlertDialog.dismiss();
                    try {
                        // The market: scheme opens the store app. If no app handles it,
                        // ActivityNotFoundException is thrown and the same package page opens over
                        // https instead.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"taipei.gov.fdapp")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id="+"taipei.gov.fdapp")));
                    }

                } else if (position == 1) {
                    editor.putBoolean("IsInstallVedio119AsK", false).apply();
                    noticeDialog_ListAlertDialog.dismiss();
                } else if (position == 2) {
                    noticeDialog_ListAlertDialog.dismiss();
                }
            }
        });
        noticeDialog_ListAlertDialog = builder1.create();
        noticeDialog_ListAlertDialog.show();

        // The framework title view only exists once the dialog is shown, so this lookup must stay
        // after show(). getIdentifier returns 0 and findViewById returns null if the id is absent,
        // which the null check covers.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView dialogTitle = (TextView) noticeDialog_ListAlertDialog.findViewById(titleId);
        if(dialogTitle != null) {
            dialogTitle.setGravity(Gravity.CENTER);
        }
    }//isInstallDialog()
    void initCarClass_btn() {

        CarClass_btnYellow.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Class selection only applies while var.isCallBtn is set. Otherwise the
                        // user is shown the "車資計算中" toast.
                        if (var.isCallBtn){
                            //進入CallBtn發送={黃車}
                            ClassPosition =0;
                            // Index 0 through 3 map the four buttons into the CarClass arrays,
                            // which therefore need at least four entries. CarClass_Array holds
                            // type, color and text in that order.
                            CarClass_Array[0] = CarClass.CarType[0];
                            CarClass_Array[1] = CarClass.CarColor[0] ;
                            CarClass_Array[2] = CarClass.CarText[0] ;
                            // Both the class text and its index are persisted, keyed "Class" and
                            // "ClassPosition".
                            editor.putString("Class", CarClass.CarText[ClassPosition]).apply();
                            editor.putInt("ClassPosition", ClassPosition).apply();
                            //網址
                            tv_url.setVisibility(View.GONE);
                            test();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Message 1 is sent from a background thread. The handler
                                    // delivers it on its own looper.
                                    handlerClass.sendEmptyMessage(1);
                                }
                            }).start();
                        }
                        else{

                            if(MainUtils.toast !=null){
                                MainUtils.toast.cancel();}
                            MainUtils.toast.setText("車資計算中");
                            MainUtils.toast.show();
                        }
                    }
                });
        CarClass_btnGray.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                     if (var.isCallBtn){    //進入CallBtn發送={灰車}
                        ClassPosition = 1;
                        CarClass_Array[0] = CarClass.CarType[1];
                        CarClass_Array[1] = CarClass.CarColor[1];
                        CarClass_Array[2] = CarClass.CarText[1] ;
                        editor.putString("Class", CarClass.CarText[ClassPosition]).apply();
                        editor.putInt("ClassPosition", ClassPosition).apply();
                        //網址
                        tv_url.setVisibility(View.VISIBLE);
                        test();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handlerClass.sendEmptyMessage(1);
                            }
                        }).start();
                    }
                    else{
                        if(MainUtils.toast !=null){
                            MainUtils.toast.cancel();}
                        MainUtils.toast.setText("車資計算中");
                        MainUtils.toast.show();
                    }
                    }
                });
        CarClass_btnBlue.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (var.isCallBtn) {
                            ClassPosition = 2;
                            CarClass_Array[0] = CarClass.CarType[2];
                            CarClass_Array[1] = CarClass.CarColor[2];
                            CarClass_Array[2] = CarClass.CarText[2] ;
                            editor.putString("Class", CarClass.CarText[ClassPosition]).apply();
                            editor.putInt("ClassPosition", ClassPosition).apply();
                            tv_url.setVisibility(View.VISIBLE);
                            test();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handlerClass.sendEmptyMessage(1);
                                }
                            }).start();
                        } else {
                            if(MainUtils.toast !=null){
                                MainUtils.toast.cancel();}
                            MainUtils.toast.setText("車資計算中");
                            MainUtils.toast.show();
                        }
                    }
                });
        CarClass_btnBlack.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (var.isCallBtn) {
                            ClassPosition = 3;
                            CarClass_Array[0] = CarClass.CarType[3];
                            CarClass_Array[1] = CarClass.CarColor[3];
                            CarClass_Array[2] = CarClass.CarText[3] ;
                            editor.putString("Class", CarClass.CarText[ClassPosition]).apply();
                            editor.putInt("ClassPosition", ClassPosition).apply();
                            tv_url.setVisibility(View.VISIBLE);
                            test();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handlerClass.sendEmptyMessage(1);
                                }
                            }).start();
                        } else {
                            if(MainUtils.toast !=null){
                                MainUtils.toast.cancel();}
                            MainUtils.toast.setText("車資計算中");
                            MainUtils.toast.show();
                        }
                    }
                });
    }//initCarClass_btn()
    public void callCustomer() {
        Intent it = new Intent(Intent.ACTION_CALL);
        it.setData(Uri.parse("tel:" + "0000"));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // This is true when the user has denied the permission before. A short explanation is
            // shown first, and "取消" closes it without requesting.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                new androidx.appcompat.app.AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Panel).setTitle("說明").setMessage("需要同意通話權限").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 1 is the same code used for the location requests, so the
                        // CALL_PHONE result also arrives in onRequestPermissionsResult under code
                        // 1. Nothing there places the call, so callCustomer must be invoked again
                        // after the grant.
                        ActivityCompat.requestPermissions(MapActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            Log.d("", "call phone permission granted.");
            // The call is only started when CALL_PHONE is already granted.
            startActivity(it);
        }
    }

    void initView() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Set the drawer to be in a locked state, user can not swipe
        // the drawer to open:
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

        // Both drawer fields come from the same id, so they refer to one layout. That layout has
        // its start and end edges locked closed.
        drawer2 = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        drawer2.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    EditText editMemo = null;
    void initEdittext() {
        editAddress_here = (EditText) findViewById(R.id.editaddresshere);
        editMemo = (EditText) findViewById(R.id.editmemo);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        editAddress_here.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Editing the address by hand ends the booking state.
                    Var.isBookBundle =false;
                    //進入輸入模式
                    address_has_Foucs = true;

                    // Posting defers the address dialog until the focus change has completed.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            editAddressDialog(context);

                            // Lat stays 0.0 until a first fix is stored, so 0 is read as "no
                            // position yet". counter is cleared so the next callback runs the
                            // first-fix path again.
                            if (Lat == 0) {
                                counter = 0;
                                startUpdateLocation();
                            }
                        }
                    });//Handler

                }

            }
        });

        editAddress_here.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The focus flag is cleared on any editor action, not only DONE.
                address_has_Foucs = false;
                //      輸入完成事件
                if (actionId==EditorInfo.IME_ACTION_DONE) {
                    new Thread(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The address lookup runs on a worker thread. Its
                                            // result is handed back to the main looper for
                                            // parseAddress.
                                            final String json = MapUtils.AddressToLocationHTTP(
                                                    editText.getText().toString());
                                            new Handler(context.getMainLooper()).post(
                                                    new Runnable() {
                                                        public void run() {
                                                            parseAddress(
                                                                    json, editText.getText().toString());
                                                        }
                                                    });
                                        }
                                    }).start();
                                    // Surrounding whitespace and newlines are stripped. Focus then
                                    // moves to linearLayout_GPS, which takes it off the address
                                    // field.
                                    editAddress_here.setText(
                                                    editAddress_here
                                                            .getText()
                                                            .toString()
                                                            .trim()
                                                            .replace("\n", ""));
                                    //關閉鍵盤
                                    linearLayout_GPS.setFocusable(true);
                                    linearLayout_GPS.setFocusableInTouchMode(true);
                                    linearLayout_GPS.requestFocus();
                                }
                            });
                        }
                    }).start();
                    // The saved address is normalized the same way as the text shown in the field.
                    editor.putString("叫車地址", editAddress_here.getText().toString().trim().replace("\n", ""));
                    editor.apply();
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the default IME handling in place.
                return false;
            }
        });


        editAddress_here.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }//initEdittext()


    void setSharePreferences() {
        // sp and editor are used throughout the activity, so this must run before any of them.
        sp = getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(this, 1,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);

            // Fine and coarse location are requested one after the other with the same code 1.
            PermissionUtils.requestPermission(this, 1,
                    Manifest.permission.ACCESS_COARSE_LOCATION, true);

        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
        }
    }//enableMyLocation

    void MapInfoView() {
        MapInfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's visibility is read from and written back to the "MapInfo"
                // preference, so it toggles on each tap. Tapping the panel itself always hides it.
                if (sp.getBoolean("MapInfo", false)) {
                    MapInfo_linear.setVisibility(View.GONE);
                    editor.putBoolean("MapInfo", false).apply();

                } else {
                    MapInfo_linear.setVisibility(View.VISIBLE);
                    editor.putBoolean("MapInfo", true).apply();
                }
            }
        });
        MapInfo_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapInfo_linear.setVisibility(View.GONE);
                editor.putBoolean("MapInfo", false).apply();
            }
        });
    }//MapInfoView()

    //返回鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (isCancel_navigationView) {
                    // Each closeDrawer call has its own catch, so a failure on one edge still lets
                    // the other edge close.
                    try {
                        drawer.closeDrawer(Gravity.START);
                    } catch (Exception e) {
                    }
                    try {
                        drawer2.closeDrawer(Gravity.END);
                    } catch (Exception e) {
                    }

                    isCancel_navigationView = false;

                } else {
                    //叫車狀態
                    Var.isBookBundle = false;
                    MapActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            newAlertDialog("登出", "按確定後登出", "是", "否");
                        }
                    });

                }
            } catch (Exception e) {
                // If anything above throws, the state is reset and the logout prompt is shown
                // directly.
                isCancel_navigationView = false;
                Var.isBookBundle = false;
                newAlertDialog("登出", "按確定後登出", "是", "否");
            }
            // Back is always consumed, so the activity is never finished by the default handling.
            // Outside the drawer state it asks to log out instead.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location does not replace the last known location.
        if (location != null) {
            CTManager.Shared().lastLocation = location;
        }

        counter = counter + 1;
        // Only the first fix after counter is reset runs this block. It starts the map handler,
        // stores the pickup position and redraws through onMapReady. Later fixes only refresh the
        // androidPay coordinates through getGps. Resetting counter to 0 re-arms this block.
        if (counter == 1) {
            handler = new mapHandler(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }).start();

            // While a booking is in progress the pickup position is kept and not overwritten by
            // GPS. Values are saved as text, for example 25.0478 becomes "25.0478".
            if (!Var.isBookBundle) {
                Lat = updateLat(location);
                Lng = updateLng(location);
                editor.putString("叫車緯度", Lat + "");
                editor.putString("叫車經度", Lng + "");
            }
            editor.apply();
            onMapReady(mMap);
        }

        getGps(location);
    }//onLocationChanged(Location location)

    public void getGps(Location location) {
        androidPay_Lat = updateLat(location);
        androidPay_Lng = updateLng(location);
        editor.putString("androidPay_Lat", String.valueOf(androidPay_Lat)).apply();
        editor.putString("androidPay_Lng", String.valueOf(androidPay_Lng)).apply();
    }//getGps(Location location)

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here. Results for code 102, sent by
        // requestLocationPermission, are ignored.
        if (requestCode != 1/*LOCATION_PERMISSION_REQUEST_CODE*/) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Permission was denied. Display an error message
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }

    }//onRequestPermissionsResult()
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Showing the error dialog waits until the fragments have resumed. The flag is then reset,
        // so each denial shows it once.
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }//onResumeFragments() {

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }//showMissingPermissionError()

    @Override
    protected void onStart() {
        mGmsLocationUtil.connect();

        super.onStart();
    }//onStart()

    private void stopUpdateLocation() {
        // 停止定位
        mGmsLocationUtil.stopUpdateLocation(this);
    }
    public void startUpdateLocation() {

        address_has_Foucs = false;
        // Marker options and var are recreated, and var is marked as calling a car.
        markerOpt = new MarkerOptions();
        var = new Var();
        var.setCallCar(true);
        // 開始定位
        mGmsLocationUtil.startUpdateLocation(this);

        // Each new location run clears the pickup memo.
        editor.putString("上車備註", "").apply();

        new Thread(new Runnable() {
            public void run() {
                MapActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Any earlier progress dialog is closed first, so at most one is on
                        // screen. No new one is shown during a booking.
                        if(dialog_s !=null && dialog_s.isShowing()){
                            dialog_s.dismiss();
                        }

                        if(!Var.isBookBundle){
                            dialog_s = ProgressDialog.show(context,"提示",Var.dialog_Msg, true);
                        }
                    }
                });
            }
        }).start();
        Var.dialog_Msg = "定位中";
    }//startUpdateLocation()

    /*****************
     * 檢查權限
     ***********************/
    public boolean gpsOpen() {
        // This returns false only when neither fine nor coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
            return false;
        }
        return true;
    }
    public void requestLocationPermission() {

        // Runtime requests exist from API 23. Below that, nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                102);
            }
        }


    }//requestLocationPermission()

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        mGmsLocationUtil.disConnect();
        mGmsLocationUtil.mGoogleApiClient.disconnect();
        // Pending auto-update callbacks are removed so none run after destroy.
        handler_Auto_Updata.removeCallbacksAndMessages(null);
        // Open dialogs are closed before the window goes away to avoid leaking their windows. A
        // failure here is logged, and the remaining cleanup still runs.
        try {
            if(OneAlertdialog.noticeDialog != null && OneAlertdialog.noticeDialog.isShowing()){
                OneAlertdialog.noticeDialog.cancel();
            }
            if(progressDialog_  != null&&progressDialog_.isShowing()){
                progressDialog_.cancel();
            }
            if(noticeDialog_CallMissionHandler  != null&&noticeDialog_CallMissionHandler.isShowing()){
                noticeDialog_CallMissionHandler.cancel();
            }


            if(noticeDialog_androidPay != null && noticeDialog_androidPay.isShowing()){
                noticeDialog_androidPay.dismiss();
            }

            if(noticeDialog_ListAlertDialog != null && noticeDialog_ListAlertDialog.isShowing()){
                noticeDialog_ListAlertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("MapActivity", "onDestory=noticeDialog");
        }
        if(dialog_s  != null&&dialog_s.isShowing()){
            dialog_s.cancel();
        }

        if(dialogX_  != null&&dialogX_.isShowing()){
            dialogX_.cancel();
        }
        // The pickup memo is cleared when the activity ends.
        editor.putString("上車備註", "").apply();



        super.onDestroy();
    }//onDestroy()
}//MapActivity
