package com.velvevo.calltaxi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;

import btn.ImageTextButton1;
import btn.ImageTextButton2;
import btn.ImageTextButton3;
import btn.ImageTextButton4;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationView.OnNavigationItemSelectedListener,
        LocationListener,
        GoogleMap.OnMapClickListener,
        EasyPermissions.PermissionCallbacks {
    public static int ClassPosition;
    public static RelativeLayout button;
    public static ImageTextButton2 imageTextButton2;
    public static ImageTextButton3 imageTextButton3;
    static LinearLayout liner_Car;
    TextView CancelCar;
    Button CarClass_btnBlack;
    Button CarClass_btnBlue;
    Button CarClass_btnGray;
    Button CarClass_btnYellow;
    LinearLayout DriverInfo;
    LinearLayout DriverPlace;
    ArrayList HotKeyArray;
    ImageTextButton4 MapInfo_btn;
    LinearLayout MapInfo_linear;
    TextView StartAddress;
    LinearLayout btnCallPhone;
    Display display;
    private Handler handlerClass;
    ImageView imageView;
    ImageView img_Gps;
    ImageView img_Pay;
    ImageView img_fdapp;
    ImageView img_myFavorite;
    double lat_;
    LinearLayout linearLayout;
    LinearLayout linearLayoutSell;
    LinearLayout linearLayout_GPS;
    LinearLayout linearLayout_menu_getOn;
    LinearLayout liner_place;
    ListView listView_place;
    double long_;
    public GmsLocationUtil mGmsLocationUtil;
    LinearLayout menu_Linercancel;
    RatingBar menu_Rating;
    NavigationView navigationView2;
    Spanned result;
    TextView textView;
    Timer timer;
    TextView tv_url;
    Uri uri;
    EditText editMemo = null;
    double Lat = 0.0;
    double Lng = 0.0;
    int counter = 0;
    public boolean isShow = false;
    private VerticalZoom zoom = null;
    int distance = 0;
    int duration = 0;
    int taxiFare = 0;
    String Reason = "";
    String customPayWay = "";
    TextView MemoCarNo = null;
    TextView MemoStatus = null;
    TextView MemoDistance = null;
    TextView MemoETA = null;
    SharedPreferences.Editor editor2 = null;
    boolean IsInstallVedio119AsK = false;

    /**
     * Validates the pickup address and stores the memo, address and pay way. It then places a taxi
     * call, calculating the fare first when a destination is set and the car class is 0.
     */
    public void CallOn_function() {
        // A pay way containing "Men" is reset to the cash default when there is no binding, so an
        // unbound card is never passed to the call.
        if (sp.getString("customPayWay", "現金/企業簽單").contains("Men")
                && !CTManager.Shared().isBinding()) {
            editor.putString("customPayWay", "現金/企業簽單").apply();
        }
        // Call setup runs unless both HasCurrentCall and isCalling are true, so a stale flag on
        // its own does not block a new call.
        if (!sp.getBoolean("HasCurrentCall", false) || !sp.getBoolean("isCalling", false)) {
            // Reverse-geocode the current position in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = MapUtils.geocodeHttp_toLocation(lat_, long_);
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            addressMarker = parseLocation(json);
                        }
                    });
                }
            }).start();
            // An empty or whitespace-only pickup address stops the call and shows the GPS hint.
            // The reverse geocode above has already been started either way.
            if (editAddress_here.getText().toString().trim().length() == 0) {
                dialog_No_GPS(context, "提示",
                        "請點選【取得定位】\n取得您的定位後 再嘗試叫車\n若還是無法定位自動取得地址\n請自行輸入地址");
            } else {
                // The progress dialog is posted, so it appears after the current handler returns.
                // It is kept in MapUtils.dialog_s so other code can dismiss it.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Var.dialog_Msg = "請稍後";
                        MapUtils.dialog_s = ProgressDialog.show(context, "提示", Var.dialog_Msg, false);
                    }
                });
                // Car classes other than 0 skip fare calculation and pass "0" for fare, distance
                // and duration.
                if (ClassPosition != 0) {
                    String s = editMemo.getText().toString();
                    editor.putString("上車備註", s).apply();
                    editor.putString("進階設定服務", "").apply();
                    customPayWay = sp.getString("customPayWay", "現金/企業簽單");
                    editor.putString("叫車地址",
                            editAddress_here.getText().toString().trim().replace("\n", "")).apply();
                    new CallTaxiSelect(context, sp.getString("叫車地址", ""))
                            .CallTaxi_Advanced(context, sp.getString("叫車地址", ""), customPayWay,
                                    ConfigActivity.sp2.getString("下車目的地", ""), "0", "0", "0", true, "");
                } else {
                    String s = editMemo.getText().toString();
                    editor.putString("上車備註", s).apply();
                    editor.putString("進階設定服務", "").apply();
                    editor.putString("叫車地址",
                            editAddress_here.getText().toString().trim().replace("\n", "")).apply();
                    customPayWay = sp.getString("customPayWay", "現金/企業簽單");
                    if (!ConfigActivity.sp2.getString("下車目的地", "").equals("")) {
                        // A destination is set: calculate the fare first, then call the taxi
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Lat = Double.valueOf(sp.getString("叫車緯度", "0.0"));
                                Lng = Double.valueOf(sp.getString("叫車經度", "0.0"));
                                String json_String = new PostRequest()
                                        .TaxiFareCalculatorAdv(DateString(),
                                                ConfigActivity.sp2.getString("下車目的地", ""),
                                                sp.getString("叫車地址", ""),
                                                TimeString(), false,
                                                CarClass.CarType[ClassPosition]);
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(json_String);
                                            distance = object.getInt("Distance");
                                            duration = object.getInt("Duration");
                                            taxiFare = object.getInt("TaxiFare");
                                            Reason = object.getString("Reason");
                                            editor.putInt("distance", distance).apply();
                                            editor.putInt("duration", duration).apply();
                                            editor.putInt("taxiFare", taxiFare).apply();
                                            editor.putString("Reason", Reason).apply();
                                            new CallTaxiSelect(context, sp.getString("叫車地址", ""))
                                                    .CallTaxi_Advanced(context,
                                                            sp.getString("叫車地址", ""),
                                                            customPayWay,
                                                            ConfigActivity.sp2.getString("下車目的地", ""),
                                                            "" + taxiFare, "" + distance,
                                                            "" + duration, false, "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // With no destination, the fare, distance and duration fields still hold
                        // the last calculated values, or 0 if no calculation has run on this
                        // activity.
                        new CallTaxiSelect(context, sp.getString("叫車地址", ""))
                                .CallTaxi_Advanced(context, sp.getString("叫車地址", ""), customPayWay,
                                        ConfigActivity.sp2.getString("下車目的地", ""), "" + taxiFare,
                                        "" + distance, "" + duration, true, "");
                    }
                }
            }
        }
    }

    /**
     * Toggles the panel. isShow must mirror the zoom state, which starts shrunk in init with
     * isShow false.
     */
    public void onButton(View view) {
        if (isShow) {
            isShow = false;
            zoom.shrinkUpView();
        } else {
            isShow = true;
            zoom.extendUpView();
        }
    }

    void initRelativeLayout() {
        button = (RelativeLayout) findViewById(R.id.relativelayout2);
    }

    /**
     * Wires up the map screen. initRelativeLayout must run before VerticalZoom is built, because
     * the zoom wraps the view it finds. sp2 must be set before editor2 and before any call path
     * reads it.
     */
    void init() {

        initEdittext();
        initRelativeLayout();
        textView = (TextView) findViewById(R.id.none);

        zoom = new VerticalZoom(button, textView);
        zoom.shrinkUpView();

        ConfigActivity.sp2 = MapActivity.this.getApplication().getSharedPreferences("Config2", 0);
        editor2 = ConfigActivity.sp2.edit();
        timer = new Timer();

        setSharePreferences();

        editor.putString("Callon_Like", "").apply();
        editor.putString("下車目的地", "").apply();
        editor.putString("Prompt", "").apply();

        // With no stored answer this defaults to true, so the install prompt shows until the flag
        // is stored as false.
        IsInstallVedio119AsK = sp.getBoolean("IsInstallVedio119AsK", true);
        if (IsInstallVedio119AsK && !CTManager.Shared().isAppInstalled(context, "taipei.gov.fdapp")) {
            isInstallDialog();
        }

        display = getWindowManager().getDefaultDisplay();
        counter = 0;

        img_Gps = findViewById(R.id.img_gps);
        img_Gps.setOnClickListener(imageListner);
        img_myFavorite = findViewById(R.id.img_favorite);
        img_Pay = findViewById(R.id.img_change);
        img_Pay.setVisibility(View.GONE);
        img_myFavorite.setOnClickListener(imageListner);
        img_Pay.setOnClickListener(imageListner);

        img_fdapp = findViewById(R.id.img_fdapp);
        Bitmap vedio119Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vedio119);
        img_fdapp.setImageBitmap(CTManager.getRoundedCornerBitmap(vedio119Bitmap, 30f));

        if (sp.getBoolean("IsShowVideo119", false)) {
            img_fdapp.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            img_fdapp.setVisibility(View.INVISIBLE);
        }

        img_fdapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentToVideo119();
            }
        });

        listView_place = (ListView) findViewById(R.id.listView_place);
        listView_place.setVisibility(View.GONE);
        liner_place = (LinearLayout) findViewById(R.id.liner_place);
        liner_place.setVisibility(View.GONE);

        liner_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing the place list restores the info panel to the saved MapInfo setting and
                // empties the three place lists together so they stay the same length.
                if (sp.getBoolean("MapInfo", false)) {
                    MapInfo_linear.setVisibility(View.VISIBLE);
                } else {
                    MapInfo_linear.setVisibility(View.GONE);
                }

                listView_place.setVisibility(View.GONE);
                liner_place.setVisibility(View.GONE);
                list_Vicinity.clear();
                list.clear();
                list_Name.clear();
            }
        });

        ClassPosition = sp.getInt("ClassPosition", 0);
        tv_url = (TextView) findViewById(R.id.tv_url);
        // The one-argument fromHtml is deprecated from API 24, so the mode flag is only passed
        // there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml("<u>查看費率及收費方式</u>", Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml("<u>查看費率及收費方式</u>");
        }
        tv_url.setText(result);
        tv_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(sp.getString("ClassFeeUrl", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Only starts the browser when some activity can handle the URL, so an empty or
                // unhandled ClassFeeUrl does nothing instead of throwing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    MapActivity.this.startActivity(intent);
                }

            }
        });

        Log.e("--ClassPosition", "=" + ClassPosition);
        // The fee link is hidden for car class 0. The change is posted to run after init finishes.
        if (sp.getInt("ClassPosition", 0) == 0) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tv_url.setVisibility(View.GONE);
                }
            });
        }

        //資訊folat
        MapInfo_linear = (LinearLayout) findViewById(R.id.info_view);
        MapInfo_linear.setVisibility(View.GONE);

        linearLayout = (LinearLayout) findViewById(R.id.LinearLayout1_menu);
        linearLayout.setVisibility(View.INVISIBLE);

        imageView = (ImageView) findViewById(R.id.img_item_btn);
        imageView.setVisibility(View.INVISIBLE);

        MemoCarNo = (TextView) findViewById(R.id.menu_carno);
        MemoStatus = (TextView) findViewById(R.id.menu_status);
        MemoDistance = (TextView) findViewById(R.id.menu_distance);
        MemoETA = (TextView) findViewById(R.id.menu_eta);
        menu_Rating = (RatingBar) findViewById(R.id.menu_rating);
        menu_Rating.setVisibility(View.INVISIBLE);
        CancelCar = (TextView) findViewById(R.id.menu_cancelcar);
        menu_Linercancel = (LinearLayout) findViewById(R.id.menu_linercancel);
        DriverPlace = (LinearLayout) findViewById(R.id.menu_driver_place);
        StartAddress = (TextView) findViewById(R.id.menu_startaddress);
        DriverInfo = (LinearLayout) findViewById(R.id.car_info);

        handlerClass = new CarHandler(this);

        Log.e("--ClassPosition=", "" + ClassPosition);

        //新增車種
        linearLayout_menu_getOn = (LinearLayout) findViewById(R.id.liner_item);
        liner_Car = (LinearLayout) findViewById(R.id.liner_change_type);
        CarClass_btnYellow = (Button) findViewById(R.id.carclass0);
        CarClass_btnGray = (Button) findViewById(R.id.carclass1);
        CarClass_btnBlue = (Button) findViewById(R.id.carclass2);
        CarClass_btnBlack = (Button) findViewById(R.id.carclass3);

        // Only the yellow and blue class buttons stay visible here.
        CarClass_btnGray.setVisibility(View.GONE);
        CarClass_btnBlack.setVisibility(View.GONE);

        //車種顯示
        initCarClass_btn();

        // The screen stays on unless isAcquire has been stored as false.
        if (ConfigActivity.sp2.getBoolean("isAcquire", true)) {
            MapActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            MapActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //我要叫車
        btnCallPhone = (LinearLayout) findViewById(R.id.btn_call);
        // The click listener set below only fires if changeListener's onTouch returns false for
        // the gesture.
        btnCallPhone.setOnTouchListener(changeListener);

        linearLayoutSell = (LinearLayout) findViewById(R.id.btn_sell);
        linearLayoutSell.setOnClickListener(imageListner);

        TextView txPay = (TextView) findViewById(R.id.btn_付款);
        TextView txCall = (TextView) findViewById(R.id.text_call);

        txCall.setText("我要\n\n叫車");
        txPay.setText("按我\n\n支付");
        // Starts with all four pay shortcuts and removes those whose setting is off. The MiraTix
        // entry is never removed here.
        HotKeyArray = new ArrayList();
        HotKeyArray.add("企業電子簽單");
        HotKeyArray.add("GooglePay");
        HotKeyArray.add("LINE Pay");
        HotKeyArray.add("MenGo卡扣抵");
        if (!sp.getBoolean("GooglePay", false)) {
            HotKeyArray.remove("GooglePay");
        }
        if (!sp.getBoolean("企業帳號綁定", false)) {
            HotKeyArray.remove("企業電子簽單");
        }
        if (!sp.getBoolean("IsLinePay", false)) {
            HotKeyArray.remove("LINE Pay");
        }

        btnCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCallBtn false means a fare calculation is still running, so the tap only shows
                // a progress toast.
                if (var.isCallBtn) {
                    if (var.isCallCar()) {
                        // The destination in sp2 is cleared before CallOn_function, so a call from
                        // this button never takes the fare-calculation branch and goes straight to
                        // CallTaxi_Advanced.
                        editor2.putString("下車目的地", "").apply();
                        CallOn_function();
                    } else {
                        Toast toast = Toast.makeText(context, "很抱歉!此地址不夠精確 或 無法辨識，請確認地址(巷、弄、號)!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        toast.show();
                        return;
                    }
                } else {
                    //計算計價
                    MainUtils.toast.setText("計算車資中...");
                    MainUtils.toast.show();
                    return;
                }
            }
        });

        ImageTextButton1 menubar = (ImageTextButton1) findViewById(R.id.menubar);
        imageTextButton2 = (ImageTextButton2) findViewById(R.id.menubar2);
        imageTextButton3 = (ImageTextButton3) findViewById(R.id.menubar3);
        MapInfo_btn = (ImageTextButton4) findViewById(R.id.info_btn);

        // Alpha runs from 0 to 255, so 200 and 180 leave the buttons slightly see-through.
        MapInfo_btn.getBackground().setAlpha(200);
        menubar.getBackground().setAlpha(180);
        imageTextButton2.getBackground().setAlpha(180);
        imageTextButton3.getBackground().setAlpha(180);

        menubar.setOnClickListener(imageListner);
        imageTextButton2.setOnClickListener(imageListner);
        imageTextButton3.setOnClickListener(imageListner);

        ImageButton img_Map = (ImageButton) findViewById(R.id.image_gps);
        ImageButton img_remarks = (ImageButton) findViewById(R.id.image_Remarks);
        img_Map.setOnClickListener(imageListner);
        img_remarks.setOnClickListener(imageListner);

        mGmsLocationUtil = new GmsLocationUtil(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later, so map-dependent setup cannot rely on it having run by
        // the end of init.
        mapFragment.getMapAsync(this);

        initView();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView2 = (NavigationView) findViewById(R.id.nav_view2);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView2.setNavigationItemSelectedListener(this);

        linearLayout_GPS = (LinearLayout) findViewById(R.id.frameLayout_gps);
        linearLayout_GPS.requestFocus();

        if (sp.getBoolean("MapInfo", false)) {
            MapInfo_linear.setVisibility(View.VISIBLE);
        } else {
            MapInfo_linear.setVisibility(View.GONE);
        }

        MapInfoView();
        markerOpt = new MarkerOptions();

        getAddressBookBundle(context);

        // Message 1 is handled by CarHandler, not on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handlerClass.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Opens the app if installed. Otherwise it tries the market: URI and falls back to the web
     * store page when no store app can handle it.
     */
    void intentToVideo119() {
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("taipei.gov.fdapp");
        if (launchIntentForPackage != null) {
            startActivity(launchIntentForPackage);
        } else {
            // Not installed: open its store page, falling back to the web store
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=taipei.gov.fdapp")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=taipei.gov.fdapp")));
            }
        }
    }

    /**
     * Unlike init, this ignores IsInstallVedio119AsK and prompts whenever the app is missing.
     */
    void checkInstallVedio() {
        if (!CTManager.Shared().isAppInstalled(context, "taipei.gov.fdapp")) {
            isInstallDialog();
        }
    }

}
