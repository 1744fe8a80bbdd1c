package com.velvevo.calltaxi;

import activity_intent.ListViewRelayout;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import btn.ImageTextButton2;
import btn.ImageTextButton3;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils
        implements OnMapReadyCallback
        , ActivityCompat.OnRequestPermissionsResultCallback
        , NavigationView.OnNavigationItemSelectedListener
        , LocationListener
        , GoogleMap.OnMapClickListener
        , EasyPermissions.PermissionCallbacks {

    /**
     * Static, so it is shared by every MapActivity instance and keeps its value across a finish
     * and restart. menu() resets it to 0 only when it runs on an instance whose panel is not shown
     * yet. A fresh instance therefore spends one call resetting, and the panel is built on the
     * call after that.
     */
    static int callingMenu;
    public static ImageTextButton2 imageTextButton2;
    public static ImageTextButton3 imageTextButton3;
    public static GoogleMap mMap;
    static LinearLayout liner_Car;

    AlertDialog noticeDialog_;
    ImageView img_myFavorite, img_Gps;
    LinearLayout linearLayout;
    RelativeLayout.LayoutParams mLayoutParams;
    RelativeLayout.LayoutParams mLayoutParams2;
    DisplayMetrics mPhone;
    int HEIGHT, HEIGHT2;
    RelativeLayout liner_hotkey;
    LinearLayout mMenu;
    LinearLayout menu_Linercancel;
    RatingBar menu_Rating;

    TextView CancelCar;
    TextView StartAddress;

    EditText editMemo = null;

    LinearLayout btnCallPhone;

    float rating;
    double CallingLat = 0.0;
    double CallingLng = 0.0;
    private VerticalZoom zoom = null;
    int[] i = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
    Boolean mState = false;
    TextView MemoCarNo = null;
    TextView MemoStatus = null;
    TextView MemoDistance = null;
    TextView MemoETA = null;
    TextView text_complete = null;
    TextView text_noCar = null;

    LinearLayout DriverInfo;
    LinearLayout DriverPlace;

    ImageView imageView;
    LinearLayout linearLayout_menu_getOn;
    boolean menuShow = false;
    Handler handler_Auto_Updata = new Handler();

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
                    if ((Status.equals("載客") || Status.equals("下車"))) {
                        CancelCar.setText("按我支付");
                        menu_Linercancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickPayMenu();
                            }
                        });
                    } else {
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

                            String rest = new PostRequest().DismissCurrentCallV20(sp.getString("Token", ""), editText.getText().toString(), sp.getString("JobID", ""), rating);
                            PostResponses PostResponses = new PostResponses();
                            PostResponses.DismissCurrentCallV20(rest);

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
}
