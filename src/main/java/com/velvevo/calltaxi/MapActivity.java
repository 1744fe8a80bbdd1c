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

/**
 * This is the main map screen. It places the current call or nearby cars on the map, handles the
 * side menu and the right-hand service filter drawer, and receives LINE Pay return intents.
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
    public static int ClassPosition;
    public static ImageTextButton2 imageTextButton2;
    public static ImageTextButton3 imageTextButton3;
    public static RelativeLayout button;
    public static GoogleMap mMap;

    static List<String> listCallTypeName;
    static List<Boolean> listCallIsSelect;

    static int callingMenu;
    static LinearLayout liner_Car;
    static ArrayList<Marker> mMarkers;
    Integer[] Amount;
    int AndroidPay_CouponAmount;
    LinearLayout btnCallPhone;
    Button CarClass_btnBlack, CarClass_btnBlue, CarClass_btnGray, CarClass_btnYellow;
    ArrayList HotKeyArray;
    ImageTextButton4 MapInfo_btn;
    LinearLayout MapInfo_linear;
    CheckBox checkBox_accessible, checkBox_general, checkBox_credit_entity, checkBox_pets_allowed, checkBox_enterprise_sign, checkBox_alipay, checkBox_androidpay, checkBox_linepay, checkBox_Card;
    LinearLayout linearLayout_menu_getOn, menu_Linercancel, linearLayout_GPS;
    LinearLayout linearLayout, DriverPlace, liner_place, DriverInfo;
    RelativeLayout liner_hotkey;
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
    String 司機_DriverID, 司機_Name;
    Uri uri;
    LinearLayout linear_使用優惠券折扣;
    RelativeLayout relativeLayout_輸入車資金額, relativeLayout_進行付款, relative_輸入車資金額, title_選擇信用卡;
    private Handler handler;
    int counter = 0;
    ImageView imageView;
    EditText editMemo = null;
    private boolean mPermissionDenied = false;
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
        if (intent.getDataString() != null && intent.getDataString().contains("exampleapp://tech.velreto")) {
            try {
                TPDLinePayResult result = TPDLinePay.parseToLinePayResult(getApplicationContext(), intent.getData());
                // A status of 0 is treated as a successful payment, and any other status is
                // reported as a failure. A parse exception is shown to the user as its message.
                if (result.getStatus() == 0) {
                    setAlertDialog1Event("付款成功", "您可於選單>信用卡管理>交易查詢，查詢您的交易紀錄!");
                    MediaPlayer.create(MapActivity.this, R.raw.coin3).start();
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

    public boolean isShow = false;
    private VerticalZoom zoom = null; //放大縮小的動作
    DrawerLayout drawer = null;
    DrawerLayout drawer2 = null;
    boolean isCancel_navigationView = false;
    String Destination = "";

    String[] callTypeName = {"快速叫車", "進階叫車"};
    String DesignationCallNo_ = "";
    boolean isHaveCallResult = true;
    int distance = 0;
    int duration = 0;
    int taxiFare = 0;
    String Reason = "";
    String[] CarClass_Array = {"", "", ""};
    String customPayWay = "";
    // Filter states of the service drawer: 1 = off, 2 = on
    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};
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
    Long timeP = 0L;
    boolean IsInstallVedio119AsK = false;
    JSONObject jsonObject2 = null;
    int Counter = 0;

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
                    Counter++;
                    isCancel_navigationView = true;
                    // Look up the filter views only on the first opening
                    if (Counter <= 1) {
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
                        spinner.setOnItemSelectedListener(sp_electedListener);
                    }
                    // Each filter preference holds its own label when that filter is on, so an
                    // exact string match sets the slot to 2 and anything else, including a missing
                    // key, sets it to 1. Slot 0 has no checkbox to sync.
                    if ("手機綁定刷卡".equals(sp.getString("手機綁定刷卡(篩)", ""))) {
                        i[0] = 2;
                    } else {
                        i[0] = 1;
                    }
                    if ("實體信用卡".equals(sp.getString("實體信用卡(篩)", ""))) {
                        i[2] = 2;
                        checkBox_credit_entity.setChecked(true);
                    } else {
                        i[2] = 1;
                        checkBox_credit_entity.setChecked(false);
                    }
                    if ("企業簽單".equals(sp.getString("企業簽單(篩)", ""))) {
                        i[1] = 2;
                        checkBox_enterprise_sign.setChecked(true);
                    } else {
                        i[1] = 1;
                        checkBox_enterprise_sign.setChecked(false);
                    }
                    if ("輪椅(無障礙計程車)".equals(sp.getString("輪椅(無障礙計程車)(篩)", ""))) {
                        i[3] = 2;
                        checkBox_accessible.setChecked(true);
                    } else {
                        i[3] = 1;
                        checkBox_accessible.setChecked(false);
                    }
                    if ("輪椅(一般計程車)".equals(sp.getString("輪椅(一般計程車)(篩)", ""))) {
                        i[4] = 2;
                        checkBox_general.setChecked(true);
                    } else {
                        i[4] = 1;
                        checkBox_general.setChecked(false);
                    }
                    if ("攜帶寵物".equals(sp.getString("攜帶寵物(篩)", ""))) {
                        i[5] = 2;
                        checkBox_pets_allowed.setChecked(true);
                    } else {
                        i[5] = 1;
                        checkBox_pets_allowed.setChecked(false);
                    }
                    if ("支付寶".equals(sp.getString("支付寶(篩)", ""))) {
                        i[6] = 2;
                        checkBox_alipay.setChecked(true);
                    } else {
                        i[6] = 1;
                        checkBox_alipay.setChecked(false);
                    }
                    // Unlike the entries above, AndroidPay and LINE Pay are only switched on here.
                    // If the stored label is absent, i[7] and i[8] keep whatever value they
                    // already had, and their checkboxes are left as they are.
                    if ("AndroidPay".equals(sp.getString("AndroidPay(篩)", ""))) {
                        i[7] = 2;
                        checkBox_androidpay.setChecked(true);
                    }
                    if ("LINE Pay".equals(sp.getString("LINE Pay(篩)", ""))) {
                        i[8] = 2;
                        checkBox_linepay.setChecked(true);
                    }
                    // The drawer opens only after i[] and the checkboxes match the stored
                    // preferences, and the service list is then rebuilt from that state.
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

    Handler handler_Auto_Updata = new Handler();
    int dialog_i = 0;
    int Like_Position = 0;
    int CouponID = 0;
    boolean isHaveCoupon = false;
    int CheckCoupon = 0;
    String Code_Trade = "";
    int REQUEST_CODE = 0;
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
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //以下是執行的內容(令捲軸下滑)
            mScrollview.scrollTo(0, 300);
        }
    };
}
