package com.velvevo.calltaxi;

import ModelRequest.MGHasBindingRequest;

import ModelResponse.MGHasBindingResponse;

import activity_intent.AboutCrown;
import activity_intent.CRUDAddressBook;
import activity_intent.CouponActivity;
import activity_intent.History_callTaxi;
import activity_intent.LikeDislikeDriverList;
import activity_intent.QrSigning;
import activity_intent.QrSigning_achieve;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import directpay.DirectPayTradeList;
import java.util.ArrayList;

import miratix.MiraTixManager;

import pub.devrel.easypermissions.EasyPermissions;


/**
 * Map screen that handles the navigation drawer, the payment method picker and map taps. It
 * implements the map, location, permission and drawer callbacks itself.
 */
public class MapActivity extends MapUtils implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback
        , NavigationView.OnNavigationItemSelectedListener, LocationListener, GoogleMap.OnMapClickListener, EasyPermissions.PermissionCallbacks
{

    /**
     * Backs the payment picker list. Entries are matched by their exact text in the item click
     * handler, so labels added here need a matching case there.
     */
    ArrayList HotKeyArray;
    AlertDialog.Builder alertDialog_sell;
    CheckBox checkBox_accessible;
    CheckBox checkBox_alipay;
    CheckBox checkBox_androidpay;
    CheckBox checkBox_credit_entity;
    CheckBox checkBox_enterprise_sign;
    CheckBox checkBox_general;
    CheckBox checkBox_linepay;
    CheckBox checkBox_pets_allowed;
    View convertView;
    LayoutInflater inflater_sell;
    AlertDialog noticeDialog;
    TextView textView_settitle_sell;
    TextView titleView_sell;
    Uri uri;
    /**
     * Set while the zoom view is expanded. A map tap clears it before shrinking the view, so the
     * view only shrinks once per expansion.
     */
    public boolean isShow = false;
    private VerticalZoom zoom = null;
    String Reason = "";
    // Toggle counters for the drawer filter items; an even count means the filter is on
    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1

    };
    Boolean mState = false;
    ListView lv_sell = null;
    int Sdk;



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
            ConfigActivity.sp2 = getApplication().getSharedPreferences("Config2", 0);
            Intent it =  new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_EMAIL, new String[] {"service@rideapp.example"});
            String gender = null;
            String dialect = null;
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
            dialect = ConfigActivity.sp2.getString("\u59d3", "")+gender;
            it.putExtra(Intent.EXTRA_SUBJECT, dialect);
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
            if(++i[1] % 2 == 0)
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
            if(++i[2] % 2 == 0)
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
            if(++i[3] % 2 == 0)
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
            if(++i[4] % 2 == 0)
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
            if(++i[5] % 2 == 0)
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
            if(++i[6] % 2 == 0)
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
            if(++i[7] % 2 == 0)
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
            if(++i[8] % 2 == 0)
            {
                editor.putString("LINE PAY(\u7be9)", "LINE PAY").apply();
                checkBox_linepay.setChecked(true);
            }
            else
            {
                checkBox_linepay.setChecked(false);
                editor.remove("LINE PAY(\u7be9)").apply();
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
        convertView = (View) inflater_sell.inflate(R.layout.history_list_dialog, null);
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
                final String strings = (String) lv_sell.getItemAtPosition(position).toString();
                Intent intent = new Intent();
                switch (strings) {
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

}
