package com.velvevo.calltaxi;
import activity_intent.CRUDAddressBook;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import btn.ImageTextButton2;
import btn.ImageTextButton3;
import btn.ImageTextButton4;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import tech.velreto.tpdirect.api.TPDLinePay;
import tech.velreto.tpdirect.api.TPDLinePayResult;
import tech.velreto.tpdirect.exception.TPDLinePayException;

import LinePay.LineMainActivity;
import ModelRequest.MGHasBindingRequest;
import ModelResponse.MGHasBindingResponse;
import activity_intent.AboutCrown;
import activity_intent.CouponActivity;
import activity_intent.History_callTaxi;
import activity_intent.LikeDislikeDriverList;
import activity_intent.ListViewRelayout;
import activity_intent.QrSigning;
import activity_intent.QrSigning_achieve;
import androidpay.Constants;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import btn.ImageTextButton1;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;
import directpay.Change_Card;
import directpay.DirectPayTradeList;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import miratix.MiraTixManager;
import org.json.JSONException;
import tech.velreto.tpdirect.api.TPDCardInfo;

/**
 * This is the main map screen. It places the current call or nearby cars on the map, handles the
 * side menu and the right-hand service filter drawer, and receives LINE Pay return intents.
 * Map screen that handles the navigation drawer, the payment method picker and map taps. It
 * implements the map, location, permission and drawer callbacks itself.
 * 叫車地圖頁面
 * Map screen for a current taxi call. It polls the call's state, draws the driver, pickup point
 * and connecting line, and shows nearby cars.
 */
public class MapActivity extends MapUtils
        implements
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationView.OnNavigationItemSelectedListener,
        LocationListener,
        GoogleMap.OnMapClickListener,
        EasyPermissions.PermissionCallbacks {
    private static final String TAG = "UpdateLocationTest";
    public static List<String> filteredServiceList;
    public static JSONArray jsonArray_filter;
    /**
     * This is static, so the selected class index is shared across instances. It is also stored in
     * the "ClassPosition" preference.
     * Index into CarClass.CarType for the selected class when a call is placed.
     * Static index into CarClass.CarType, used when the call is placed.
     * Index into CarClass.CarDrable and CarClass.CarColor, set from the call's car class. It also
     * selects which cars markerHandlerUpdata draws.
     */
    public static int ClassPosition;
    public static ImageTextButton2 imageTextButton2;
    public static ImageTextButton3 imageTextButton3;
    public static RelativeLayout button;
    public static GoogleMap mMap;

    static List<String> listCallTypeName;
    static List<Boolean> listCallIsSelect;

    /**
     * Static, so it is shared by every MapActivity instance and keeps its value across a finish
     * and restart. menu() resets it to 0 only when it runs on an instance whose panel is not shown
     * yet. A fresh instance therefore spends one call resetting, and the panel is built on the
     * call after that.
     * Counts menu displays across instances because it is static. It decides whether the driver
     * picture is fetched.
     */
    static int callingMenu;
    static LinearLayout liner_Car;
    /**
     * Holds the nearby-car markers from the last update so the next update can remove them.
     * Shared by all instances; markerHandler rebuilds it on every message.
     */
    static ArrayList<Marker> mMarkers;
    Integer[] Amount;
    int AndroidPay_CouponAmount;
    LinearLayout btnCallPhone;
    Button CarClass_btnBlack, CarClass_btnBlue, CarClass_btnGray, CarClass_btnYellow;
    /**
     * Backs the payment picker list. Entries are matched by their exact text in the item click
     * handler, so labels added here need a matching case there.
     */
    ArrayList HotKeyArray;
    ImageTextButton4 MapInfo_btn;
    LinearLayout MapInfo_linear;
    CheckBox checkBox_accessible, checkBox_general, checkBox_credit_entity, checkBox_pets_allowed, checkBox_enterprise_sign, checkBox_alipay, checkBox_androidpay, checkBox_linepay, checkBox_Card;
    LinearLayout linearLayout_menu_getOn, menu_Linercancel, linearLayout_GPS;
    LinearLayout linearLayout, DriverPlace, liner_place, DriverInfo;
    RelativeLayout liner_hotkey;
    // 第一次使用
    AlertDialog alertDialog_X, dialogX, dialogX_, noticeDialog, noticeDialog_, noticeDialog2, noticeDialog_ListAlertDialog, noticeDialog_CallMissionHandler, noticeDialog_androidPay;
    AlertDialog editAddress_dialog, Code_dialog;
    AlertDialog.Builder alertDialog_sell;
    LayoutInflater inflater_sell;
    RelativeLayout.LayoutParams mLayoutParams, mLayoutParams2;
    ImageView img_Gps, img_Pay, img_fdapp, img_myFavorite, Common, Business, Flagship, Taxi;
    ListView listView_place, lv, lv_Code;
    List<String> listName;
    DisplayMetrics mPhone;
    Display display;
    TextView StartAddress, adv_favorite_car, CancelCar;
    Spanned result;
    private Handler handlerClass;
    Marker[] markerName;
    public GoogleMap mMap2;
    int HEIGHT2, HEIGHT, Sdk;
    InputMethodManager immm;
    double androidPay_Lat;
    double androidPay_Lng;
    double finalAddress_off_Lat;
    double finalAddress_off_Lng;
    double lat_;
    double long_;
    int final_taxiFare;
    NavigationView navigationView2;
    RatingBar menu_Rating;
    float rating;
    LinearLayout mMenu;
    ScrollView mScrollview;
    Handler markerHandler;
    public GmsLocationUtil mGmsLocationUtil;
    CallMissionHandler callMissionHandler;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    LinearLayout linearLayoutSell;
    View convertView;
    //搜尋地址/景點
    EditText editText, edit_address_off, edit_memo;
    Timer timer;
    TextView textView, tv_cancel_like, titleView_sell,
            tv_如何使用, tv_修正, tv_address_on, textView_settitle_sell, tv_使用優惠券折扣, title_使用優惠券折扣;
    TextView tv_pay_抬頭, tv_url, tv_信用卡卡號, tv_信用卡銀行, tv_切換, tv_司機資訊, tv_確認最後實付金額,
            tv_輸入四位數代碼, tv_輸入車資金額, tv_進行付款;
    TextView title_司機資訊, title_確認最後實付金額, title_輸入四位數代碼_數字, title_輸入車資金額, title_進行付款, title_選擇信用卡_數字;
    RelativeLayout title_輸入四位數代碼;
    ImageView img_linepay;
    TPDLinePayResult linePayResult;
    ProgressDialog progressDialog_;
    ListView lv_sell;
    String Code_Num, CouponName;
    String memo, memo2;
    String taxi_Fare;
    //Calltaxi===========
    String 司機_DriverID, 司機_Name;
    Uri uri;
    LinearLayout linear_使用優惠券折扣;
    RelativeLayout relativeLayout_輸入車資金額, relativeLayout_進行付款, relative_輸入車資金額, title_選擇信用卡;
    private Handler handler;
    /**
     * This counts location callbacks since the last reset. Only the value 1 triggers first-fix
     * handling.
     */
    int counter = 0;
    ImageView imageView;
    EditText editMemo = null;
    private boolean mPermissionDenied = false;//權限
    //Location=========
    //這是新的上車位置 才會用到
    /**
     * 0.0 means no pickup position has been stored yet.
     */
    double Lat = 0.0;
    double Lng = 0.0;
    double CallingLat = 0.0;
    double CallingLng = 0.0;
    String CallNo = "";
    String CallDistance = "";
    String CallETADT = "";
    String CallStatus = "";
    String CallVehicleID = "";
    String CallDT = "";
    int DriverID = 0;

    /**
     * This runs when the activity is instantiated, before onCreate, so the dialog message is set
     * from Var.isBookBundle as it stands at that moment.
     */
    public MapActivity() {
        if (Var.isBookBundle) {
            Var.dialog_Msg = "資料處理中";
        }
    }

    public double getAndroidPay_Lat() {
        return androidPay_Lat;
    }

    public void setAndroidPay_Lat(double androidPay_Lat) {
        this.androidPay_Lat = androidPay_Lat;
    }

    public double getAndroidPay_Lng() {
        return androidPay_Lng;
    }

    public void setAndroidPay_Lng(double androidPay_Lng) {
        this.androidPay_Lng = androidPay_Lng;
    }

    /**
     * sp is assigned before anything else in this method reads it. A failure in PayWithGoogle is
     * caught so that the rest of the setup still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getApplication()
                .getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
        setContentView(R.layout.activity_maps_androidpay);
        context = this;
        init();
        try {
            PayWithGoogle(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These lists are static, so every new MapActivity replaces the ones left by an earlier
        // instance.
        filteredServiceList = new ArrayList<>();
        jsonArray_filter = new JSONArray();
        showNearCar();
        showLikeCar();
        mMarkers = new ArrayList<>();
        Log.e("--onCreate有無叫車結果", "--" + sp.getBoolean("有無叫車結果", false));
        Log.e("--onCreate_isCalling", "isCalling" + sp.getBoolean("isCalling", false));
        // Live location updates start only when neither "HasCurrentCall" nor "isCalling" is set.
        // Otherwise the screen either restores the known car through GetCarInfoTask or asks the
        // user to fetch the pending result.
        if (!sp.getBoolean("HasCurrentCall", false) && !sp.getBoolean("isCalling", false)) {
            startUpdateLocation();
            Auto_Updata();
        } else {
            if (sp.getBoolean("有無叫車結果", false)) {
                new GetCarInfoTask().execute();
                Auto_Updata();
                Log.e("---JOBID", "1" + sp.getString("JobID", ""));
            } else {
                isNoResultCancel = true;//判斷無結果叫車後取消結果
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
                alertDialog.setMessage("尚有叫車任務未取得結果");
                // Only a positive button is set, so the dialog offers no way to dismiss it other
                // than fetching the result.
                alertDialog.setPositiveButton("取得結果",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 按Y要執行的動作
                                dialog.dismiss();
                                new CheckCallResultTask().execute();
                                Log.e("---JOBID", "2" + sp.getString("JobID", ""));

                            }
                        });
                AlertDialog dialog = alertDialog.create();
                // The dialog must be shown before getButton() and findViewById() are used, because
                // AlertDialog creates its button and message views only when it is first created
                // or shown.
                dialog.show();
                Button btn1 = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                btn1.setTextColor(Color.parseColor("#FF0000"));
                Button btn2 = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                btn2.setTextColor(Color.parseColor("#2DB4F0"));
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);
                // The platform title view is looked up by resource name. The lookup can give 0 and
                // findViewById can give null, so the gravity change is applied only when the view
                // exists.
                int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                TextView alertTitle = (TextView) dialog.findViewById(alertTitleId);
                if (alertTitle != null) {
                    alertTitle.setGravity(Gravity.CENTER);
                }
            }
        }
        // These two calls run on every creation, whichever call state branch was taken above.
        new LikeDislikeTaskonCreate().execute();
        handleIncomingIntent(getIntent());
    }

    // !!!! - Line Pay
    private void handleIncomingIntent(Intent intent) {
        if (intent.getDataString() != null && intent.getDataString().contains("rideapp://tech.velreto")) {
            try {
                TPDLinePayResult result = TPDLinePay.parseToLinePayResult(getApplicationContext(), intent.getData());
                // A status of 0 is treated as a successful payment, and any other status is
                // reported as a failure. A parse exception is shown to the user as its message.
                if (result.getStatus() == 0) {
                    setAlertDialog1Event("付款成功", "您可於選單>信用卡管理>交易查詢，查詢您的交易紀錄!");
                    MediaPlayer coin = MediaPlayer.create(MapActivity.this, R.raw.coin3);
                    coin.setOnCompletionListener(MediaPlayer::release);
                    coin.start();
                } else {
                    setAlertDialog1Event("付款失敗", "");
                }
            } catch (TPDLinePayException e) {
                showMessage(e.getMessage());
            }
        }
    }

    View.OnTouchListener changeListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //按下去先換位圖
                btnCallPhone.setBackgroundResource(R.drawable.btn_hotkey_press);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                //放開換回來
                btnCallPhone.setBackgroundResource(R.drawable.btn_hotkey_normal);
            }
            return false;
        }
    };

    /**
     * Set while the zoom view is expanded. A map tap clears it before shrinking the view, so the
     * view only shrinks once per expansion.
     */
    public boolean isShow = false;
    private VerticalZoom zoom = null; //放大縮小的動作
    DrawerLayout drawer = null;
    DrawerLayout drawer2 = null;
    boolean isCancel_navigationView = false;
    String Destination = "";

    String[] callTypeName = {"快速叫車", "進階叫車"};
    String DesignationCallNo_ = "";
    boolean isHaveCallResult = true;
    /**
     * distance is in metres and duration in seconds. The dialog divides them by 1000 and 60 for
     * display.
     */
    int distance = 0;
    int duration = 0;
    int taxiFare = 0;
    String Reason = "";
    String[] CarClass_Array = {"", "", ""};
    String customPayWay = "";
    // Filter states of the service drawer: 1 = off, 2 = on
    // Toggle counters for the drawer filter items; an even count means the filter is on
    /**
     * Nine flags, all starting at 1.
     */
    int[] filterToggles = {1, 1, 1, 1, 1, 1, 1, 1, 1}; //true or false
    /**
     * Set when the destination field gains focus.
     */
    boolean address_has_Foucs = false;
    Boolean mState = false;
    TextView MemoCarNo = null;
    TextView MemoStatus = null;
    TextView MemoDistance = null;
    TextView MemoETA = null;
    TextView text_complete = null;
    TextView text_noCar = null;
    boolean menuShow = false;
    boolean isNoResultCancel = false;
    SharedPreferences.Editor editor2 = null;
    // 叫車至今經過的秒數
    Long timeP = 0L;
    boolean IsInstallVedio119AsK = false;
    JSONObject jsonObject2 = null;
    int filterDrawerOpenings = 0;

    // Click handling for the map screen's menu and shortcut buttons
    private View.OnClickListener imageListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_sell:
                    clickPayMenu();
                    break;
                case R.id.img_favorite: {
                    Intent intent = new Intent(MapActivity.this, CRUDAddressBook.class);
                    // With CLEAR_TOP, if the address book is already in the task, the activities
                    // above it are closed instead of a second copy being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
                case R.id.img_gps:
                    // The booking flag, memo text and counter are cleared before location updates
                    // restart, so the new position is not combined with an earlier booking.
                    Var.isBookBundle = false;
                    counter = 0;
                    editMemo.setText("");
                    startUpdateLocation();
                    break;
                case R.id.menubar:
                    // This flag is also set when the filter drawer opens, so it records that a
                    // drawer was opened and not which one.
                    drawer.openDrawer(Gravity.START);
                    isCancel_navigationView = true;
                    break;
                case R.id.menubar2: {
                    filterDrawerOpenings++;
                    isCancel_navigationView = true;
                    // Look up the filter views only on the first opening
                    if (filterDrawerOpenings <= 1) {
                        LinearLayout actionView = (LinearLayout) navigationView2.getMenu()
                                .findItem(R.id.pets_allowed).getActionView();
                        LinearLayout actionView1 = (LinearLayout) navigationView2.getMenu()
                                .findItem(R.id.general).getActionView();
                        LinearLayout actionView2 = (LinearLayout) navigationView2.getMenu()
                                .findItem(R.id.androidpay_g).getActionView();
                        checkBox_pets_allowed = (CheckBox) actionView.findViewById(R.id.checkBox10);
                        checkBox_general = (CheckBox) actionView1.findViewById(R.id.checkBox5);
                        checkBox_androidpay = (CheckBox) actionView2.findViewById(R.id.checkBox8);
                        tv_filter_car = (TextView) navigationView2.findViewById(R.id.tv_filter_car);
                        checkBox_Card = (CheckBox) navigationView2.findViewById(R.id.checkBox1);
                        checkBox_accessible = (CheckBox) navigationView2.findViewById(R.id.checkBox4);
                        checkBox_credit_entity = (CheckBox) navigationView2.findViewById(R.id.checkBox3);
                        checkBox_enterprise_sign = (CheckBox) navigationView2.findViewById(R.id.checkBox2);
                        checkBox_linepay = (CheckBox) navigationView2.findViewById(R.id.checkBox9);
                        checkBox_alipay = (CheckBox) navigationView2.findViewById(R.id.checkBox7);
                        spinner = (Spinner) drawer2.findViewById(R.id.sp_distance);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(MapActivity.this, R.layout.spinner_item, Distance);
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        spinner.setAdapter(adapter);
                        // The spinner falls back to index 2 when no "Distance" has been stored.
                        // The listener is attached only after the stored selection is applied.
                        spinner.setSelection(sp.getInt("Distance", 2), true);
                        spinner.setOnItemSelectedListener(sp_selectedListener);
                    }
                    // Each filter preference holds its own label when that filter is on, so an
                    // exact string match sets the slot to 2 and anything else, including a missing
                    // key, sets it to 1. Slot 0 has no checkbox to sync.
                    if ("手機綁定刷卡".equals(sp.getString("手機綁定刷卡(篩)", ""))) {
                        filterToggles[0] = 2;
                    } else {
                        filterToggles[0] = 1;
                    }
                    if ("實體信用卡".equals(sp.getString("實體信用卡(篩)", ""))) {
                        filterToggles[2] = 2;
                        checkBox_credit_entity.setChecked(true);
                    } else {
                        filterToggles[2] = 1;
                        checkBox_credit_entity.setChecked(false);
                    }
                    if ("企業簽單".equals(sp.getString("企業簽單(篩)", ""))) {
                        filterToggles[1] = 2;
                        checkBox_enterprise_sign.setChecked(true);
                    } else {
                        filterToggles[1] = 1;
                        checkBox_enterprise_sign.setChecked(false);
                    }
                    if ("輪椅(無障礙計程車)".equals(sp.getString("輪椅(無障礙計程車)(篩)", ""))) {
                        filterToggles[3] = 2;
                        checkBox_accessible.setChecked(true);
                    } else {
                        filterToggles[3] = 1;
                        checkBox_accessible.setChecked(false);
                    }
                    if ("輪椅(一般計程車)".equals(sp.getString("輪椅(一般計程車)(篩)", ""))) {
                        filterToggles[4] = 2;
                        checkBox_general.setChecked(true);
                    } else {
                        filterToggles[4] = 1;
                        checkBox_general.setChecked(false);
                    }
                    if ("攜帶寵物".equals(sp.getString("攜帶寵物(篩)", ""))) {
                        filterToggles[5] = 2;
                        checkBox_pets_allowed.setChecked(true);
                    } else {
                        filterToggles[5] = 1;
                        checkBox_pets_allowed.setChecked(false);
                    }
                    if ("支付寶".equals(sp.getString("支付寶(篩)", ""))) {
                        filterToggles[6] = 2;
                        checkBox_alipay.setChecked(true);
                    } else {
                        filterToggles[6] = 1;
                        checkBox_alipay.setChecked(false);
                    }
                    // Unlike the entries above, AndroidPay and LINE Pay are only switched on here.
                    // If the stored label is absent, filterToggles[7] and filterToggles[8] keep
                    // whatever value they already had, and their checkboxes are left as they are.
                    if ("AndroidPay".equals(sp.getString("AndroidPay(篩)", ""))) {
                        filterToggles[7] = 2;
                        checkBox_androidpay.setChecked(true);
                    }
                    if ("LINE Pay".equals(sp.getString("LINE Pay(篩)", ""))) {
                        filterToggles[8] = 2;
                        checkBox_linepay.setChecked(true);
                    }
                    // The drawer opens only after filterToggles[] and the checkboxes match the
                    // stored preferences, and the service list is then rebuilt from that state.
                    drawer2.openDrawer(Gravity.END);
                    getFilteredServiceList();
                    break;
                }
                case R.id.menubar3:
                    like_Driver_dialog(context);
                    break;
                default:
                    break;
            }
        }
    };

    // 自動更新定點用的Handler
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper.
     */
    Handler handler_Auto_Updata = new Handler();
    int dialog_i = 0;
    int Like_Position = 0;
    int CouponID = 0;
    boolean isHaveCoupon = false;
    int CheckCoupon = 0;
    //使用＄輸入折扣碼付款＄
    String Code_Trade = "";
    int REQUEST_CODE = 0;
    //信用卡資訊
    String CardKey = null;
    String CardToken = null;
    String BinCode = null;
    String LastFour = null;
    String Issuer = null;
    boolean first = false;
    Handler handler_payWithGoogle = new Handler();

    /**
     * The card list request runs on its own thread because Android rejects network calls on the
     * main thread. The response is parsed only when the request returned something, and an empty
     * token is sent when none is stored.
     */
    void loadbinCode() {
        final PostRequest postRequest = new PostRequest();
        final PostResponses postResponses = new PostResponses();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = postRequest.CTCardListV20(sp.getString("Token", ""));
                if (s != null) {
                    postResponses.CTCardListV20(s);
                }
            }
        }).start();
    }

    /**
     * The output has eight digits, year, month and day, in the device's default time zone.
     */
    String DateString() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    // Current time plus one minute
    String TimeString() {
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        return format.format(calendar.getTime());
    }

    /**
     * This scrolls the memo scroll view to a fixed offset of 300 pixels, not to a particular child
     * view.
     * Scrolls mScrollview to y = 300.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //以下是執行的內容(令捲軸下滑)
            mScrollview.scrollTo(0, 300);
        }
    };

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
                                        } catch (Exception e) {
                                            // A failed request (null) or a reply lacking a field
                                            // places no call; the progress dialog is closed.
                                            e.printStackTrace();
                                            if (MapUtils.dialog_s != null && MapUtils.dialog_s.isShowing()) {
                                                MapUtils.dialog_s.dismiss();
                                            }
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

        ConfigActivity.sp2 = MapActivity.this.getApplication().getSharedPreferences("Config2", Context.MODE_PRIVATE);
        editor2 = ConfigActivity.sp2.edit();
        timer = new Timer();

        setSharePreferences();

        editor.putString("Callon_Like", "").apply();
        editor2.putString("下車目的地", "").apply();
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
        // Starts with all five pay shortcuts and removes those whose setting is off. The MiraTix
        // entry is never removed here.
        HotKeyArray = new ArrayList();
        HotKeyArray.add("企業電子簽單");
        HotKeyArray.add("GooglePay");
        HotKeyArray.add("LINE Pay");
        HotKeyArray.add("手機綁定刷卡");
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
                            drawNearbyDrivers();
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
                        drawNearbyDrivers();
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
                            drawNearbyDrivers();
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
                            drawNearbyDrivers();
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
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);

            // Fine and coarse location are requested one after the other with the same code 1.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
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
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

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

    /**
     * 處理取得位置變更事件
     */
    public double updateLat(Location location) {
        Log.d("UpdateLocationTest",
                "Update location - " + location.getLatitude() + ", " + location.getLongitude() + "]");
        return location.getLatitude();
    }

    public double updateLng(Location location) {
        Log.d("UpdateLocationTest",
                "Update location - " + location.getLatitude() + ", " + location.getLongitude() + "]");
        return location.getLongitude();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Both fields hold the same map object. mMap is static, so every instance of this class
        // sees the last map that became ready.
        mMap2 = googleMap;
        //地圖模式 地形圖
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // Without a saved pickup point, both values default to "0.0", so the camera opens at
        // latitude 0, longitude 0.
        LatLng pickup = new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")),
                Double.valueOf(sp.getString("叫車經度", "0.0")));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")),
                        Double.valueOf(sp.getString("叫車經度", "0.0")))) // camera focuses
                .zoom(16)      //Sets the zoom
                .bearing(0)    // Sets the orientation of the camera to north
                .tilt(60)      // Sets the tilt of the camera to 60 degrees
                .build();      // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.setOnMapClickListener(this);
        enableMyLocation();

    }

    /**
     * 更新標記
     */
    public void updateMarker(final double updateLatitude, final double updateLongitude) {
        if (mMap != null) {
            // Clearing the map first leaves only one user pin on it after each update.
            mMap.clear();
        }
        lat_ = updateLatitude;
        long_ = updateLongitude;
        // The shared markerOpt is changed in place and reused on every update.
        markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.userpin));
        markerOpt.position(new LatLng(updateLatitude, updateLongitude)).title("我的位置");
        markerOpt.flat(false);//圖標是不是貼平 貼平就無法知道上面到底是什麼s
        if (mMap != null) {
            mMap.addMarker(markerOpt).hideInfoWindow();
            //立體效果
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(updateLatitude, updateLongitude)) // camera focuses
                    .zoom(18)      //Sets the zoom
                    .bearing(0)    // Sets the orientation of the camera to north
                    .tilt(60)      // Sets the tilt of the camera to 60 degrees
                    .build();      // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                }
            });
        }
    }

    public void dialog_No_GPS(final Context context, String Title, String msg) {
        AlertDialog.Builder builder;
        // Build an AlertDialog
        builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle(Title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("取得定位",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Var.isBookBundle = false;
                        Var.dialog_Msg = "定位中";
                        // counter goes back to 0 before location updates start again, both here
                        // and in tv_map_gps.
                        counter = 0;
                        startUpdateLocation();

                    }
                });

        builder.setNegativeButton("手動輸入",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing manual entry only moves focus to the pickup field. Location
                        // updates are not started.
                        editAddress_here.requestFocus();
                    }
                });
        noticeDialog2 = builder.create();
        noticeDialog2.show();
        // Dialog buttons only exist after show(), so the colours must be set after that call.
        noticeDialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#33CCFF"));
        noticeDialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF0000"));

        // The title view is found through the framework id alertTitle. It may not exist, which is
        // why it is checked for null.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView titleTextView = (TextView) noticeDialog2.findViewById(titleId);
        if (titleTextView != null) {
            titleTextView.setGravity(Gravity.CENTER);//设置title居中。
        }

        TextView textView = (TextView) noticeDialog2.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);//设置message居中。
        textView.setPadding(25, 25, 25, 25);//设置message内容与边框间的距离
        textView.setTextSize(16F);//message字体大小

    }

    public String getAddressTxt(double my_latitude, double my_longitude) {
        String returnAddress = "";
        try {
            Geocoder gcd = new Geocoder(MapActivity.this, Locale.TRADITIONAL_CHINESE);
            List<Address> address = gcd.getFromLocation(my_latitude, my_longitude, 1);

            if (!Geocoder.isPresent()) {
                returnAddress = "Sorry! 無法取得地址!!";
            } else {
                for (int i = 0; i < address.size(); i++) {
                    Log.i("Location","經度:"+address.get(i).getLongitude() +"緯度:"+address.get(i).getLatitude()+ address.get(i).getAddressLine(0));
                }
                // If the geocoder finds nothing, address.get(0) throws IndexOutOfBoundsException.
                // That is caught below, so the method returns an empty string.
                if (address.get(0).getAdminArea() != null) {//縣市
                    returnAddress += address.get(0).getAdminArea();

                }
                if (address.get(0).getLocality() != null) {//行政區 可能是鄉鎮市區
                    returnAddress += address.get(0).getLocality();
                }
                if (address.get(0).getThoroughfare() != null) {//路
                    returnAddress += address.get(0).getThoroughfare();

                }

                // Builds the address as admin area, then locality, then road, then feature name
                // followed by 號. A missing part is skipped.
                if (address.get(0).getFeatureName() != null) {//號
                    try {
                        // The feature name is left out when it equals the road name, so the road
                        // is not written twice.
                        if (!(address.get(0).getFeatureName()).equals(address.get(0).getThoroughfare())) {
                            returnAddress += address.get(0).getFeatureName();
                            returnAddress += "號";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("returnAddress","--returnAddress"+returnAddress);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException e) {

        }
        return returnAddress;
    }

    public void parseAddress(String result, String editText) {
        try {

            JSONObject json = new JSONObject(result);
            JSONArray resultsArray = json.getJSONArray("results");
            // Only an OK status changes the call state and the saved coordinates. ZERO_RESULTS and
            // every other status are just logged, and the screen is left as it was.
            if (json.getString("status").equals("OK")) {
                var.setCallCar(true);

                JSONObject jsonObject = (JSONObject) resultsArray.opt(0);
                JSONObject geometry = new JSONObject(jsonObject.getString("geometry"));
                String location_type = geometry.getString("location_type");
                JSONObject latlng = new JSONObject(geometry.getString("location"));
                String latitude = String.valueOf(latlng.getDouble("lat"));
                String longitude = String.valueOf(latlng.getDouble("lng"));
                // These coordinates reach SharedPreferences only in the branches below that call
                // editor.apply().
                editor.putString("叫車緯度", latitude);
                editor.putString("叫車經度", longitude);
                // Only ROOFTOP and RANGE_INTERPOLATED results are treated as an exact pickup point
                // and placed on the map directly. Any other location_type shows a list of nearby
                // places instead, unless the address came from the address book.
                if (location_type.equals("ROOFTOP") || location_type.equals("RANGE_INTERPOLATED")) {//精確位置 (location_type)。
                    // Drops the first five characters of formatted_address before showing it in
                    // the pickup field.
                    editAddress_here.setText(jsonObject.getString("formatted_address").substring(5, jsonObject.getString("formatted_address").length()));
                    updateMarker(latlng.getDouble("lat"), latlng.getDouble("lng"));
                    if (editAddress_here.getText().toString().equals("")) {
                        editAddress_here.setText(jsonObject.getString("formatted_address").substring(5, jsonObject.getString("formatted_address").length()));
                    }
                    editor.putString("上車備註", memo);
                    editor.apply();
                } else {//附近位置 (location_type!)
                    if (Var.isBookBundle) {
                        editAddress_here.setText(jsonObject.getString("formatted_address").substring(5, jsonObject.getString("formatted_address").length()));
                        updateMarker(latlng.getDouble("lat"), latlng.getDouble("lng"));
                        editor.putString("上車備註", memo);
                        editor.apply();
                    } else {
                        LatLng pickup = new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")),
                                Double.valueOf(sp.getString("叫車經度", "0.0")));
                        liner_place.setVisibility(View.VISIBLE);
                        listView_place.setVisibility(View.VISIBLE);

                        editAddress_here.setText(jsonObject.getString("formatted_address").substring(5, jsonObject.getString("formatted_address").length()));
                        if (!Var.isBookBundle) {
                            new AutoGetPlaces().execute();
                        } else {
                            Var.isBookBundle = false;
                            liner_place.setVisibility(View.GONE);
                            listView_place.setVisibility(View.GONE);
                        }


                        listView_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    final int pos, long arg3) {
                                // The info panel comes back only when the MapInfo preference is
                                // true. It stays hidden by default.
                                if(sp.getBoolean("MapInfo",false)) {
                                    MapInfo_linear.setVisibility(View.VISIBLE);
                                }else{
                                    MapInfo_linear.setVisibility(View.GONE);
                                }
                                listView_place.setVisibility(View.GONE);
                                liner_place.setVisibility(View.GONE);
                                // Picking a nearby place puts its name into the memo field and its
                                // vicinity into the pickup field. The vicinity is then geocoded
                                // again through parseAddress.
                                editMemo.setText(list_Name.get(pos));
                                editAddress_here.setText(list_Vicinity.get(pos));
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The network lookup runs off the main thread.
                                        // parseAddress is then posted back to the main looper
                                        // because it changes views.
                                        final String json = AddressToLocationHTTP(list_Vicinity.get(pos));
                                        Handler mainHandler = new Handler(context.getMainLooper());

                                        Runnable myRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                parseAddress(json, MapActivity.this.editText.getText().toString());
                                            }
                                        };
                                        mainHandler.post(myRunnable);
                                    }
                                }).start();
                            }
                        });
                    }
                }
            } else if (json.getString("status").equals("ZERO_RESULTS")) {
                Log.e("--status", "NO" + "a");
            } else {
                Log.e("--status", "NO" + "b");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("--JSONException", "123");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String parseAddress(String Address ) {
        // The lookup runs on a new thread. The return line reads jsonObject2 as it stands when
        // this method returns, not when the thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AddressToLocationHTTP(Address);

                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray resultsArray = json.getJSONArray("results");
                    JSONObject jsonObject = (JSONObject) resultsArray.opt(0);
                    jsonObject2 = new JSONObject(jsonObject.getString("geometry"));
                    jsonObject2 = new JSONObject(jsonObject2.getString("location"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return jsonObject2.toString();
    }

    //我的位置輸入地點抓經緯度
    String getEditHereAddress(String editHereAddress){
        Geocoder selected_place_geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> address = selected_place_geocoder.getFromLocationName(editHereAddress, 1);
            double AddressLat = address.get(0).getLatitude();
            double AddressLng = address.get(0).getLongitude();

            JSONObject json = new JSONObject();
            json.put("AddressLat",AddressLat);
            json.put("AddressLng",AddressLng);

        } catch (Exception e) {e.printStackTrace();}
        return "";
    }

    //接收地址簿bundle
   void getAddressBookBundle(Context context){
       // Expects ADDRESS in the extras. MEMO and Destination are optional. If MEMO is absent, memo
       // keeps its current value. If Destination is absent, it keeps its current value, which
       // starts as an empty string.
       final Bundle bundle = getIntent().getExtras();

       if (bundle != null) {
           bundleAddress = bundle.getString("ADDRESS");
           if (bundleAddress != null) {
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       final String json = AddressToLocationHTTP(bundleAddress);
                       Handler mainHandler = new Handler(context.getMainLooper());

                       Runnable myRunnable = new Runnable() {
                           @Override
                           public void run() {
                               editAddress_here.setText(bundleAddress);

                               // The address-book address is parsed before the memo and
                               // destination are saved and the call is placed.
                               parseAddress(json,bundleAddress);

                               if( bundle.getString("MEMO")!=null){
                                   memo = bundle.getString("MEMO");
                               }
                               if( bundle.getString("Destination")!=null){
                                   Destination = bundle.getString("Destination");
                               }
                               // The destination is saved twice, as Destination through editor and
                               // as 下車目的地 through editor2.
                               editor.putString("Destination",Destination).apply();

                               editMemo.setText(memo);
                               editor.putString("叫車地址" ,bundleAddress).apply();
                               editor.putString("上車備註" ,memo).apply();
                               editor2.putString("下車目的地" ,Destination).apply();
                               CallOn_function();
                               // Var.notWithPoints is reset only after CallOn_function has run.
                               Var.notWithPoints = false;

                           }
                       };
                       mainHandler.post(myRunnable);

                   }
               }).start();

           }
       }
    }

    public void tv_map_gps(View v) {//我的位置按下去的變化之處
        liner_place.setVisibility(View.GONE);
        listView_place.setVisibility(View.GONE);
        Var.isBookBundle = false;
        // Pressing the location button clears the saved pickup memo and the memo field before
        // relocating.
        editor.putString("上車備註", "").apply();
        editMemo.setText("");
        Var.dialog_Msg = "定位中";
        counter = 0;
        startUpdateLocation();

    }

    public void tv_map_memo(View v) {
        Intent intent = new Intent(MapActivity.this,CRUDAddressBook.class);
        // If CRUDAddressBook is already in the back stack, the activities above it are finished
        // and that instance is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Every branch falls through to the drawer close at the end and returns true, so a selection
     * is always consumed. setSharePreferences runs before any branch, even for items that then do
     * nothing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        setSharePreferences();
        Intent intent = new Intent();
        if (id == R.id.nav_logout)
        {
            Var.isBookBundle = false;

            finish();
        }
        else if (id == R.id.nav_usually)
        {
            // Address book and history open only when both HasCurrentCall and isCalling are false.
            // Either flag alone blocks the screen and shows the same centred toast.
            if (!sp.getBoolean("HasCurrentCall", false))
            {
                if(!sp.getBoolean("isCalling",false))
                {
                    intent.setClass(MapActivity.this, CRUDAddressBook.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "\u4efb\u52d9\u9032\u884c\u4e2d\uff0c\u8acb\u5b8c\u6210\u6b64\u6b21\u642d\u8eca\u6d41\u7a0b\uff0c\u518d\u9032\u884c\u52d5\u4f5c", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.show();
                }
            }
            else
            {
                Toast toast = Toast.makeText(getApplicationContext(), "\u4efb\u52d9\u9032\u884c\u4e2d\uff0c\u8acb\u5b8c\u6210\u6b64\u6b21\u642d\u8eca\u6d41\u7a0b\uff0c\u518d\u9032\u884c\u52d5\u4f5c", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }

        }
        else if (id == R.id.nav_news)
        {
            startNews();
        }
        else if (id == R.id.nav_record)
        {
            if (!sp.getBoolean("HasCurrentCall", false))
            {
                if(!sp.getBoolean("isCalling",false))
                {
                    intent.setClass(MapActivity.this, History_callTaxi.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "\u4efb\u52d9\u9032\u884c\u4e2d\uff0c\u8acb\u5b8c\u6210\u6b64\u6b21\u642d\u8eca\u6d41\u7a0b\uff0c\u518d\u9032\u884c\u52d5\u4f5c", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.show();
                }
            }
            else
            {
                Toast toast = Toast.makeText(getApplicationContext(), "\u4efb\u52d9\u9032\u884c\u4e2d\uff0c\u8acb\u5b8c\u6210\u6b64\u6b21\u642d\u8eca\u6d41\u7a0b\uff0c\u518d\u9032\u884c\u52d5\u4f5c", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        }
        else if(id == R.id.nav_qrSigning)
        {
            // Location updates start before leaving. The activity is finished in both branches, so
            // back does not return to the map. isBing chooses which signing screen opens.
            startUpdateLocation();
            if(sp.getBoolean("isBing",false))
            {
                intent.setClass(MapActivity.this, QrSigning_achieve.class);
                startActivity(intent);
                finish();
            }
            else {
                intent.setClass(MapActivity.this, QrSigning.class);
                startActivity(intent);
                finish();
            }
        }
        else if(id == R.id.nav_creditcard){
            Intent intent_dpay = new Intent(MapActivity.this, DirectPayTradeList.class);
            intent_dpay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent_dpay);
        }
        else if(id == R.id.men_go)
        {
            // When MiraTixEnableDialog returns false, nothing is opened here.
            if(CTManager.Shared().MiraTixEnableDialog())
            {
                Intent intent_MiraTix = new Intent(MapActivity.this, MiraTixManager.class);
                intent_MiraTix.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_MiraTix);
            }

        }
        else if(id == R.id.nav_preferential)
        {
            intent.setClass(MapActivity.this, CouponActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (id == R.id.nav_recommend)
        {
            // Reassigns a static field on ConfigActivity, so other code reading sp2 sees this
            // instance from now on.
            ConfigActivity.sp2 = getApplication().getSharedPreferences("Config2", Context.MODE_PRIVATE);
            Intent it =  new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_EMAIL, new String[] {"service@rideapp.example"});
            String gender = null;
            String subject = null;
            // Only an exact match of the stored value takes the first suffix. A missing key
            // defaults to "" and gets the second one.
            if (ConfigActivity.sp2.getString("\u6027\u5225", "").equals("\u7537"))
            {
                gender = "\u5148\u751f";
            }
            else
            {
                gender = "\u5c0f\u59d0";
            }

            // The subject is the stored surname plus the suffix. With no surname saved, it is the
            // suffix alone.
            subject = ConfigActivity.sp2.getString("\u59d3", "")+gender;
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_TEXT
                    , "\u4f7f\u7528\u5168\u65b0\u53eb\u8eca\u7cfb\u7d71APP\uff0c\u7acb\u5373\u5206\u4eab\u597d\u53cb\u512a\u60e0NT25\u5143\uff0c\u597d\u53cb\u8d8a\u591a\uff0c\u5206\u4eab\u8d8a\u591a\uff0c\u512a\u60e0\u591a\u66f4\u591a\uff0c\u9ede\u9078\u4e0b\u9762\u5b89\u88dd\u9023\u7d50!\u8a3b\u518a\u5b8c\u6210\u9032\u5165\u6211\u7684\u512a\u60e0\u7ba1\u7406>\u514c\u63db\u512a\u60e0>\u63a8\u85a6\u4eba\u8f38\u5165"
                            + sp.getString("LoginID", "")
                            + "!\u4e00\u8d77\u4eab\u53d7\u4e58\u8eca\u512a\u60e0\u5427!"
                            + "http://onelink.to/rideapp");

            // The chooser throws ActivityNotFoundException when nothing can handle the intent. It
            // is caught here so the tap ends in a toast instead of a crash.
            try {
                startActivity(Intent.createChooser(it, "\u8acb\u9078\u64c7:"));
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(MapActivity.this,
                        "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.nav_like)
        {
            intent.setClass(MapActivity.this, LikeDislikeDriverList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (id == R.id.nav_account)
        {

            intent.setClass(MapActivity.this, ConfigActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (id == R.id.contact_us)
        {
            Intent it =  new Intent(Intent.ACTION_SEND);
            it.setType("message/rfc822");
            it.putExtra(Intent.EXTRA_EMAIL, new String[] {"service@rideapp.example"});
            it.putExtra(Intent.EXTRA_SUBJECT, "APP\u6703\u54e1");
            it.putExtra(Intent.EXTRA_TEXT, "\u5f9e\u6211\u7684Android\u50b3\u9001");
            try {
                startActivity(Intent.createChooser(it, "\u8acb\u9078\u64c7\u60a8\u7684\u4fe1\u7bb1:"));
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(MapActivity.this,
                        "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.about_us)
        {
            intent.setClass(MapActivity.this, AboutCrown.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (id == R.id.instructions)
        {
            // When no app can show the URL, resolveActivity returns null and the tap does nothing,
            // with no message.
            Uri uri = Uri.parse("https://www.rideapp.example/MAndroidTutorial.html");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                startActivity(intent);
            }
        }
        else if (id == R.id.enterprise_sign)
        {
            // The counter starts at 1, so the first tap makes it even and turns the filter on. The
            // checkbox and the preference key always change together. When off, the key is removed
            // rather than left empty. getFilteredServiceList runs after apply, which updates the
            // in-memory preferences at once, so the list sees the new filter value.
            if(++filterToggles[1] % 2 == 0)
            {
                checkBox_enterprise_sign.setChecked(true);
                editor.putString("\u4f01\u696d\u7c3d\u55ae(\u7be9)", "\u4f01\u696d\u7c3d\u55ae").apply();
            }
            else
            {
                editor.remove("\u4f01\u696d\u7c3d\u55ae(\u7be9)").apply();
                checkBox_enterprise_sign.setChecked(false);
            }
            getFilteredServiceList();
        }
        else if (id == R.id.credit_entity)
        {
            if(++filterToggles[2] % 2 == 0)
            {
                checkBox_credit_entity.setChecked(true);
                editor.putString("\u5be6\u9ad4\u4fe1\u7528\u5361(\u7be9)", "\u5be6\u9ad4\u4fe1\u7528\u5361").apply();
            }
            else
            {
                checkBox_credit_entity.setChecked(false);
                editor.remove("\u5be6\u9ad4\u4fe1\u7528\u5361(\u7be9)").apply();
            }
            getFilteredServiceList();
        }
        else if (id == R.id.accessible)
        {
            if(++filterToggles[3] % 2 == 0)
            {
                checkBox_accessible.setChecked(true);
                editor.putString("\u8f2a\u6905(\u7121\u969c\u7919\u8a08\u7a0b\u8eca)(\u7be9)", "\u8f2a\u6905(\u7121\u969c\u7919\u8a08\u7a0b\u8eca)").apply();
            }
            else
            {
                checkBox_accessible.setChecked(false);
                editor.remove("\u8f2a\u6905(\u7121\u969c\u7919\u8a08\u7a0b\u8eca)(\u7be9)").apply();
            }
            getFilteredServiceList();
        }
        else if (id == R.id.general)
        {
            if(++filterToggles[4] % 2 == 0)
            {
                editor.putString("\u8f2a\u6905(\u4e00\u822c\u8a08\u7a0b\u8eca)(\u7be9)", "\u8f2a\u6905(\u4e00\u822c\u8a08\u7a0b\u8eca)").apply();
                checkBox_general.setChecked(true);
            }
            else
            {
                editor.remove("\u8f2a\u6905(\u4e00\u822c\u8a08\u7a0b\u8eca)(\u7be9)").apply();
                checkBox_general.setChecked(false);
            }
            getFilteredServiceList();
        }
        else if (id == R.id.pets_allowed)
        {
            if(++filterToggles[5] % 2 == 0)
            {
                editor.putString("\u651c\u5e36\u5bf5\u7269(\u7be9)", "\u651c\u5e36\u5bf5\u7269").apply();
                checkBox_pets_allowed.setChecked(true);
            }
            else
            {
                checkBox_pets_allowed.setChecked(false);
                editor.remove("\u651c\u5e36\u5bf5\u7269(\u7be9)").apply();
            }
            getFilteredServiceList();
        }
        else if (id == R.id.alipay)
        {
            if(++filterToggles[6] % 2 == 0)
            {
                editor.putString("\u652f\u4ed8\u5bf6(\u7be9)", "\u652f\u4ed8\u5bf6").apply();
                checkBox_alipay.setChecked(true);
            }
            else
            {
                checkBox_alipay.setChecked(false);
                editor.remove("\u652f\u4ed8\u5bf6(\u7be9)").apply();
            }
            getFilteredServiceList();
        }
        else if (id == R.id.androidpay_g)
        {
            if(++filterToggles[7] % 2 == 0)
            {
                editor.putString("AndroidPay(\u7be9)", "AndroidPay").apply();
                checkBox_androidpay.setChecked(true);
            }
            else
            {
                checkBox_androidpay.setChecked(false);
                editor.remove("AndroidPay(\u7be9)").apply();
            }
            getFilteredServiceList();
        }
        else if (id == R.id.line_pay)
        {
            if(++filterToggles[8] % 2 == 0)
            {
                editor.putString("LINE Pay(\u7be9)", "LINE Pay").apply();
                checkBox_linepay.setChecked(true);
            }
            else
            {
                checkBox_linepay.setChecked(false);
                editor.remove("LINE Pay(\u7be9)").apply();
            }
            getFilteredServiceList();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds and shows the payment method picker. The stored AndroidPay_CouponID is reset to 0
     * each time the picker opens, before any method is chosen.
     */
    void clickPayMenu() {
        CTManager.Shared().getDropAddress(CTManager.Shared().lastLocation);
        editor.putInt("AndroidPay_CouponID",0).apply();


        alertDialog_sell = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        inflater_sell = LayoutInflater.from(context);
        convertView = inflater_sell.inflate(R.layout.history_list_dialog, null);
        alertDialog_sell.setView(convertView);
        lv_sell = convertView.findViewById(R.id.history_listview_dialog);
        textView_settitle_sell = convertView.findViewById(R.id.tv_settitle);
        textView_settitle_sell.setText("\u8acb\u9078\u64c7\u4ed8\u6b3e\u65b9\u5f0f");
        textView_settitle_sell.setGravity(Gravity.CENTER);
        Sdk = Build.VERSION.SDK_INT;
        // Rows are recycled. A GooglePay row gets an image background with transparent text so
        // only the image shows. Every other row must clear its background and restore the text
        // colour, or a reused GooglePay row would keep the image.
        adapter = new ArrayAdapter<String>(context, R.layout.history_list_dialogtext, R.id.tv_history_dialog, HotKeyArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.tv_history_dialog);
                String value = lv_sell.getItemAtPosition(position).toString();
                boolean isGooglePay = value.equals("GooglePay");
                if (isGooglePay) {
                    tv.setBackgroundResource(R.drawable.googlepay_);
                    tv.setTextColor(Color.TRANSPARENT);
                } else {
                    tv.setTextColor(Color.BLUE);
                    // setBackground exists from API 16. Older devices use setBackgroundDrawable
                    // for the same effect.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        tv.setBackground(null);
                    } else {
                        tv.setBackgroundDrawable(null);
                    }
                }
                return view;
            }
        };

        lv_sell.setAdapter(adapter);
        lv_sell.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                // Dispatch is on the displayed text, so these case labels must match the entries
                // in HotKeyArray exactly. An unmatched entry just closes the dialog.
                final String selected = lv_sell.getItemAtPosition(position).toString();
                Intent intent = new Intent();
                switch (selected) {
                    // Finishes the map after starting the signing screen, with HotKeyTo telling
                    // that screen it came from here.
                    case "\u4f01\u696d\u96fb\u5b50\u7c3d\u55ae":
                        startUpdateLocation();
                        intent.setClass(MapActivity.this, QrSigning_achieve.class);
                        intent.putExtra("HotKeyTo", true);
                        startActivity(intent);
                        finish();
                        break;
                    case "LINE Pay":
                        showNewAndroidPay("\u7121","","","","LINE Pay");
                        break;
                    case "GooglePay":
                        showNewAndroidPay("\u7121", "", "", "","GooglePay");
                        break;
                    case "手機綁定刷卡":
                        showNewAndroidPay("\u7121", "", "", "", "TapPay");
                        break;
                    case "\u53d6\u6d88":
                        noticeDialog.cancel();
                        break;
                    case "MenGo\u5361\u6263\u62b5":
                    {
                        if(CTManager.Shared().MiraTixEnableDialog())
                        {
                            // The binding request and JSON parsing run on a new thread. All UI
                            // work in the result is posted back to the main looper through the
                            // Handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    MGHasBindingRequest binding = new MGHasBindingRequest();
                                    String result = CTManager.Shared().SendMessage(binding);
                                    Gson Mgson_bind = new Gson();
                                    final MGHasBindingResponse hasBinding = Mgson_bind.fromJson(result, MGHasBindingResponse.class);
                                    final Handler handler_MiraTix = new Handler(context.getMainLooper());
                                    handler_MiraTix.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If IsAuth is false, the server's Reason is shown. If
                                            // it is true and IsSuccess is true, the scanner opens.
                                            // If IsAuth is true but IsSuccess is false, the MiraTix
                                            // setup dialog opens instead.
                                            if(hasBinding.IsAuth)
                                            {
                                                if(hasBinding.IsSuccess)
                                                {
                                                    Intent intent1 = new Intent(MapActivity.this, ZBarCamera.class);
                                                    // The raw response text is stored before the scanner
                                                    // starts, so it is in place when that screen opens.
                                                    CTManager.Shared().setStr_HasBinding(result);
                                                    intent1.putExtra("TradeType", "\u6383\u63cf\u53f8\u6a5fQRCode\u4ee3\u78bc");
                                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    CTManager.Shared().currentContext.startActivity(intent1);
                                                }
                                                else
                                                {
                                                    gotoSetMiraTixDialog(MapActivity.this);
                                                }
                                            }
                                            else
                                            {
                                                OneAlertdialog popup = new OneAlertdialog();
                                                popup.show_Finish(context, "\u63d0\u793a", hasBinding.Reason,"\u78ba\u5b9a");
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }

                    }
                    break;
                }
                // Runs for every item after its case, so the dialog always closes on a tap,
                // including the cancel item, which already cancelled it.
                noticeDialog.cancel();
            }

        });
        // noticeDialog is assigned here, before show(). The item click listener calls cancel on
        // it, and taps can only arrive once the dialog is shown.
        noticeDialog = alertDialog_sell.create();
        noticeDialog.show();

        // getButton and findViewById on a dialog only return views after show(), which is why
        // these steps come after it.
        Button button = noticeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setGravity(Gravity.CENTER);

        // Looks up the platform's alertTitle id by name at run time. The view may not exist, hence
        // the null check.
        titleView_sell = (TextView) noticeDialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
        if (titleView_sell != null) {
            titleView_sell.setTextColor(Color.BLACK);
            titleView_sell.setGravity(Gravity.CENTER);
        }


    }

    /**
     * A tap always collapses an expanded zoom view. While a call is current or in progress, each
     * tap alternately runs MoveTask with true and false, and mState records which was last sent.
     */
    @Override
    public void onMapClick(LatLng latLng)
    {
        if (isShow)
        {
            isShow = false;
            zoom.shrinkUpView();
        }
        if(sp.getBoolean("HasCurrentCall", false) || sp.getBoolean("isCalling", false))
        {
            try{
                if(mState)
                {
                    // mState flips only after execute returns, so if execute throws, the state is
                    // left as it was.
                    new MoveTask().execute(false);
                    mState = false;
                }
                else
                {
                    new MoveTask().execute(true);
                    mState = true;
                }
            }
            catch(Exception err)
            {
                // On any failure, both call flags are cleared. Later taps then skip this block and
                // the drawer screens are no longer blocked.
                Log.e("--onMapClick", "HasCurrentCall||isCalling\u53c3\u6578\u932f\u8aa4");
                editor.putBoolean("HasCurrentCall", false).apply();
                editor.putBoolean("isCalling", false).apply();
            }
        }

    }

	void Auto_Updata() {// Auto updata
		callMissionHandler = new CallMissionHandler(this);
		// While a call is in progress, polling goes through callMissionHandler and markerHandler
		// is cleared. Otherwise markerHandler drives the refresh and callMissionHandler is
		// cleared. Both branches also refresh nearby and liked cars.
		if (sp.getBoolean("isCalling", false)) {// 抓正在叫車時刷新的方式
			markerHandler = null;
			Runnable runnable0 = new Runnable() {
				@Override
				public void run() {
					int delayTime = 8000;
					// The runnable re-posts itself before doing any work, so it runs every 8000 ms
					// until removeCallbacksAndMessages(null) on handler_Auto_Updata clears it, as
					// a successful cancel does in cancel_calling.
					handler_Auto_Updata.postDelayed(this, delayTime);

					callMissionHandler.sendEmptyMessage(1);
					dialog_i++;
					showNearCar();
					Log.e("--", "--Timer2i=" + dialog_i);
					showLikeCar();
					// dialog_i is 1 on the first tick at 1 s, so dialog_s is cancelled from the
					// third tick on, about 1 + 8 + 8 = 17 s after start.
					if (dialog_i > 2) {
						if (dialog_s != null && dialog_s.isShowing()) {
							dialog_s.cancel();
						}
					}
				}
			};
			handler_Auto_Updata.postDelayed(runnable0, 1000);
		} else {
			callMissionHandler = null;
			Runnable runnable0 = new Runnable() {
				@Override
				public void run() {
					markerHandler = new markerHandler(MapActivity.this);
					int delayTime = 8000;
					handler_Auto_Updata.postDelayed(this, delayTime);

					showNearCar();
					showLikeCar();
					markerHandler.sendEmptyMessage(1);
					dialog_i++;
					if (dialog_i > 2) {
						if (dialog_s != null && dialog_s.isShowing()) {
							dialog_s.cancel();
						}
					}
				}
			};
			handler_Auto_Updata.postDelayed(runnable0, 1000);
		}
	}

//附近車輛
	void drawNearbyDrivers() {
		// The nearby-driver request does network I/O, so it runs on its own thread and returns
		// every UI change to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray json_enabledFlags = new JSONArray();
				// A filter flag is sent only when its preference holds a non-empty string. The
				// stored value itself is not sent.
				if(!sp.getString("LINE Pay(篩)","").equals(""))
					json_enabledFlags.put("LINE Pay");
				if(!sp.getString("輪椅(無障礙計程車)(篩)","").equals(""))
					json_enabledFlags.put("輪椅(無障礙計程車)");
				if(!sp.getString("實體信用卡(篩)","").equals(""))
					json_enabledFlags.put("實體信用卡");
				if(!sp.getString("企業簽單(篩)","").equals(""))
					json_enabledFlags.put("企業簽單");
				if(!sp.getString("輪椅(一般計程車)(篩)","").equals(""))
					json_enabledFlags.put("輪椅(一般計程車)");
				if(!sp.getString("攜帶寵物(篩)","").equals(""))
					json_enabledFlags.put("攜帶寵物");
				if(!sp.getString("支付寶(篩)","").equals(""))
					json_enabledFlags.put("支付寶");

				PostRequest p_postrequest = new PostRequest();
				// The "Distance" preference is an index into this table, so it must be 0 to 4. The
				// default of 2 gives a radius of 1500.
				Integer[] distance_num = { 500, 1000, 1500, 2000, 3000 };
				final String postcode = p_postrequest.NearbyDriverInfoV20(
						sp.getString("Token", ""),
						distance_num[sp.getInt("Distance", 2)],
						Double.valueOf(sp.getString("叫車緯度", "0.0")),
						Double.valueOf(sp.getString("叫車經度", "0.0")),
						json_enabledFlags,
						CarClass.CarType[ClassPosition]);
				if (postcode == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							failedRequests++;
							String Title = "提示", Message = "網路異常,請重新登入!",
									Bto = "確定";
							// failedRequests is not reset here, so the error dialog with code 0001 shows
							// from the sixth failed request on. Earlier failures are only logged.
							if (failedRequests > 5) {
								new OneAlertdialog().show_Finish(context, Title,
										Message+"\n" + "錯誤代碼:0001", Bto);
							} else {
								Log.e("--marker", "catch");
							}
						}
					});
				} else {
					final PostResponses postresponses = new PostResponses();
					postresponses.NearbyDriverInfoV20(postcode);

					if(!postresponses.isAuth()){
						new Thread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new OneAlertdialog().show_Finish(context, "提示",
												postresponses.getReason(), "確定");
									}
								});
							}
						}).start();
					} else {
						// Markers can only be changed on the main thread, so the redraw is posted
						// to the main looper instead of running on the network thread.
						new Handler(context.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// All old markers are removed before new ones are added, so each
								// refresh shows only the latest result set.
								for (final Marker mMarker : mMarkers) {
									mMarker.remove();
								}
								mMarkers.clear();
								try {
									// The list_filter_* lists are read by the same index. If one
									// is shorter, the catch stops the loop and keeps the markers
									// added so far.
									for (int i = 0; i < postresponses.list_filter_IsLike.size(); i++) {
										// A liked car always gets the like pin and its call number
										// as the title, whatever its class. Other cars get a pin
										// for class T, B, C or F, and any other class gets no
										// marker.
										if (postresponses.list_filter_IsLike.get(i)) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.title(postresponses.list_filter_CallNo.get(i))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.carlikepin))));
										} else if (postresponses.list_filter_Class.get(i).equals("T")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.carpin))));
											mMap.setInfoWindowAdapter(null);
										} else if (postresponses.list_filter_Class.get(i).equals("B")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.bpin))));
											mMap.setInfoWindowAdapter(null);
										} else if (postresponses.list_filter_Class.get(i).equals("C")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.cpin))));
											mMap.setInfoWindowAdapter(null);
										} else if (postresponses.list_filter_Class.get(i).equals("F")) {
											mMarkers.add(mMap.addMarker(new MarkerOptions()
													.position(new LatLng(postresponses.list_filter_Lat.get(i), postresponses.list_filter_Lng.get(i)))
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.fpin))));
											mMap.setInfoWindowAdapter(null);
										}
									}
								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}).start();
	}

	void cancel_calling(final Context context) {
		final AlertDialog dialogX = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Panel).create();
		dialogX.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.calltaxi_cancel_calling, null);

		Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		Button btn_off = (Button) layout.findViewById(R.id.btn_off);

		TextView cs_show_car_num = (TextView) layout
				.findViewById(R.id.calltaxi_show_car_num);
		TextView cs_show_again = (TextView) layout
				.findViewById(R.id.calltaxi_show_again);

		cs_show_car_num.setText("確定要取消車號" + CallNo);
		cs_show_again.setText("請注意 : " + "\n"
				+ "連續多次取消可能會造成帳號暫時停權!" + "\n" + "請再次確認是否取消!");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialogX.cancel();
				new Thread(new Runnable() {
					@Override
					public void run() {
						PostRequest p_postrequest = new PostRequest();
						String postcode = p_postrequest.CancelCallV20(
								sp.getString("Token", ""),
								sp.getString("JobID", ""));
						final PostResponses postresponses = new PostResponses();
						postresponses.CancelCallV20(postcode);
						postresponses.getJobID();
						String reason = postresponses.getReason();
						if (postresponses.isSuccess()) {
							// A cancel only takes effect locally when the server reports success.
							// Then polling stops and the call-state preferences are cleared before
							// the result is shown.
							handler_Auto_Updata.removeCallbacksAndMessages(null);
							editor.putBoolean("isCalling", false).apply();
							editor.putBoolean("有無叫車結果", false).apply();
							editor.putString("ClientID", "").apply();// 叫車用
							editor.putString("JobID", "").apply();// 叫車用
							editor.putBoolean("HasCurrentCall", false).apply();// 叫車用(是否有正在進行的訂單)
							// This worker thread has no Looper, and the dialog shown from it needs
							// one. Looper.loop() then blocks the thread from here on.
							Looper.prepare();
							Cancel_Calling(context, reason);
							Looper.loop();
						} else {
							Looper.prepare();
							OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context,
									reason, "確定");
							Looper.loop();
						}
					}
				}).start();
			}
		});
		btn_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogX.cancel();
			}
		});
		dialogX.setView(layout);
		dialogX.show();
	}

	void Cancel_Calling(Context context, String Reason) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Panel);
		builder.setMessage("\n" + "  " + Reason + "  " + "\n");
		builder.setCancelable(false);
		builder.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MapActivity.this,
								MapActivity.class);
						// The activity restarts with CLEAR_TOP and the current one finishes, so
						// the map reloads without the cancelled call's state.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MapActivity.this.finish();
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
		// The message view exists only after show(), so the styling must come after it.
		TextView tv = (TextView) ad.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		tv.setPadding(0, 25, 0, 0);
		tv.setTextSize(16);
		tv.setTextColor(Color.RED);
	}

//喜好
	public void like_Driver_dialog(Context context) {
		// Any earlier favourites dialog is closed first, so repeated taps never stack two of them.
		if (noticeDialog != null) {
			noticeDialog.cancel();
		}

		noticeDialog = new AlertDialog.Builder(context, R.style.dialog).create();

		LayoutInflater like_Driver = LayoutInflater.from(this);
		View Dialog_like_driver_view = like_Driver.inflate(
				R.layout.member_like_driver, null);

		LinearLayout menubar3_f1 = (LinearLayout) Dialog_like_driver_view
				.findViewById(R.id.menubar3_f1);
		menubar3_f1.setBackgroundColor(Color.parseColor("#00000000"));

		noticeDialog.setView(Dialog_like_driver_view);
		listView = (ListView) Dialog_like_driver_view
				.findViewById(R.id.menuber_like_listview);
		listView2 = (ListView) Dialog_like_driver_view
				.findViewById(R.id.menuber_like_listview2);
		tv_measure = (TextView) Dialog_like_driver_view
				.findViewById(R.id.tv_measure);

		// The displayed count uses the size of list_like_Lng.
		tv_measure.setText(PostResponses.list_like_Lng.size() + "輛");
		tv_null = (TextView) Dialog_like_driver_view
				.findViewById(R.id.frame_like);
		tv_null.setBackgroundColor(0);
		tv_null.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (noticeDialog != null) {
					noticeDialog.cancel();
				}
			}
		});

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			list.add("");
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		listView2.setAdapter(arrayAdapter);

		showLikeCar();

		listView.setOnItemClickListener(this);
		new LikeDislikeTask().execute();
		noticeDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long rowId) {
		Like_Position = position;

		final String[] Callon = new String[PostResponses.list_like_CallNo.size()];
		for (int i = 0; i < PostResponses.list_like_CallNo.size(); i++)
			Callon[i] = PostResponses.list_like_CallNo.get(i);

		final double[] Lat = new double[PostResponses.list_like_Lat.size()];
		final double[] Lng = new double[PostResponses.list_like_Lng.size()];
		// All three arrays are filled up to the size of list_like_CallNo, so the like lists are
		// expected to have equal lengths.
		for (int i = 0; i < PostResponses.list_like_CallNo.size(); i++)
			Lat[i] = PostResponses.list_like_Lat.get(i);
		for (int i = 0; i < PostResponses.list_like_CallNo.size(); i++)
			Lng[i] = PostResponses.list_like_Lng.get(i);

		sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();

		// Row 0 is a notice and row 3 is "cancel". Tapping either one only closes both dialogs at
		// the end of the click handler.
		String[] Like_modetext = { "注意!指定叫車時請預先設定好上車位址!以免造成叫車點為錯誤!", "司機位置",
										"指定叫車", "取消" };
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Panel);
		LayoutInflater inflater = LayoutInflater.from(context);
		View LView = inflater.inflate(R.layout.history_list_dialog, null);
		alertbox.setView(LView);
		ListView listView = (ListView) LView
				.findViewById(R.id.history_listview_dialog);
		TextView tv_m_History = (TextView) LView.findViewById(R.id.tv_settitle);
		tv_m_History.setText("請選擇動作");
		tv_m_History.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
				R.layout.history_list_dialogtext, R.id.tv_history_dialog,
				Like_modetext) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv_dia = (TextView) view
						.findViewById(R.id.tv_history_dialog);
				tv_dia.setTextColor(Color.RED);

				if (position == 1)
					tv_dia.setTextColor(Color.BLUE);
				if (position == 3)
					tv_dia.setTextColor(Color.BLUE);

				if (position == 0)
					tv_dia.setTextSize(12);

				return view;
			}
		};
		listView.setAdapter(arrayAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
									long id) {
				final CallTaxiSelect calltaxi = new CallTaxiSelect();

				if (position == 1) {
					// Shows the chosen driver at zoom 16 with a 60 degree tilt.
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(Lat[Like_Position],
									Lng[Like_Position])).zoom(16).bearing(0)
							.tilt(60).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}
				if (position == 2) {
					// The chosen driver's call number is saved before the call dialog opens, and
					// the banner shows it if that view exists.
					editor.putString("Callon_Like", Callon[Like_Position])
							.apply();

					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(adv_favorite_car!=null) {
								adv_favorite_car.setText("指定司機" + ":\n" + Callon[Like_Position]);
								tv_cancel_like.setVisibility(View.VISIBLE);
							}
						}
					});
					editor.putString("叫車地址",
							editAddress_here.getText().toString().trim().replace("\n", "")).apply();
					// The advanced call dialog opens only when dialogX is not already showing.
					if (!(dialogX != null && dialogX.isShowing())) {
						calltaxi.CallTaxi_Advanced(context, sp.getString("叫車地址", ""), sp.getString("customPayWay","現金/企業簽單"),"", "", "", "", true, "");
					}//防止點二次出現兩個Dialog
					// Once a destination is set, the memo is saved and dialogX is closed. The
					// advanced call dialog then reopens with the fare, distance and duration
					// stored in preferences.
					if (!ConfigActivity.sp2.getString("下車目的地", "").equals("")) {
						editor.putString("上車備註", edit_memo.getText().toString()).apply();

						dialogX.cancel();

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The worker thread only posts back to the main looper, so
									// CallTaxi_Advanced always runs on the main thread.
									new Handler(context.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											try {
												taxiFare = sp.getInt("taxiFare", 0);
												distance = sp.getInt("distance", 0);
												duration = sp.getInt("duration", 0);
												Reason = sp.getString("Reason", "");

												calltaxi.CallTaxi_Advanced(context, sp.getString("叫車地址", ""), customPayWay, ConfigActivity.sp2.getString("下車目的地", ""), sp.getInt("taxiFare", 0) + "", sp.getInt("distance", 0) + "", sp.getInt("duration", 0) + "", false, sp.getString("進階設定服務", ""));
												Log.e("--CallTaxi_Advanced", sp.getInt("taxiFare", 0) + "" + sp.getInt("distance", 0) + "" + sp.getInt("duration", 0) + "");
											} catch (Exception e) {
												Log.e("--", e.toString() + "喜好1");
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("--", e.toString() + "喜好2");
								}
							}
						}).start();
					}
				}
				noticeDialog.cancel();
				alertDialog_X.cancel();
			}
		});
		alertDialog_X = alertbox.create();
		alertDialog_X.show();
		Button buttonOk = alertDialog_X.getButton(AlertDialog.BUTTON_POSITIVE);
		buttonOk.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		// The framework title view is looked up by name. If it is not found, the id is 0 and
		// findViewById returns null, which the check below handles.
		int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
		TextView tv_title = (TextView) noticeDialog.findViewById(titleId);
		if (tv_title != null) {
			tv_title.setTextColor(Color.BLACK);
			tv_title.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		}
	}

    /**
     * Builds and wires the order panel only on the first call (callingMenu at 1). Every later call
     * skips layout and listeners and only refreshes the labels and the cancel or pay action.
     */
    void menu(String carNo, String Status, String Distance, String ETA, Bitmap bitmap, float ratingA, boolean ordermenu) {
        // Incremented before the check, so the first call sees 1 and enters the build branch.
        callingMenu++;
        Log.e("--", "callingMenu=" + callingMenu);
        if(callingMenu<=1) {
            menuShow = true;
            liner_Car.setVisibility(View.GONE);

            mPhone = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mPhone);
            // Both heights scale with screen height. For 1920 px: HEIGHT = 1920/268*154 = 1103,
            // HEIGHT2 = 1920/200*154 = 1478.
            HEIGHT = (int) ((mPhone.heightPixels / 268f) * 154);
            HEIGHT2 = (int) ((mPhone.heightPixels / 200f) * 154);
            mLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, HEIGHT);
            // The hot-key bar gets the same height as the menu but starts higher. For 1920 px: the
            // hot-key top is 1920-1478 = 442, and the menu top is 1920-1103 = 817.
            mLayoutParams2.topMargin = mPhone.heightPixels - HEIGHT2;

            //懸浮熱按鈕
            liner_hotkey = (RelativeLayout) MapActivity.this.findViewById(R.id.liner_hotkey);
            liner_hotkey.setLayoutParams(mLayoutParams2);

            mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, HEIGHT);
            mLayoutParams.topMargin = mPhone.heightPixels - HEIGHT;

            //選單
            mMenu = (LinearLayout) MapActivity.this.findViewById(R.id.LinearLayout1_menu);
            mMenu.setLayoutParams(mLayoutParams);
            imageTextButton2.setVisibility(View.GONE);
            imageTextButton3.setVisibility(View.GONE);
            text_complete = (TextView) MapActivity.this.findViewById(R.id.item_complete);
            text_noCar = (TextView) MapActivity.this.findViewById(R.id.item_nocar);
            text_complete.setVisibility(View.INVISIBLE);
            text_noCar.setVisibility(View.INVISIBLE);

            linearLayout.setVisibility(View.VISIBLE);

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            menu_Rating.setVisibility(View.VISIBLE);
            menu_Rating.setRating(ratingA);
            linearLayout_menu_getOn.setVisibility(View.INVISIBLE);
            CancelCar.setText("取消用車");

            StartAddress.setText(sp.getString("叫車地址", ""));
            StartAddress.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Each tap reverses the panel movement and then centres on the pickup point.
                    // The coordinates are parsed from the stored strings and fall back to 0.0 when
                    // the keys are absent.
                    if (mState) {
                        new MoveTask().execute(false);
                        mState = false;
                    } else {
                        new MoveTask().execute(true);
                        mState = true;
                    }
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(
                                            Double.valueOf(sp.getString("叫車緯度", "0.0")),
                                            Double.valueOf(sp.getString("叫車經度", "0.0"))
                                    )
                            )
                            .title("上車位置")
                            .snippet(sp.getString("叫車地址", ""))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.userpin)));

                    CameraPosition cp = new CameraPosition.Builder()
                            .target(new LatLng(
                                    Double.valueOf(sp.getString("叫車緯度", "0.0")),
                                    Double.valueOf(sp.getString("叫車經度", "0.0")))
                            ).zoom(16).bearing(0).tilt(60).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                }
            });

            linearLayout_menu_getOn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mState) {
                        new MoveTask().execute(false);
                        mState = false;
                    } else {
                        new MoveTask().execute(true);
                        mState = true;
                    }

                    CameraPosition cp = new CameraPosition.Builder()
                            .target(new LatLng(
                                    Double.valueOf(sp.getString("叫車緯度", "0.0")),
                                    Double.valueOf(sp.getString("叫車經度", "0.0")))
                            ).zoom(16).bearing(0).tilt(60).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                }
            });

            text_complete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Rating_Input(context);
                }
            });

            //司機資訊
            DriverInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DriverIonfotTask().execute();
                }
            });
            //司機位置
            DriverPlace.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mState) {
                        new MoveTask().execute(false);
                        mState = false;
                    } else {
                        new MoveTask().execute(true);
                        mState = true;
                    }

                    // Centres on CallingLat/CallingLng, which stay 0.0 until something else sets
                    // them.
                    CameraPosition cp = new CameraPosition.Builder()
                            .target(new LatLng(CallingLat, CallingLng)
                            ).zoom(16).bearing(0).tilt(60).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                }
            });

            //不上車
            text_noCar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallTaxiSelect callTaxiSelect = new CallTaxiSelect(context, sp.getString("叫車地址", ""));
                    callTaxiSelect.show_NoGetON(context);
                }
            });

            // The panel starts in the open state. mState mirrors the direction last passed to
            // MoveTask, and every toggle below flips both together.
            mState = true;
            new MoveTask().execute(true);

            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mState) {
                        new MoveTask().execute(false);
                        mState = false;
                    } else {
                        new MoveTask().execute(true);
                        // Reopening from the photo also hides the get-on bar again.
                        linearLayout_menu_getOn.setVisibility(View.INVISIBLE);
                        mState = true;
                    }
                }
            });
        } else {
            try {
                // An open dialog_s is closed on every refresh, before the menuShow check.
                if (dialog_s != null && dialog_s.isShowing())
                    dialog_s.cancel();
                // The counter is past 1 but this instance never built the panel. Resetting to 0
                // makes the next call take the build branch instead of touching unbound views.
                if (menuShow == false) {
                    callingMenu = 0;
                    return;
                }

                // Visibility of the complete and no-car items and the cancel area's action are
                // only updated when at least one of carNo or Status is given.
                if (carNo != null || Status != null) {
                    if (ordermenu) {
                        text_complete.setVisibility(View.VISIBLE);
                        text_noCar.setVisibility(View.VISIBLE);
                    } else {
                        text_complete.setVisibility(View.INVISIBLE);
                        text_noCar.setVisibility(View.INVISIBLE);
                    }

                    // For these two statuses the cancel area turns into a payment button. Any
                    // other status keeps it as cancel-call. The listener is replaced on every
                    // refresh, so the latest status decides.
                    if (("載客".equals(Status) || "下車".equals(Status))) {
                        CancelCar.setText("按我支付");
                        menu_Linercancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickPayMenu();
                            }
                        });
                    } else {
                        CancelCar.setText("取消用車");
                        menu_Linercancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancel_calling(
                                        context
                                );
                            }
                        });
                    }
                }

                // The labels are always rewritten. A null argument is concatenated as the text
                // "null".
                MemoCarNo.setText("車號 : " + carNo);
                MemoStatus.setText("狀態 : " + Status);
                MemoDistance.setText("距離 : " + Distance);
                MemoETA.setText("預計到達 : " + ETA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which only a circle of the source stays
     * visible and the rest is transparent.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());


        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clears the output to fully transparent so that everything outside the circle has zero
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        // The circle is derived from the width only and inset by 20 px. Integer halves plus 0.7
        // give, for a 200x200 input, centre (100.7, 100.7) and radius 80.
        canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f, bitmap.getHeight() / 2 + 0.7f,
                bitmap.getWidth() / 2 - 20, paint);
        // SRC_IN keeps source pixels only where the circle was drawn. The circle's colour is
        // replaced by the bitmap, so only its opacity matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * service_Enable must be at least as long as service_Name. Dates and Ratings must be at least
     * as long as Comments, since each row indexes them by the same position.
     */
    public void driver_info(Context context, String Name, String callNo, String registrationID, double rating, String vehicleID, String carType,
                            String carModel, String carYear, String carExhaust, boolean[] service_Enable, String[] service_Name, String[] Comments,
                            String[] Dates, double[] Ratings, Bitmap bitmapS, Bitmap bitmapT, Bitmap bitmapD, String carDoor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
        ListViewRelayout listViewRelayout = new ListViewRelayout();
        View layout = getLayoutInflater().inflate(R.layout.activity_driver_info, null);
        builder.setView(layout);

        TextView driver_Name = (TextView) layout.findViewById(R.id.tvName);
        TextView driver_CallNo = (TextView) layout.findViewById(R.id.tvCallno);
        TextView driver_registrationID = (TextView) layout.findViewById(R.id.tvRegistrationID);
        RatingBar driver_ratingBar = (RatingBar) layout.findViewById(R.id.ratingBar);
        TextView driver_vehicleID = (TextView) layout.findViewById(R.id.tvVehicleID);
        TextView driver_carType = (TextView) layout.findViewById(R.id.tvCarType);
        TextView driver_carModel = (TextView) layout.findViewById(R.id.tvCarModel);
        TextView driver_carYear = (TextView) layout.findViewById(R.id.tvCarYear);
        TextView driver_carExhaust = (TextView) layout.findViewById(R.id.tvCarExhaust);
        TextView driver_Endm = (TextView) layout.findViewById(R.id.driver_end);
        TextView driver_carDoor = (TextView) layout.findViewById(R.id.tvCarDoor);
        ListView driver_Service_View = (ListView) layout.findViewById(R.id.lv_service);
        ListView driver_Talk_View = (ListView) layout.findViewById(R.id.lv_talk);
        ImageView Iv1 = (ImageView) layout.findViewById(R.id.img_1);
        ImageView Iv2 = (ImageView) layout.findViewById(R.id.img_2);


        ImageView iv_driver = (ImageView) layout.findViewById(R.id.img_driver);
        LinearLayout linearLayout_driver = (LinearLayout) layout.findViewById(R.id.liner_driver);
        // With no driver photo, the whole driver row is hidden rather than left showing an empty
        // image.
        if (bitmapD != null)
            iv_driver.setImageBitmap(bitmapD);
        else
            linearLayout_driver.setVisibility(View.GONE);

        Iv1.setImageBitmap(bitmapS);
        Iv2.setImageBitmap(bitmapT);

        driver_Name.setText(Name);
        driver_CallNo.setText(callNo);
        driver_registrationID.setText(registrationID);
        driver_ratingBar.setNumStars(5);
        Log.e("--rating=", rating + "");
        // Converts the double to float through its text form, e.g. 4.5 becomes "4.5" and then
        // 4.5f.
        driver_ratingBar.setRating(Float.parseFloat(rating + ""));
        driver_vehicleID.setText(vehicleID);
        driver_carType.setText(carType);
        driver_carModel.setText(carModel);
        driver_carYear.setText(carYear);
        driver_carExhaust.setText(carExhaust);

        driver_carDoor.setText(carDoor);

        ArrayAdapter adapter = new ArrayAdapter<String>(MapActivity.this, R.layout.listtext_config_callon, R.id.tv_config_account_, service_Name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.tv_config_account_);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.img_config_input);
                // The box is only ever set checked here. A row whose service is disabled keeps
                // whatever state its view already had.
                if (service_Enable[position]) checkBox.setChecked(true);
                textView.setTextColor(Color.BLACK);
                textView.setText(service_Name[position]);
                return view;
            }
        };

        ArrayAdapter adapter2 = new ArrayAdapter<String>(MapActivity.this, R.layout.listtext_driver, R.id.tv_data, Comments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textViewDate = (TextView) view.findViewById(R.id.tv_data);
                RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_user);
                TextView tvComment = (TextView) view.findViewById(R.id.commit);
                textViewDate.setTextColor(Color.BLACK);
                textViewDate.setText(Dates[position]);
                tvComment.setTextColor(Color.BLACK);
                ratingBar.setRating(Float.parseFloat(Ratings[position] + ""));
                tvComment.setText(Comments[position]);
                return view;
            }
        };

        driver_Endm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when clicked, so it cancels whichever dialog was stored there
                // last. It is assigned further down, before show().
                noticeDialog_.cancel();
            }
        });

        driver_Service_View.setAdapter(adapter);
        driver_Talk_View.setAdapter(adapter2);
        // Heights are recalculated after both adapters are attached, so the rows are available to
        // size against.
        listViewRelayout.setListViewHeightBasedOnChildren(driver_Service_View);
        listViewRelayout.setListViewHeightBasedOnChildren(driver_Talk_View);

        noticeDialog_ = builder.create();
        noticeDialog_.show();
    }

    /**
     * Not cancelable, so only the two buttons close it. A rating of 0 is refused and the dialog
     * stays open.
     */
    public void Rating_Input(Context context) {
        final AlertDialog ratingDialog = (new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel)).create();
        ratingDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewone = inflater.inflate(R.layout.put_rating, null);
        Button btn_call = (Button) viewone.findViewById(R.id.btn_call);
        Button btn_close = (Button) viewone.findViewById(R.id.btn_close);
        final EditText editText = (EditText) viewone.findViewById(R.id.text_content2);
        final RatingBar ratingBar = (RatingBar) viewone.findViewById(R.id.rating);

        btn_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rating = ratingBar.getRating();
                Log.e("--rating", rating + "");
                if (rating == 0) {
                    Toast.makeText(context, "您尚未完成評分", Toast.LENGTH_SHORT).show();
                } else {
                    btnCallPhone.setVisibility(View.VISIBLE);
                    editAddress_here.setVisibility(View.VISIBLE);
                    img_myFavorite.setVisibility(View.VISIBLE);
                    img_Gps.setVisibility(View.VISIBLE);
                    editMemo.setVisibility(View.VISIBLE);
                    // Stops all pending auto-update posts before the call is dismissed on the
                    // server.
                    handler_Auto_Updata.removeCallbacksAndMessages(null);

                    // The network request runs off the main thread. Its result is handled back on
                    // the main looper, because the dialogs and views can only be touched there.
                    new Thread(new Runnable() {
                        public void run() {

                            String json = new PostRequest().DismissCurrentCallV20(sp.getString("Token", ""), editText.getText().toString(), sp.getString("JobID", ""), rating);
                            PostResponses PostResponses = new PostResponses();
                            PostResponses.DismissCurrentCallV20(json);

                            new Handler(context.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (PostResponses.isSuccess()) {
                                        // The stored call state is cleared on success and on
                                        // failure alike, so the app no longer treats a call as
                                        // active either way.
                                        editor.putBoolean("isCalling", false).apply();
                                        editor.putBoolean("有無叫車結果", false).apply();
                                        editor.putString("ClientID", "").apply();
                                        editor.putString("JobID", "").apply();
                                        editor.putBoolean("HasCurrentCall", false).apply();
                                        Log.e("--isCalling3", "" + sp.getBoolean("isCalling", false));
                                        Log.e("--有無叫車結果", "" + sp.getBoolean("有無叫車結果", false));
                                        Log.e("--ClientID", "" + sp.getString("ClientID", ""));
                                        Log.e("--JobID", "" + sp.getString("JobID", ""));
                                        Log.e("--HasCurrentCall", "" + sp.getBoolean("HasCurrentCall", false));
                                        new AlertDialog.Builder(MapActivity.this).setMessage("上傳成功").setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Restarts this activity so the screen comes back
                                                // without the order panel. The new instance keeps
                                                // the static callingMenu value.
                                                Intent intent = new Intent();
                                                intent.setClass(MapActivity.this, MapActivity.class);
                                                startActivity(intent);
                                                MapActivity.this.finish();
                                            }
                                        }).show();
                                    } else {
                                        editor.putBoolean("isCalling", false).apply();
                                        editor.putBoolean("有無叫車結果", false).apply();
                                        editor.putString("ClientID", "").apply();
                                        editor.putString("JobID", "").apply();
                                        editor.putBoolean("HasCurrentCall", false).apply();
                                        Log.e("--isCalling4", "" + sp.getBoolean("isCalling", false));
                                        Log.e("--有無叫車結果", "" + sp.getBoolean("有無叫車結果", false));
                                        Log.e("--ClientID", "" + sp.getString("ClientID", ""));
                                        Log.e("--JobID", "" + sp.getString("JobID", ""));
                                        Log.e("--HasCurrentCall", "" + sp.getBoolean("HasCurrentCall", false));
                                        new AlertDialog.Builder(MapActivity.this).setMessage("上傳失敗,請重新操作").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                MapActivity.this.finish();
                                                Intent intent = new Intent();
                                                intent.setClass(MapActivity.this, MapActivity.class);
                                                startActivity(intent);
                                                MapActivity.this.finish();
                                            }
                                        }).show();
                                    }
                                }
                            });
                        }
                    }).start();

                    // Closes the rating dialog right after starting the upload, without waiting
                    // for its result.
                    ratingDialog.cancel();
                }
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ratingDialog.cancel();
            }
        });
        ratingDialog.setView(viewone);
        ratingDialog.show();
    }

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
                                                                String json = AddressToLocationHTTP(list_Vicinity.get(position));
                                                                Handler mainHandler = new Handler(context.getMainLooper());
                                                                mainHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The second argument is the dialog's text at the
                                                                        // moment this runs, not the picked place's vicinity.
                                                                        parseAddress(json, editText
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
                                                String json = AddressToLocationHTTP(editText.getText().toString());
                                                Handler mainHandler = new Handler(context.getMainLooper());
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        parseAddress(json, editText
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
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(new Runnable() {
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
                            mScrollview.post(() -> mScrollview.fullScroll(ScrollView.FOCUS_DOWN));
                            Handler mainHandler = new Handler(context.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a non-null, successful response fills in the payment
                                    // summary and closes the code dialog. Otherwise the progress
                                    // dialog is hidden and the reason shown.
                                    if (result != null) {
                                        if (getPaymentCodeRsp.isSuccess()) {
                                            Code_Trade = getPaymentCodeRsp.getCode();
                                            司機_DriverID = getPaymentCodeRsp.getAndroidPay_DriverID();
                                            editor.putString("AndroidPay_DriverID", 司機_DriverID).apply();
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
                                        } else {
                                            hideProgressDialog();
                                            showMessage(getPaymentCodeRsp.getReason());
                                        }
                                    } else {
                                        hideProgressDialog();
                                        showMessage("網路異常，請再試一次!");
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
        // Rows come from name, so row 0 is always "不使用優惠券". Checking row 0 when rows are first
        // drawn with nothing checked makes that the default, matching CouponName set above.
        ArrayAdapter<String> adapter_coupon = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //默认选中第一个
                if (lv_Code.getCheckedItemPosition() == ListView.INVALID_POSITION) lv_Code.setItemChecked(0, true);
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
                    if (lv_Code.getCheckedItemPosition() == ListView.INVALID_POSITION) lv_Code.setItemChecked(0, true);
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
        // 切換 lists the stored cards; the one picked replaces the card this payment uses.
        tv_切換.setOnClickListener(v -> {
            final Change_Card change_card = new Change_Card(context);
            change_card.noticeDialog.setOnDismissListener(d -> {
                if (change_card.getBanKCardKey() != null) {
                    CardKey = change_card.getBanKCardKey();
                    CardToken = change_card.getBankCardToken();
                    tv_信用卡卡號.setText(change_card.getBanKNumber());
                    tv_信用卡銀行.setText(change_card.getBankName());
                }
            });
        });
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
                        new LineMainActivity(context, sp.getString("LoginID", ""), final_taxiFare,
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
                                    LOAD_PAYMENT_DATA_REQUEST_CODE);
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
                                                    MediaPlayer coin = MediaPlayer.create(MapActivity.this, R.raw.coin3);
                                                    coin.setOnCompletionListener(MediaPlayer::release);
                                                    coin.start();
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

                            new LineMainActivity(context, sp.getString("LoginID", ""), final_taxiFare,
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
                case "TapPay":
                    title_選擇信用卡.setVisibility(View.VISIBLE);
                    loadCardList(TradeType);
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
                        // With no stored card, the user is asked to add one instead.
                        if (PostResponses.list_CardKey.isEmpty()) {
                            new Handler(context.getMainLooper()).post(() -> showDirectPayDialog(context));
                            return;
                        }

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

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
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


        final AlertDialog TaxiFare_dialog = builder.create();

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

                        // The fare must be a whole number of one to nine digits and at least 70
                        // before checkByCarFare runs. For example, "65" fails here, while "75"
                        // goes on to checkByCarFare; if that check fails, the user is told the
                        // last digit must be 0 or 5.
                        if (taxi_Fare.matches("\\d{1,9}") &&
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
            searchText = editText.getText().toString(); //帶入檢索值
        }

        // 耗時方法寫在這裡
        @Override
        protected String doInBackground(Integer... params) {

            // The response goes into the shared jsonString field rather than the return value, and
            // onPostExecute reads that field.
            jsonString = searchPlaces("地址", searchText, Lat, Lng);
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
            searchText = editText.getText().toString(); //帶入檢索值
        }

        // 耗時方法寫在這裡
        @Override
        protected String doInBackground(Integer... params) {

            jsonString = searchPlaces("地標", searchText, Lat, Lng);
            // Parsed here, as a place without vicinity waits for its address lookup.
            parseJsonPlace(jsonString);
            return null;
        }

        // Task 執行完成時拿 doInBackground 回傳的結果做後續處理
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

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
            String jsonString = _PostRequest.AndroidPayWithPrime_QRCode(sp.getString("LoginID", ""), final_taxiFare, Constants.AppID,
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
                    mp.setOnCompletionListener(MediaPlayer::release);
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
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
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

                            Log.e("--WithCQRCode", "" + jsonString);

                            if (jsonString != null) {

                                _PostResponses.GetDriverInfoWithCQRCode(jsonString);
                                //將結果丟入變數
                                Boolean isSuccess = _PostResponses.isSuccess();
                                // These are kept in fields rather than locals because onSuccess
                                // sends 司機_DriverID and 司機_Name with the payment after this thread
                                // has ended.
                                司機_DriverID = _PostResponses.getAndroidPay_DriverID();
                                editor.putString("AndroidPay_DriverID", 司機_DriverID).apply();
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

    public class CheckCallResultTask extends AsyncTask<Integer, Void, String> {
        String ETA="";
        String JobID="";
        String VehicleID="";
        String Reason="";
        String CallNo="";
        boolean IsAuth=false;
        String ClientID;
        boolean IsDispatching=false;
        boolean IsSuccess=false;
        boolean HasRecord=false;
        @Override
        protected String doInBackground(Integer... params) {
            Log.e("--ClientID", "重新取得任務" + sp.getString("ClientID", ""));
            PostRequest request = new PostRequest();
            String json = request.CheckCallResultJsonV20(sp.getString("Token", ""), sp.getString("ClientID", ""));
            PostResponses jsonResponse = new PostResponses();
            try {
                // Any failure in the request or parse leaves every field at its default.
                // onPostExecute then sees IsDispatching and HasRecord false and shows the
                // no-result dialog instead of retrying.
                jsonResponse.CheckCallResultJsonV20(json);
                IsDispatching = jsonResponse.isDispatching();
                HasRecord = jsonResponse.isHasRecord();
                IsSuccess = jsonResponse.isSuccess();
                Reason = jsonResponse.getReason();
                CallNo = jsonResponse.getCallNo();
                ClientID = jsonResponse.getClientID();
                ETA = jsonResponse.getETA();
                JobID = jsonResponse.getJobID();
                VehicleID = jsonResponse.getVehicleID();
            }catch (Exception e){
                Log.e("--ClientID", "重新取得任務錯誤");
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (!IsDispatching) {
                // A final result clears the calling flag, marks a result as present, shows it and
                // starts the auto-update before closing the progress dialog.
                if (HasRecord) {
                    editor.putBoolean("isCalling", false).apply();
                    editor.putBoolean("有無叫車結果", true).apply();
                    new CallTaxiSelect().show_Reslut(context, IsSuccess, Reason, CallNo, VehicleID, ETA, true);
                    Auto_Updata();

                    if (dialog_s != null) {
                        if (dialog_s.isShowing()) {
                            dialog_s.cancel();
                        }
                    }
                }else{
                    //沒有叫車結果=true
                    new CallTaxiSelect().show_Reslut(context, false, Reason, CallNo, VehicleID, ETA, false);
                    if (dialog_s != null && dialog_s.isShowing()) {
                        dialog_s.cancel();
                    }
                }
            }else{//IsDispatching = true
                // While the server is still dispatching, poll again five seconds later with a new
                // task, because an AsyncTask instance can be executed only once. The wait is
                // posted, so the main thread is not held. Polling stops when IsDispatching comes
                // back false or the screen is destroyed.
                handler_Auto_Updata.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //重試
                        new CheckCallResultTask().execute();
                    }
                }, 5000);
            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each retry is a new task, so the previous progress dialog is dismissed first to
            // avoid stacking them.
            if(dialog_s != null) {
                if (dialog_s.isShowing()) {
                    dialog_s.dismiss();
                }
            }
            // Reason is still empty here because onPreExecute runs before doInBackground fills it,
            // so every poll shows an empty progress message.
            Var.dialog_Msg = Reason;
            dialog_s= ProgressDialog.show(context, "提示", Var.dialog_Msg, true);
        }
    }

    public class GetDriverPicture extends AsyncTask<Integer, Void, String> {
        String ImageData = "";
        double Rating_ = 0.0;
        Bitmap bitmap;
        Float Rating;

        @Override
        protected String doInBackground(final Integer ... params) {
            PostRequest request = new PostRequest();
            String json = request.DriverThumbnailV20(sp.getString("Token", ""), sp.getInt("DriverID", 0), 800, 800);
            // The flag is read after the request returns. When it is false, bitmap and Rating stay
            // null and onPostExecute shows the error instead of the menu.
            if (Var.isCallcurrect) {
                PostResponses jsonResponse = new PostResponses();
                jsonResponse.DriverThumbnailV20(json);
                ImageData = jsonResponse.getImageData();
                Rating_ = jsonResponse.getRating();
                // Converts through the string form, e.g. 4.5 becomes "4.5" and then 4.5f.
                Rating = Float.parseFloat(Rating_ + "");
                // A DriverID of 0 (the stored default) or the literal text "null" for the image
                // falls back to Var.DefaultImageData.
                if (sp.getInt("DriverID", 0) != 0 && !ImageData.equals("null"))
                    bitmap = getCroppedBitmap(LikeDislikeDriverList.onDecodeClicked(ImageData));
                else
                    bitmap = getCroppedBitmap(LikeDislikeDriverList.onDecodeClicked(Var.DefaultImageData));
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (Var.isCallcurrect)menu(CallNo, CallStatus, CallDistance, CallETADT, bitmap, Rating, false);
            else {
                new OneAlertdialog().show_Finish(context, "提示", "網路異常,請重新登入!\n錯誤代碼0005", "確定");
            }
        }
    }

    // region 二級頁面start_selectServices
    /**
     * Created with new as a helper rather than started as an activity, so it has no lifecycle of
     * its own. Every dialog is built on a Context passed in or on the outer activity's context.
     * This is an inner, non-static class: it reads and writes MapActivity's dialogX, customPayWay,
     * distance, duration, taxiFare and Reason.
     */
    public class CallTaxiSelect extends AppCompatActivity {
        ArrayList payWays;
        String StringToken;
        JSONObject jsonObject;
        JSONObject jsonObjectOFF;
        JSONObject jsonObjectON;
        List<Boolean> listIsSelect;
        List<String> listName;
        AlertDialog noticeDialog;
        TextView tv_distance;
        TextView tv_duration;
        TextView tv_fare;
        TextView tv_getOff;
        TextView tv_showmsg;
        AlertDialog noticeDialogX=null;
        SharedPreferences.Editor editor = null;
        String Prompt = "";
        public void callTaxi_sure(final Context context, final String address_on, final String PayWay, String address_on_Save, String taxiFare, String distance, String duration, boolean IsTaxilife, String Service, String Prompt, final String CarModelVaule) {

            sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            editor = sp.edit();
            String[] items = {"確定叫車", "僅新增常用地址","取消"};
            AlertDialog.Builder myDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            View v = LayoutInflater.from(context).inflate(R.layout.calltaxi_select_dialog, null);
            myDialog.setView(v);
            ListView listView_exit = (ListView) v.findViewById(R.id.listView_sure);
            TextView tv_address_on = (TextView) v.findViewById(R.id.calltaxi_select_address_on);
            TextView tv_address_off = (TextView) v.findViewById(R.id.calltaxi_select_address_off);
            TextView tv_calltaxi_select_payway = (TextView) v.findViewById(R.id.calltaxi_select_payway);
            TextView tv_Service_demand = (TextView) v.findViewById(R.id.service_demand);
            TextView tv_Prompt = (TextView) v.findViewById(R.id.prompt);
            TextView tv_car_model_sure = (TextView) v.findViewById(R.id.car_model_sure);
            TextView tv_car_type = (TextView) v.findViewById(R.id.car_type);
            LinearLayout LinearLayout_show = (LinearLayout) v.findViewById(R.id.calltaxi_select_linear);

            // The Class preference defaults to "一般計程車", which hides the car type row. The car
            // model row is shown only for "多元通用".
            if(sp.getString("Class", "一般計程車").equals("一般計程車"))tv_car_type.setVisibility(View.GONE);
            else {
                tv_car_type.setText("用車種類 : "+sp.getString("Class", "多元商務"));
            }
            if(sp.getString("Class", "一般計程車").equals("多元通用"))tv_car_model_sure.setText("車型 : "+CarModelVaule);
            else {
                tv_car_model_sure.setVisibility(View.GONE);
            }

            // "服務需求:" is the unfilled default, the same as Service_demand, so the row is hidden in
            // that case.
            if (!Service.equals("服務需求:"))
                tv_Service_demand.setText("服務需求 : " + Service);
            else
                tv_Service_demand.setVisibility(View.GONE);
            if (!Prompt.equals(""))
                tv_Prompt.setText("交代事項 : " + Prompt);
            else
                tv_Prompt.setVisibility(View.GONE);


            // The pickup note is appended on a second line only when one is stored.
            if (sp.getString("上車備註", "").equals("")) {
                tv_address_on.setText("上車地址 : " + address_on);
            } else {
                tv_address_on.setText("上車地址 : " + address_on + "\n備註:" + sp.getString("上車備註", ""));

            }

            tv_address_off.setText("目的地 : " + sp2.getString("下車目的地", ""));

            tv_calltaxi_select_payway.setText("付款方式 : " + PayWay);



            if (IsTaxilife) {
                LinearLayout_show.setVisibility(View.GONE);
            }else{
                TextView tv_taxi_life_fare = (TextView) v.findViewById(R.id.calltaxi_taxifare);
                TextView tv_taxi_life_distance = (TextView) v.findViewById(R.id.calltaxi_distance);
                TextView tv_taxi_life_duration = (TextView) v.findViewById(R.id.calltaxi_duration);
                tv_taxi_life_fare.setTextColor(Color.RED);
                tv_taxi_life_distance.setTextColor(Color.RED);
                tv_taxi_life_duration.setTextColor(Color.RED);
                // A fare of "0" means no estimate, so the whole fare block is hidden. Distance is
                // whole meters cut down by integer division, e.g. "12800" gives 12 km and anything
                // under 1000 gives 0. A non-integer string makes Integer.valueOf throw.
                if ( !taxiFare.equals("0")){
                    tv_taxi_life_fare.setText("預估車資 : " + taxiFare + " 元" );
                    // distance is given in meters
                    tv_taxi_life_distance.setText("預估車程 : " + Integer.valueOf(distance) / 1000 + " 公里");
                    tv_taxi_life_duration.setText("預估里程 : " + duration + " 分鐘");
                }
                else{
                    LinearLayout_show.setVisibility(View.GONE);
                }

            }


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.history_list_dialogtext, R.id.tv_history_dialog, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are recycled, so the color is reset to blue on every bind before the
                    // first row, the call confirmation, is turned red.
                    View view = super.getView(position, convertView, parent);
                    TextView txtview = (TextView) view.findViewById(R.id.tv_history_dialog);
                    txtview.setTextColor(Color.BLUE);
                    if (position == 0) {
                        txtview.setTextColor(Color.RED);
                    }
                    return view;
                }
            };
            listView_exit.setAdapter(adapter);
            listView_exit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // noticeDialogX is assigned before show(), so it is set by the time any row
                    // can be clicked.
                    if (position == 0) {
                        noticeDialogX.dismiss();
                        // The car type is picked by the static ClassPosition index, which must lie
                        // within CarClass.CarType.
                        new CallTaxiTask(context, sp.getString("Callon_Like", ""), CarClass.CarType[MapActivity.ClassPosition], CarModelVaule).execute();//發出叫車
                    }
                    if (position == 1) {

                        // The address-book request runs off the main thread. Looper.prepare gives
                        // this thread a looper so the result dialog can be built on it, and
                        // Looper.loop blocks until that looper quits, keeping the thread alive.
                        Runnable runnable_Update = new Runnable() {
                            @Override
                            public void run() {
                                PostRequest request = new PostRequest();
                                PostResponses jsonResponse = new PostResponses();
                                String json = request.CRUDAddressBookCreate(MapActivity.sp.getString("Token", ""), "Create", address_on, sp.getString("上車備註", ""));
                                jsonResponse.CRUDAddressBookJsonV20(json);
                                String reason = jsonResponse.getReason();
                                Looper.prepare();
                                new OneAlertdialog().dialog_addsuccess(context, reason, reason);
                                Looper.loop();
                            }
                        };

                        Thread thread = new Thread(runnable_Update);
                        thread.start();
                        noticeDialogX.dismiss();
                    }
                    if (position == 2) {
                        noticeDialogX.dismiss();
                    }
                }
            });
            noticeDialogX = myDialog.create();
            noticeDialogX.show();
            noticeDialogX.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);// 让确定和取消居中显示
            // The title view is looked up by its framework id name and may not exist, hence the
            // null check.
            TextView alertTitle = (TextView) noticeDialogX.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
            if (alertTitle != null) {
                alertTitle.setTextColor(Color.BLACK); // 改变标题文字颜色
                alertTitle.setGravity(Gravity.CENTER);
            }

        }

        public void show_NoGetON(final Context context) {
            String[] items = {"重新叫車", "刪除叫車單", "取消"};
            AlertDialog.Builder myDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            final AlertDialog dialogX = myDialog.create();
            // Not cancelable, so the user has to pick one of the three rows.
            dialogX.setCancelable(false);
            View v = LayoutInflater.from(context).inflate(R.layout.calltaxi_nogeton, null);
            ListView listView_nogeton = (ListView) v.findViewById(R.id.listview_nogeton);
            listView_nogeton.setAdapter(new ArrayAdapter<String>(context, R.layout.history_list_dialogtext, R.id.tv_history_dialog, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView txtview = (TextView) view.findViewById(R.id.tv_history_dialog);
                    txtview.setTextColor(Color.BLUE);
                    if (position == 2) {
                        txtview.setTextColor(Color.RED);
                    }
                    return view;
                }
            });
            listView_nogeton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears all stored call state before placing the call again with the chosen
                    // car class, an empty pickup preference and car model.
                    if (position == 0) {
                        dialogX.dismiss();
                        MapActivity.callingMenu = 0;
                        editor.putBoolean("有無叫車結果", false).apply();
                        editor.putBoolean("HasCurrentCall", false).apply();
                        editor.putBoolean("isCalling", false).apply();
                        editor.putString("JobID", "").apply();
                        editor.putString("ClientID", "").apply();
                        new CallTaxiTask(context, "", CarClass.CarType[MapActivity.ClassPosition], "").execute();
                    }
                    // Deleting the call clears the same keys plus Prompt and Callon_Like, drops
                    // every pending auto-update callback, and reopens MapActivity with CLEAR_TOP
                    // so activities above it are finished.
                    if (position == 1) {
                        dialogX.dismiss();
                        editor.putBoolean("isCalling", false).apply();
                        editor.putBoolean("有無叫車結果", false).apply();
                        editor.putString("ClientID", "").apply();
                        editor.putString("JobID", "").apply();
                        editor.putBoolean("HasCurrentCall", false).apply();
                        editor.putString("Prompt", "").apply();
                        editor.putString("Callon_Like", "").apply();
                        MapActivity.this.timeP = 0L;
                        Var.dialog_Msg = "刪除中...請稍後";
                        MapActivity.this.handler_Auto_Updata.removeCallbacksAndMessages(null);
                        Intent intent = new Intent();
                        intent.setClass(MapActivity.this, MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    if (position == 2) {
                        dialogX.dismiss();
                    }
                }
            });
            myDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogX.setView(v);
            dialogX.show();
        }

        CallTaxiSelect(Context context, String start_address) {

            sp2 = context.getSharedPreferences("Config2", Context.MODE_PRIVATE);
            sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            editor = sp.edit();
            MapActivity.this.editor2 = sp2.edit();
            // This StartAddress is the inner String field, which hides the outer TextView of the
            // same name, so the outer view is not touched here.
            StartAddress = start_address;
        }

        /**
         * Field initializers below run before this body despite their textual order. sp, sp2 and
         * editor are the inner fields, hiding the outer ones of the same name, while editor2 is
         * written on the outer activity.
         */
        CallTaxiSelect() {
            sp2 = MapActivity.this.context.getSharedPreferences("Config2", Context.MODE_PRIVATE);
            sp = MapActivity.this.context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            editor = sp.edit();
            MapActivity.this.editor2 = sp2.edit();
        }

        String GetOff = "";//下車目的地
        String Distance = "0";
        String Duration = "0";
        String TaxiFare = "0";
        boolean isGone = true;
        String[] Mode = {"即時", "指派", "預約"};
        String Source = "Android";
        String StartAddress = "";
        double Lat = 0;
        double Lng = 0;
        String TaxiServices = "";
        String Service_demand = "服務需求:";
        String ClientID = "";
        String AddressMemo = "";
        String AppointDate = "";
        String EndAddress = "";
        String CarModelVaule = "不拘";
        double address_on_Lat = 0.0;
        double address_on_Lng = 0.0;

        double address_off_Lat = 0.0;

        double address_off_Lng = 0.0;

        String json_String = "";
        SharedPreferences sp2;
        SharedPreferences sp;

        //====進階叫車========================

        void check_utils(final Context context, final String address_on, final String payway, final String address_off, final String TaxiFare, final String Distance, final String Duration, final boolean isGone) {
            // With at most one call type there is nothing to choose, so the saved 快速叫車 flag picks
            // quick or advanced calling directly; otherwise the user picks in a dialog. All three
            // paths pass the GetOff field, not the address_off argument.
            if (listCallTypeName.size() <= 1) {
                if (sp2.getBoolean("快速叫車", false)) {
                    callTaxi_sure(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, Service_demand, Prompt, "");
                } else {
                    CallTaxi_Advanced(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, TaxiServices);
                }
            } else {
                dialog_call_NoInfo(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone);
            }
        }

        void dialog_call_NoInfo(final Context context, final String address_on, final String payway, String mAddress_off, final String TaxiFare, final String Distance, final String Duration, final boolean isGone) {
            // Leading spaces push the item text toward the middle of the list. Index 0 is quick
            // calling and index 1 is advanced calling, matching the which checks below.
            final String[] callTypes = {"                  快速叫車", "                  進階叫車"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder.setTitle("請選擇叫車方式");
            // Back and outside taps do not close this dialog, so the only ways out are picking an
            // item or pressing 取消.
            builder.setCancelable(false);
            builder.setItems(callTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        dialog.dismiss();
                        callTaxi_sure(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, Service_demand, Prompt, "");

                    } else if (which == 1) {
                        dialog.dismiss();
                        CallTaxi_Advanced(context, address_on, payway, GetOff, TaxiFare, Distance, Duration, isGone, TaxiServices);
                    }
                }
            });
            // The empty listener is enough, because AlertDialog dismisses itself after any button
            // click.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            final AlertDialog dialog = builder.create();
            ListView listView = dialog.getListView();

            listView.setDivider(new ColorDrawable(Color.WHITE)); // set color
            listView.setDividerHeight(1); // set height
            dialog.show();
            // getButton returns null until the dialog has been shown, so this must stay after
            // show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));
            // The title view is looked up by its framework id name, which can resolve to nothing,
            // hence the null check below.
            int alertTitle = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView tvTitle = (TextView) dialog.findViewById(alertTitle);
            if (tvTitle != null) {
                tvTitle.setGravity(Gravity.CENTER);
            }
        }

        void editGetONDialog(final Context context, final String address_on, final String payway, final String editAdress) {
            final AlertDialog.Builder mDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            final View view = LayoutInflater.from(context).inflate(R.layout.dialog_editaddress, null);
            editText = view.findViewById(R.id.edit_address_edit);
            editText.setText(editAdress);
            editText.requestFocus();
            final TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            tv2.setText("提示:可以輸入地址【關鍵字】");
            editText.setHint("請輸入地址或地標");
            // Starts an address lookup for the prefilled text; each later edit starts another one.
            new AutoGetAddress().execute();
            final Button buttonGps = view.findViewById(R.id.btn_gps);
            final Button button2 = view.findViewById(R.id.btn_place_cancel);
            final ImageView btn_clear = view.findViewById(R.id.image_clear);

            mDialog.setView(view);
            mDialog.setCancelable(false);
            buttonGps.setText("確認");


            lv = (ListView) view.findViewById(R.id.edit_address_listview);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Setting the text from the list also fires onTextChanged, so picking an item
                    // starts another AutoGetAddress.
                    String selectedFromList = (lv.getItemAtPosition(position).toString());
                    editText.setText(selectedFromList);
                    // Moves the cursor to the end of the chosen address.
                    editText.setSelection(editText.getText().length());

                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tv2.setVisibility(View.GONE);
                    new AutoGetAddress().execute();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            buttonGps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stored distance, duration, fare and reason are zeroed first, so a failed
                    // lookup below leaves zeros rather than the previous trip's values.
                    editor.putInt("distance", 0).apply();
                    editor.putInt("duration", 0).apply();
                    editor.putInt("taxiFare", 0).apply();
                    editor.putString("Reason", "").apply();
                    var.setCallBtn(false);
                    // Input made only of spaces or line breaks counts as empty and shows the toast
                    // instead.
                    if (!editText.getText().toString().trim().replace("\n", "").equals("")) {
                        // Geocoding goes over HTTP and must not run on the main thread; parsing is
                        // posted back to the main looper afterwards.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                editAddress_dialog.cancel();
                                // The typed text is stored as 下車目的地 before it is read back below
                                // for jsonObjectOFF.
                                editor2.putString("下車目的地", editText.getText().toString()).apply();
                                editor.putString("上車備註", edit_memo.getText().toString()).apply();
                                dialogX.cancel();
                                final String json = MapUtils.AddressToLocationHTTP(editText.getText().toString());
                                new Handler(context.getMainLooper()).post(new Runnable() {

                                    public void run() {


                                        address_off_Lat = address_off_Lng = 0.0;
                                        try {
                                            JSONObject jsonRootObject = new JSONObject(json);
                                            // Expects results[0].geometry.location with lat and
                                            // lng. With an empty results array opt(0) gives null,
                                            // the next line throws, the generic catch swallows it,
                                            // and the destination coordinates stay 0.0 rather than
                                            // an earlier destination's.
                                            JSONObject json1 = (JSONObject) jsonRootObject.getJSONArray("results").opt(0);
                                            jsonObject2 = new JSONObject(json1.getString("geometry"));
                                            jsonObject2 = new JSONObject(jsonObject2.getString("location"));
                                            jsonObjectON = new JSONObject(jsonObject2.toString());
                                            jsonObjectOFF = new JSONObject(parseAddress(sp2.getString("下車目的地", GetOff)));
                                            address_on_Lat = Double.parseDouble(jsonObjectON.optString("lat"));
                                            address_on_Lng = Double.parseDouble(jsonObjectON.optString("lng"));
                                            address_off_Lat = Double.parseDouble(jsonObjectOFF.optString("lat"));
                                            address_off_Lng = Double.parseDouble(jsonObjectOFF.optString("lng"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e("--buttonGps", "--JSONException");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Copied after the try, so these hold 0.0 when parsing
                                        // failed.
                                        finalAddress_off_Lat = address_off_Lat;
                                        finalAddress_off_Lng = address_off_Lng;


                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // These are CallTaxiSelect's own Lat and Lng, which
                                                // shadow MapActivity's fields. A missing pickup
                                                // position falls back to "0.0".
                                                Lat = Double.valueOf(sp.getString("叫車緯度", "0.0"));
                                                Lng = Double.valueOf(sp.getString("叫車經度", "0.0"));
                                                // Fare calculation runs on a second worker thread
                                                // because it is started from the main looper.
                                                String msg = TaxiFareCalculatorAdv_immediate(sp2.getString("下車目的地", GetOff), address_on, Lat, Lng, finalAddress_off_Lat, finalAddress_off_Lng);
                                                try {
                                                    jsonObject = new JSONObject(msg);
                                                    // The reply must hold integer Distance, Duration and
                                                    // TaxiFare plus a string Reason; if any is missing,
                                                    // the JSONException skips both the saving and
                                                    // CallTaxi_Advanced.
                                                    distance = jsonObject.getInt("Distance");
                                                    duration = jsonObject.getInt("Duration");
                                                    taxiFare = jsonObject.getInt("TaxiFare");
                                                    Reason = jsonObject.getString("Reason");

                                                    editor.putInt("distance", distance).apply();
                                                    editor.putInt("duration", duration).apply();
                                                    editor.putInt("taxiFare", taxiFare).apply();
                                                    editor.putString("Reason", Reason).apply();
                                                    Log.e("--CallTaxi_Advanced2", sp.getInt("TaxiFare", 0) + "" + sp.getInt("Distance", 0) + "" + sp.getInt("Duration", 0));

                                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Duration goes through getMins before display, and
                                                            // the destination is read from edit_address_off at
                                                            // this moment.
                                                            CallTaxi_Advanced(context, address_on, payway, edit_address_off.getText().toString(), taxiFare + "", distance + "", getMins(duration) + "", false, TaxiServices);
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        Toast toast = Toast.makeText(context, "請輸入地址!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, -200);
                        toast.show();
                    }
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closing the editor hands focus back to the pickup address view.
                    editAddress_dialog.cancel();
                    tv_address_on.setFocusable(true);
                    tv_address_on.setFocusableInTouchMode(true);
                    tv_address_on.requestFocus();
                }
            });
            btn_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });

            editAddress_dialog = mDialog.create();
            editAddress_dialog.show();
            // Window gravity is set after show() so the editor sits at the top, leaving room below
            // for the on-screen keyboard.
            editAddress_dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        void parseToLatLng(String address) {
            try {
                JSONObject jsonObject = new JSONObject(getEditHereAddress(address));
                // optString gives an empty string for a missing key, and Double.parseDouble then
                // throws NumberFormatException, which the JSONException catch does not handle.
                final double AddressLat = Double.parseDouble(jsonObject.optString("AddressLat"));
                final double AddressLng = Double.parseDouble(jsonObject.optString("AddressLng"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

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
            sp =  context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            sp2 = context.getSharedPreferences("Config2", Context.MODE_PRIVATE);
            editor = sp.edit();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);

            dialogX = builder.create();
            View view = LayoutInflater.from(context).inflate(R.layout.activity_calltaxi_advanced, null);

            TextView payWaySet = view.findViewById(R.id.payway_set);
            TextView btn_cancel = view.findViewById(R.id.tv_cancel_a);
            tv_address_on = view.findViewById(R.id.tv_address_on);
            TextView tv_payway = view.findViewById(R.id.tv_payway);
            final TextView tv_services_set = view.findViewById(R.id.tv_calltaxi_set);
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

            tv_payway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is rebuilt on every tap so that the preference flags are read
                    // fresh. Entries are removed by value, and "取消" must stay last, because the
                    // adapter colours the last row red and the click handler matches it by text.
                    payWays = new ArrayList();
                    payWays.add("現金/企業簽單");
                    payWays.add("MenGo卡扣抵");
                    payWays.add("GooglePay");
                    payWays.add("LINE Pay");
                    payWays.add("企業電子簽單");
                    payWays.add("實體信用卡");
                    payWays.add("支付寶");
                    payWays.add("取消");
                    if(!sp.getBoolean("GooglePay",false))
                    {
                        payWays.remove("GooglePay");
                    }
                    if(!sp.getBoolean("企業帳號綁定",false))
                    {
                        payWays.remove("企業電子簽單");
                    }
                    if(!sp.getBoolean("IsLinePay",false))
                    {
                        payWays.remove("LINE Pay");
                    }
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
                    View v2 = LayoutInflater.from(context).inflate(R.layout.history_list_dialog, null);
                    builder.setView(v2);
                    ListView lv = v2.findViewById(R.id.history_listview_dialog);
                    TextView tv_settitle = v2.findViewById(R.id.tv_settitle);
                    tv_settitle.setText("請選擇付款方式");
                    tv_settitle.setGravity(Gravity.CENTER);
                    lv.setAdapter(new ArrayAdapter<String>(context,R.layout.history_list_dialogtext,R.id.tv_history_dialog,payWays) {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            TextView text = row.findViewById(R.id.tv_history_dialog);
                            text.setTextColor(Color.BLUE);
                            if (position ==  payWays.size() -1) {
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
                            tv_payway.setText(customPayWay);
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
                    // This is the same list as the tv_payway picker, but choosing MiraTix here first
                    // checks the card binding.
                    payWays = new ArrayList();
                    payWays.add("現金/企業簽單");
                    payWays.add("MenGo卡扣抵");
                    payWays.add("GooglePay");
                    payWays.add("LINE Pay");
                    payWays.add("企業電子簽單");
                    payWays.add("實體信用卡");
                    payWays.add("支付寶");
                    payWays.add("取消");
                    if(!sp.getBoolean("GooglePay",false))
                    {
                        payWays.remove("GooglePay");
                    }
                    if(!sp.getBoolean("企業帳號綁定",false))
                    {
                        payWays.remove("企業電子簽單");
                    }
                    if(!sp.getBoolean("IsLinePay",false))
                    {
                        payWays.remove("LINE Pay");
                    }
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
                    View v2 = LayoutInflater.from(context).inflate(R.layout.history_list_dialog, null);
                    builder.setView(v2);
                    ListView lv = v2.findViewById(R.id.history_listview_dialog);
                    TextView tv_settitle = v2.findViewById(R.id.tv_settitle);
                    tv_settitle.setText("請選擇付款方式");
                    tv_settitle.setGravity(Gravity.CENTER);
                    lv.setAdapter(new ArrayAdapter<String>(context,R.layout.history_list_dialogtext,R.id.tv_history_dialog,payWays) {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            TextView text = row.findViewById(R.id.tv_history_dialog);
                            text.setTextColor(Color.BLUE);
                            if (position ==  payWays.size() -1) {
                                text.setTextColor(Color.RED);
                            }
                            return row;
                        }
                    });
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                            String selected = lv.getItemAtPosition(position).toString();
                            if(selected.equals("取消"))
                            {
                                noticeDialog.cancel();
                            }
                            else if(selected.contains("MenGo卡扣抵")){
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
                                                        CTManager.Shared().setBinding(response.IsSuccess);
                                                        if(response.IsSuccess){
                                                            // position is final so it can be read from this
                                                            // delayed Runnable.
                                                            customPayWay = lv.getItemAtPosition(position).toString();
                                                            editor.putString("customPayWay",customPayWay).apply();
                                                            tv_payway.setText(customPayWay);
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
                                tv_payway.setText(customPayWay);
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
                    // "取消" is last so that it is drawn red.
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
            tv_services_set.setOnClickListener(new View.OnClickListener() {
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
                                tv_payway.setText("現金/企業簽單");
                            }
                            else
                            {
                                if(payway.equals("企業電子簽單"))
                                {
                                    if(!sp.getBoolean("企業帳號綁定",false))
                                        tv_payway.setText("現金/企業簽單");
                                    else
                                        tv_payway.setText(payway);
                                }
                                else if(payway.equals("GooglePay"))
                                {
                                    if(!sp.getBoolean("GooglePay",false))
                                        tv_payway.setText("現金/企業簽單");
                                    else
                                        tv_payway.setText(payway);
                                }
                                else
                                    tv_payway.setText(payway);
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

        /**
         * This gives the anonymous listeners below access to the enclosing MapActivity instance.
         */
        MapActivity outerActivity() {
            return MapActivity.this;
        }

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

        void set_Services(Context context, String address_on, String payway, String address_off, String TaxiFare, String Distance, String Duration, boolean isGone) {
            if (noticeDialog != null) {
                if (noticeDialog.isShowing()) {
                    noticeDialog.cancel();
                }
            }

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
            sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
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
            final Integer toggleCounts[] = new Integer[Set_TaxiServices.length];
            for (int i = 0; i < Set_TaxiServices.length; i++) {
                toggleCounts[i] = 1;
            }

            // The selection string restarts empty each time the dialog opens, matching the freshly
            // reset counters.
            TaxiServices = "";
            mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int listItemPosition, long l) {
                    CheckBox chkbox = view.findViewById(R.id.ch);
                    String Services = mListView.getItemAtPosition(listItemPosition).toString();
                    toggleCounts[listItemPosition]++;
                    if (toggleCounts[listItemPosition] % 2 == 0) {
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
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView textView = noticeDialog.findViewById(titleId);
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

            sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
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
                        // A retry sends an empty liked driver and car model, and takes the car class
                        // from the static ClassPosition.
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
                        Thread thread = new Thread(new Runnable() {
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
                        thread.start();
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
            CallTaxiTask(Context context, String likedCallNo, String carclass, String carModel) {
                CarClass = carclass;
                CarModel = carModel;
                editor = sp.edit();
                contex_ = context;
                sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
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
    }//===CallTaxiSelect End==============
    //endregion

    public class DriverIonfotTask extends AsyncTask<Integer, Void, String> {
        boolean IsSuccess = true;
        String Reason = "";
        boolean IsAuth = true;
        String ImageData = "";
        double Rating = 0.0;
        String CallNo = "";
        String CarExhaust = "";
        String CarImageData = "";
        String CarLicenseImageData = "";
        String CarModel = "";
        String CarType = "";
        String CarYear = "";
        String Name = "";
        String RegistrationID = "";
        String[] Comment;
        String[] DateString;
        double[] Rating_usrs;
        String CarDoor = "";
        String[] ServiceName;
        boolean[] ServiceEnable;
        Bitmap bitmap_ImageData, bitmap_CarImageData, LicenseImageData;
        String VehicleID = "";

        DriverIonfotTask() {}

        @Override
        protected String doInBackground(final Integer ... params) {
            PostRequest request = new PostRequest();
            String json = request.DriverInfoV20(sp.getString("Token", ""), sp.getInt("DriverID", 0), 500, 500);
            PostResponses jsonResponse = new PostResponses();
            jsonResponse.DriverInfoV20(json);
            Reason = jsonResponse.getReason();
            ImageData = jsonResponse.getImageData();
            Rating = jsonResponse.getRating_();
            CallNo = jsonResponse.getCallNo();
            CarExhaust = jsonResponse.getCarExhaust();
            CarImageData = jsonResponse.getCarImageData();
            CarLicenseImageData = jsonResponse.getLicenseImageData();
            CarModel = jsonResponse.getCarModel();
            CarType = jsonResponse.getCarType();
            CarYear = jsonResponse.getCarYear();
            Name = jsonResponse.getName();
            RegistrationID = jsonResponse.getRegistrationID();
            CarDoor = jsonResponse.getCarDoor();
            VehicleID = jsonResponse.getVehicleID();
            // DriverID 0 or image text "null" falls back to the default profile and car images.
            if (sp.getInt("DriverID", 0) != 0 && !ImageData.equals("null"))
                bitmap_ImageData = getCroppedBitmap(LikeDislikeDriverList.onDecodeClicked(ImageData));
            else
                bitmap_ImageData = getCroppedBitmap(LikeDislikeDriverList.onDecodeClicked(Var.DefaultImageData));
            if (sp.getInt("DriverID", 0) != 0 && !CarImageData.equals("null"))
                bitmap_CarImageData = LikeDislikeDriverList.onDecodeClicked(CarImageData);
            else
                bitmap_CarImageData = LikeDislikeDriverList.onDecodeClicked(Var.CarImageData);
            if (sp.getInt("DriverID", 0) != 0 && !CarImageData.equals("null"))
                LicenseImageData = LikeDislikeDriverList.onDecodeClicked(CarLicenseImageData);
            else
                LicenseImageData = null;
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Var.dialog_Msg = "資料處理中...";
            dialog_s = ProgressDialog.show(context, "提示", Var.dialog_Msg, true);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // Arrays are sized from list_Comment and list_ServiceEnable. So list_Rating must be no
            // longer than list_Comment, list_DateString at least as long as it, and
            // list_ServiceName no longer than list_ServiceEnable, or the copies below throw.
            Comment = new String[PostResponses.list_Comment.size()];
            DateString = new String[PostResponses.list_Comment.size()];
            Rating_usrs = new double[PostResponses.list_Comment.size()];
            ServiceEnable = new boolean[PostResponses.list_ServiceEnable.size()];
            ServiceName = new String[PostResponses.list_ServiceEnable.size()];
            for (int i = 0; i < PostResponses.list_Comment.size(); i++)
                Comment[i] = PostResponses.list_Comment.get(i);
            for (int i = 0; i < PostResponses.list_Rating.size(); i++)
                Rating_usrs[i] = PostResponses.list_Rating.get(i);
            for (int i = 0; i < PostResponses.list_Comment.size(); i++)
                DateString[i] = PostResponses.list_DateString.get(i);
            for (int i = 0; i < PostResponses.list_ServiceName.size(); i++)
                ServiceName[i] = PostResponses.list_ServiceName.get(i);
            for (int i = 0; i < PostResponses.list_ServiceEnable.size(); i++)
                ServiceEnable[i] = PostResponses.list_ServiceEnable.get(i);
            driver_info(context, Name, CallNo, RegistrationID, Rating, VehicleID, CarType, CarModel, CarYear, CarExhaust, ServiceEnable, ServiceName, Comment, DateString, Rating_usrs, bitmap_ImageData, bitmap_CarImageData, LicenseImageData, CarDoor);
            // The progress dialog is closed only after driver_info has received all the data.
            dialog_s.cancel();
        }
    }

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

    class GetCarInfoTask extends AsyncTask<String, Void, String>
    {
        PostResponses postResponses;

        boolean isSuccess = false;
        boolean CanDismiss;
        String JobID;
        String CarClass = "";

        boolean exception = false;

        JSONArray JobIDArray;

        /**
         * An empty stored JobID sends an empty array rather than one holding an empty string.
         */
        GetCarInfoTask()
        {
            JobIDArray = new JSONArray();

            if (!sp.getString("JobID", "").equals(""))
            {
                JobIDArray.put(sp.getString("JobID", ""));
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            postResponses = new PostResponses();
            PostRequest postRequest_ = new PostRequest();

            String result = postRequest_.CurrentCallV20(sp.getString("Token", ""), JobIDArray);

            try
            {
                // These fields are written on the background thread and read later by
                // onPostExecute and CallMissionHandler. If parsing throws partway, fields set
                // before the throw hold new values and the rest keep old ones.
                postResponses.CurrentCallV20(result);

                CallNo = postResponses.getCallNo();
                CallDistance = postResponses.getDistance();
                CallETADT = postResponses.getETADT();
                CallStatus = postResponses.getStatus();
                CallVehicleID = postResponses.getVehicleID();
                CallingLat = postResponses.getDriverLat();
                CallingLng = postResponses.getDriverLng();
                DriverID = postResponses.getDriverID();

                CanDismiss = postResponses.isCanDismiss();
                JobID = postResponses.getJobID();
                isSuccess = postResponses.isSuccess();
                CarClass = postResponses.getClass_();
                CallDT = postResponses.getCallDT();
                // The returned JobID is stored so the next task's constructor asks for the same
                // job. apply() writes asynchronously.
                editor.putString("JobID", JobID).apply();

                editor.putInt("DriverID", DriverID).apply();
            }
            catch (Exception e)
            {
                exception = true;
                Log.e("--exception", "exception");
            }
            try
            {
                // Seconds are dropped from both the current time and CallDT.
                SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                String now = sdFormat.format(new Date());
                Date date = sdFormat.parse(CallDT);
                Long nowMillis = sdFormat.parse(now).getTime();
                Long callMillis = date.getTime();  //單位是毫秒
                // Both times go through the same minute-only pattern, so the difference is in
                // whole minutes. A call at 10:00 checked at 11:05 the same day gives 3,900,000 ms,
                // then 3900 s, which passes the 3600 s limit. If CallDT does not parse, timeP
                // keeps its previous value.
                timeP = nowMillis - callMillis;
                timeP = timeP / 1000;// 毫秒轉為秒
                Log.e("--時間", "" + timeP);

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread. Outcomes in order: a parse failure shows code 0003, an
            // unauthorised reply shows the server reason, a call older than an hour resets and
            // relaunches, Var.isCallcurrect with success shows the call, and Var.isCallcurrect
            // false shows code 0002. Var.isCallcurrect true with isSuccess false does nothing.
            super.onPostExecute(result);

            if (!exception)
            {
                if (postResponses.isAuth())
                {
                    // Past 60 minutes since the call time, all stored call state is cleared,
                    // polling stops and the activity is relaunched. timeP is zeroed so this
                    // instance does not trip again on the old value.
                    if (timeP > 3600L) // 60分鐘
                    {
                        editor.putBoolean("isCalling", false).apply();
                        editor.putBoolean("有無叫車結果", false).apply();
                        editor.putString("ClientID", "").apply();
                        editor.putString("JobID", "").apply();
                        editor.putBoolean("HasCurrentCall", false).apply();
                        editor.putString("Prompt", "").apply();
                        editor.putString("Callon_Like", "").apply();
                        timeP = 0L;

                        // Pending auto-update callbacks are dropped so this instance stops polling
                        // before the relaunch.
                        handler_Auto_Updata.removeCallbacksAndMessages(null);
                        Intent intent = new Intent();
                        intent.setClass(MapActivity.this, MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);


                    } else if (Var.isCallcurrect)
                    {
                        if (isSuccess)
                        {
                            btnCallPhone.setVisibility(View.INVISIBLE);
                            editAddress_here.setVisibility(View.GONE);
                            editMemo.setVisibility(View.GONE);
                            img_myFavorite.setVisibility(View.GONE);
                            img_Gps.setVisibility(View.GONE);
                            img_myFavorite.setVisibility(View.GONE);
                            img_Gps.setVisibility(View.GONE);


                            try
                            {
                                // Class codes map T to 0, B to 1, C to 2 and F to 3. Any other
                                // code leaves ClassPosition as it was. Any exception in this
                                // block, including a null class code, is handled as a failed
                                // dispatch in the catch below.
                                if (postResponses.getClass_().equals("T"))
                                {

                                    MapActivity.ClassPosition = 0;
                                } else if (CarClass.equals("B"))
                                {
                                    MapActivity.ClassPosition = 1;

                                } else if (CarClass.equals("C"))
                                {
                                    MapActivity.ClassPosition = 2;

                                } else if (CarClass.equals("F"))
                                {
                                    MapActivity.ClassPosition = 3;

                                }
                                // While callingMenu is 0 or 1 the driver picture is loaded. After
                                // that the menu is shown directly, and this method only ever
                                // increments callingMenu.
                                if (callingMenu <= 1)
                                {
                                    new GetDriverPicture().execute();
                                } else
                                {
                                    // An open dialog_s is cancelled first so the menu does not
                                    // stack on top of it.
                                    if (dialog_s != null && dialog_s.isShowing())
                                    {
                                        dialog_s.cancel();
                                    }
                                    callingMenu++;
                                    menu(CallNo, CallStatus, CallDistance, CallETADT, null, 0, CanDismiss);
                                }
                            } catch (Exception e)
                            {
                                isNoResultCancel = true;
                                editor.putBoolean("isCalling", false).apply();
                                editor.putBoolean("有無叫車結果", false).apply();
                                editor.putString("ClientID", "").apply();
                                editor.putString("JobID", "").apply();
                                editor.putBoolean("HasCurrentCall", false).apply();

                                AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
                                dialogX_ = builder.create();
                                dialogX_.setCancelable(false);
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View layout = inflater.inflate(R.layout.calltaxi__dialog_result, null);

                                Button btn_call = (Button) layout.findViewById(R.id.btn_call);
                                Button btn_close = (Button) layout.findViewById(R.id.btn_close);
                                TextView text_result = (TextView) layout.findViewById(R.id.text_result);
                                TextView text_reason = (TextView) layout.findViewById(R.id.text_reason);
                                sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                                editor = sp.edit();

                                // These writes override the ones above, leaving isCalling false
                                // and 有無叫車結果 true.
                                editor.putBoolean("isCalling", false).apply();
                                editor.putBoolean("有無叫車結果", true).apply();

                                Log.e("--show_Reslut", "isCalling2" + sp.getBoolean("isCalling", false));

                                btn_close.setText("知道了");
                                btn_call.setVisibility(View.GONE);
                                text_result.setText("派車失敗");
                                text_result.setTextColor(Color.RED);
                                text_reason.setText("派車異常，請重新叫車");
                                btn_close.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        editor2.putString("下車目的地", "").apply();
                                        editor.putString("Prompt", "").apply();

                                        Intent intent = new Intent();
                                        intent.setClass(MapActivity.this, MapActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                dialogX_.setView(layout);
                                dialogX_.show();
                                // 知道了 is the only way on and relaunches the map, so this
                                // instance stops polling rather than show the notice again.
                                handler_Auto_Updata.removeCallbacksAndMessages(null);
                            }

                        }
                    } else
                    {
                        if (dialog_s != null && dialog_s.isShowing())
                        {
                            dialog_s.cancel();
                        }

                        // The reply was authorised but Var.isCallcurrect is false.
                        new OneAlertdialog().show_Finish(MapActivity.this.context, "提示", "網路異常,請重新登入!\n" + "錯誤代碼0002", "確定");
                    }
                } else
                {
                    new OneAlertdialog().show_Finish(MapActivity.this.context, "提示", postResponses.getReason(), "確定");
                }

            } else
            {
                // Parsing the reply threw in doInBackground.
                new OneAlertdialog().show_Finish(MapActivity.this.context, "提示", "網路異常,請重新登入!\n" + "錯誤代碼0003", "確定");
            }
        }
    }

    /**
     * Each message starts a fresh GetCarInfoTask and then redraws at once. execute() returns
     * before the request finishes, so the marker, camera and line below use the call fields as the
     * previous poll left them, or the field defaults on the first pass.
     */
    public class CallMissionHandler extends Handler
    {
        GetCarInfoTask getCarInfoTask;
        /**
         * Messages are ignored once the referenced activity has been collected.
         */
        private final WeakReference<MapActivity> weakActivity;

        CallMissionHandler(MapActivity mapActivity)
        {
            weakActivity = new WeakReference<MapActivity>(mapActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MapActivity activity = weakActivity.get();
            if (activity == null)
            {
                return;
            }
            super.handleMessage(msg);

            try
            {
                getCarInfoTask = new MapActivity.GetCarInfoTask();
                getCarInfoTask.execute();

                mMap.clear();
                CustomInfoWindowAdapter customInfoWindow = new CustomInfoWindowAdapter(MapActivity.this, "");
                // ClassPosition indexes CarClass.CarDrable here and CarClass.CarColor below. An
                // out-of-range value throws ArrayIndexOutOfBoundsException, which lands in the
                // IndexOutOfBoundsException handler at the end.
                markerOpt.position(new LatLng(CallingLat, CallingLng))
                        .title("車號 : " + CallNo)
                        .snippet("狀態 : " + CallStatus)
                        .icon(BitmapDescriptorFactory.fromResource(CarClass.CarDrable[MapActivity.ClassPosition]));
                markerOpt.flat(false);
                if (null != mMap)
                {
                    mMap.setInfoWindowAdapter(customInfoWindow);
                    mMap.addMarker(markerOpt).showInfoWindow();
                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                    {
                        @Override
                        public void onInfoWindowClick(Marker marker)
                        {
                        }
                    });
                }

                Log.e("--CallMissionHandler", CallingLat + "-" + CallingLng + "-" + CallNo + "-" + CallStatus);

                // CallNo starts as "" and becomes null only when the parsed reply supplies null.
                // So this fires only for a reply without a call number while no call is marked
                // active.
                if (!sp.getBoolean("isCalling", false) && CallNo == null)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MapActivity.this.context, android.R.style.Theme_Holo_Light_Panel);
                            dialog.setTitle("提示");
                            dialog.setMessage("抱歉!!可能上一次操作未完成，請重新操作!!");
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("確定", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.dismiss();

                                    Intent intent = new Intent();
                                    intent.setClass(MapActivity.this.context, MapActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    MapActivity.this.context.startActivity(intent);
                                    MapActivity.this.finish();
                                }
                            });
                            noticeDialog_CallMissionHandler = dialog.create();
                            // The dialog is shown only while the activity is not finishing,
                            // because a window cannot be shown for an activity that is going away.
                            if (!(isFinishing()))
                            {
                                noticeDialog_CallMissionHandler.show();
                                noticeDialog_CallMissionHandler.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));//OR red is ff0000
                                noticeDialog_CallMissionHandler.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));//OR blue is 2DB4F0
                                //置中
                                TextView text_custom = (TextView) noticeDialog_CallMissionHandler.findViewById(android.R.id.message);
                                text_custom.setTextSize(16);
                                text_custom.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                // alertTitle is looked up by name because it is not a public
                                // framework id. tv2 is null wherever that id does not exist.
                                int textViewId2 = MapActivity.this.context.getResources().getIdentifier("alertTitle", "id", "android");
                                TextView tv2 = (TextView) noticeDialog_CallMissionHandler.findViewById(textViewId2);
                                if (tv2 != null)
                                    tv2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                //置中  End
                            }

                        }
                    });
                }

                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")), Double.valueOf(sp.getString("叫車經度", "0.0"))))
                        .title("上車位置")
                        .snippet(sp.getString("叫車地址", ""))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.userpin)));

                // The camera follows the driver's position, not the pickup point.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(CallingLat, CallingLng)).zoom(16).bearing(0).tilt(60)
                        .build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // Geodesic line from driver to pickup, coloured by the same class index as the
                // driver icon.
                mMap.addPolyline(new PolylineOptions()
                        .add(new LatLng(CallingLat, CallingLng), new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")), Double.valueOf(sp.getString("叫車經度", "0.0"))))
                        .width(10)
                        .color(Color.parseColor(CarClass.CarColor[MapActivity.ClassPosition]))
                        .geodesic(true));
            } catch (IndexOutOfBoundsException e)
            {
                // Only index errors are caught here. A non-numeric stored pickup coordinate makes
                // Double.valueOf throw out of handleMessage.
                e.printStackTrace();
                Var.isBookBundle = false;
                Log.e("CallMissionHandler", e.toString());
                counter = 0;
            }
        }
    }

    /**
     * Redraws nearby cars from the PostResponses.list_filter_* lists. These are read by the same
     * index, so each must be at least as long as list_filter_IsLike. Liked cars always get
     * carlikepin with their call number as title. Otherwise ClassPosition 0 draws T, B, C and F
     * cars, 1 skips T cars, and any other value leaves no nearby car markers.
     */
    public class markerHandlerUpdata extends Handler
    {
        private final WeakReference<MapActivity> weakActivity;

        markerHandlerUpdata(MapActivity mapActivity)
        {
            weakActivity = new WeakReference<MapActivity>(mapActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {

            MapActivity activity = weakActivity.get();
            if (activity == null)
            {
                return;
            }

            super.handleMessage(msg);

            // Markers are removed from the map before the list is cleared. Clearing the list alone
            // would leave them drawn with no reference left to remove them.
            for (Marker marker : mMarkers)
            {
                marker.remove();
            }

            mMarkers.clear();

            if (ClassPosition == 0)
            {
                for (int i = 0; i < PostResponses.list_filter_IsLike.size(); i++)
                {
                    if (PostResponses.list_filter_IsLike.get(i))
                    {

                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                .title(PostResponses.list_filter_CallNo.get(i))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.carlikepin))));
                    } else if (PostResponses.list_filter_Class.get(i).equals("T"))
                    {

                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.carpin))));
                        // Passing null restores the map's default info window.
                        mMap.setInfoWindowAdapter(null);
                    } else if (PostResponses.list_filter_Class.get(i).equals("B"))
                    {

                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bpin))));
                        mMap.setInfoWindowAdapter(null);
                    } else if (PostResponses.list_filter_Class.get(i).equals("C"))
                    {

                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.cpin))));
                        mMap.setInfoWindowAdapter(null);
                    } else if (PostResponses.list_filter_Class.get(i).equals("F"))
                    {

                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fpin))));
                        mMap.setInfoWindowAdapter(null);
                    }
                }
            } else if (ClassPosition == 1)
            {
                for (int i = 0; i < PostResponses.list_filter_IsLike.size(); i++)
                {
                    if (PostResponses.list_filter_IsLike.get(i))
                    {

                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                .title(PostResponses.list_filter_CallNo.get(i))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.carlikepin))));
                    } else if (!PostResponses.list_filter_Class.get(i).equals("T"))
                    {
                        if (PostResponses.list_filter_Class.get(i).equals("T"))
                        {

                            mMarkers.add(mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.carpin))));
                            mMap.setInfoWindowAdapter(null);
                        } else if (PostResponses.list_filter_Class.get(i).equals("B"))
                        {

                            mMarkers.add(mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bpin))));
                            mMap.setInfoWindowAdapter(null);
                        } else if (PostResponses.list_filter_Class.get(i).equals("C"))
                        {

                            mMarkers.add(mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.cpin))));
                            mMap.setInfoWindowAdapter(null);
                        } else if (PostResponses.list_filter_Class.get(i).equals("F"))
                        {

                            mMarkers.add(mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(PostResponses.list_filter_Lat.get(i), PostResponses.list_filter_Lng.get(i)))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.fpin))));
                            mMap.setInfoWindowAdapter(null);
                        }
                    }
                }
            }
        }
    }

    // Highlights the button of the selected car class and greys out the others
    public class CarHandler extends Handler {
        private final WeakReference<MapActivity> weakActivity;

        CarHandler(MapActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without touching
            // any views.
            if (weakActivity.get() == null) {
                return;
            }

            // ClassPosition is used both as an index into CarClass.intCarColor and as the switch
            // value. Only 0 to 3 highlight a button; any other in-range value loads the drawable
            // and changes nothing.
            Resources resources = context.getResources();

            // getDrawable with a Theme and setBackground are used from Lollipop on. Older releases
            // take the single-argument getDrawable and setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = resources.getDrawable(CarClass.intCarColor[ClassPosition], getTheme());

                switch (ClassPosition) {
                    case 0:
                        CarClass_btnYellow.setBackground(drawable);
                        CarClass_btnBlue.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnGray.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlack.setBackgroundColor(Color.parseColor("#bebdbc"));
                        // The previous toast is cancelled so quick class switches replace the
                        // message instead of queueing several long toasts.
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【一般計程車】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        showNearCar();
                        showLikeCar();
                        break;
                    case 1:
                        CarClass_btnGray.setBackground(drawable);
                        CarClass_btnYellow.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlue.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlack.setBackgroundColor(Color.parseColor("#bebdbc"));
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【多元商務】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        showNearCar();
                        showLikeCar();
                        break;
                    case 2:
                        CarClass_btnBlue.setBackground(drawable);
                        CarClass_btnYellow.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnGray.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlack.setBackgroundColor(Color.parseColor("#bebdbc"));
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【多元通用】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        showNearCar();
                        showLikeCar();
                        break;
                    case 3:
                        CarClass_btnBlack.setBackground(drawable);
                        CarClass_btnBlue.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnYellow.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnGray.setBackgroundColor(Color.parseColor("#bebdbc"));
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【多元旗艦】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        showNearCar();
                        showLikeCar();
                        break;
                }
            } else {
                Drawable drawable = resources.getDrawable(CarClass.intCarColor[ClassPosition]);

                switch (ClassPosition) {
                    case 0:
                        CarClass_btnYellow.setBackgroundDrawable(drawable);
                        CarClass_btnBlue.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnGray.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlack.setBackgroundColor(Color.parseColor("#bebdbc"));
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【一般計程車】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        showNearCar();
                        showLikeCar();
                        break;
                    case 1:
                        CarClass_btnGray.setBackgroundDrawable(drawable);
                        CarClass_btnYellow.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlue.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlack.setBackgroundColor(Color.parseColor("#bebdbc"));
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【多元商務】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        showNearCar();
                        showLikeCar();
                        break;
                    case 2:
                        CarClass_btnBlue.setBackgroundDrawable(drawable);
                        CarClass_btnYellow.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnGray.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnBlack.setBackgroundColor(Color.parseColor("#bebdbc"));
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【多元通用】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        Auto_Updata();
                        showNearCar();
                        showLikeCar();
                        break;
                    case 3:
                        CarClass_btnBlack.setBackgroundDrawable(drawable);
                        CarClass_btnBlue.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnYellow.setBackgroundColor(Color.parseColor("#bebdbc"));
                        CarClass_btnGray.setBackgroundColor(Color.parseColor("#bebdbc"));
                        if (MainUtils.toast != null) {
                            MainUtils.toast.cancel();
                        }
                        MainUtils.toast = Toast.makeText(getApplicationContext(), "【多元旗艦】", Toast.LENGTH_LONG);
                        MainUtils.toast.show();
                        showNearCar();
                        showLikeCar();
                        break;
                }
            }
        }
    }

    /**
     * Redraws every car marker from the PostResponses filter lists, choosing the pin by liked
     * state first, then by class code.
     */
    public class markerHandler extends Handler {
        private final WeakReference<MapActivity> weakActivity;

        markerHandler(MapActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakActivity.get() == null) {
                return;
            }
            super.handleMessage(msg);

            // Every marker from the last pass is taken off the map before the list is emptied, so
            // mMarkers only ever holds markers that are on the map now.
            for (Marker marker : mMarkers) {
                marker.remove();
            }
            mMarkers.clear();

            try {
                int m = 0;
                // The list_filter_* lists are read in parallel by index m and must be at least as
                // long as list_filter_IsLike. A shorter list throws IndexOutOfBoundsException
                // partway through, and the markers added before that point stay on the map.
                while (m < PostResponses.list_filter_IsLike.size()) {
                    // A liked car always gets the liked pin and its call number as title, whatever
                    // its class code.
                    if (PostResponses.list_filter_IsLike.get(m)) {
                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(m),
                                        PostResponses.list_filter_Lng.get(m)))
                                .title(PostResponses.list_filter_CallNo.get(m))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.carlikepin))));
                    } else if (PostResponses.list_filter_Class.get(m).equals("T")) {
                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(m),
                                        PostResponses.list_filter_Lng.get(m)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.carpin))));
                        // Plain class pins clear the custom info window adapter, so the map falls
                        // back to its default info window.
                        mMap.setInfoWindowAdapter(null);
                    } else if (PostResponses.list_filter_Class.get(m).equals("B")) {
                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(m),
                                        PostResponses.list_filter_Lng.get(m)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bpin))));
                        mMap.setInfoWindowAdapter(null);
                    } else if (PostResponses.list_filter_Class.get(m).equals("C")) {
                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(m),
                                        PostResponses.list_filter_Lng.get(m)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.cpin))));
                        mMap.setInfoWindowAdapter(null);
                    } else if (PostResponses.list_filter_Class.get(m).equals("F")) {
                        mMarkers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(PostResponses.list_filter_Lat.get(m),
                                        PostResponses.list_filter_Lng.get(m)))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fpin))));
                        mMap.setInfoWindowAdapter(null);
                    }
                    m++;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // Clearing this flag makes the next mapHandler message run the address lookup
                // again.
                Var.isBookBundle = false;
                Log.e("markerHandler", e.toString());
                counter = 0;
            } catch (Exception exception) {
                Log.e("markerHandler", exception.toString());
            }
        }
    }

    /**
     * Restores the saved pickup point and memo into the screen, then dismisses dialog_s if it is
     * open.
     */
    public class mapHandler extends Handler {
        private final WeakReference<MapActivity> weakActivity;

        mapHandler(MapActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapActivity activity = weakActivity.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);

            // A missing value falls back to "0.0". A stored string that is not a number makes
            // Double.valueOf throw NumberFormatException.
            double x = Double.valueOf(sp.getString("叫車緯度", "0.0"));
            double y = Double.valueOf(sp.getString("叫車經度", "0.0"));


            // The lookup only runs when Var.isBookBundle is false.
            if (!Var.isBookBundle) {
                // x and y are never reassigned, which lets the inner Runnables capture them.
                Thread getLocation = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String json = geocodeHttp_toLocation(x, y);
                        // The result is posted back to the main looper because the address field
                        // and the map marker may only be changed on the main thread.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                addressMarker = parseLocation(json);

                                activity.editAddress_here.setText((addressMarker));

                                updateMarker(x, y);
                            }
                        });
                    }
                });
                getLocation.start();
            }

            String memo_today = sp.getString("上車備註", "");

            // An empty or missing memo leaves editMemo untouched, so the field only needs to exist
            // when a memo was saved.
            if (!"".equals(memo_today)) {
                activity.editMemo.setText(memo_today);
            }

            // The dialog is cancelled only if it is still showing. A null or already dismissed
            // dialog is skipped.
            if (dialog_s != null && dialog_s.isShowing()) {
                dialog_s.cancel();
            }
        }
    }
}//MapActivity
