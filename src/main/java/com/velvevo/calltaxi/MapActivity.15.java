package com.velvevo.calltaxi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Map screen for a current taxi call. It polls the call's state, draws the driver, pickup point
 * and connecting line, and shows nearby cars.
 */
public class MapActivity extends MapUtils
        implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback, NavigationView.OnNavigationItemSelectedListener
        , LocationListener, GoogleMap.OnMapClickListener, EasyPermissions.PermissionCallbacks
{
    /**
     * Index into CarClass.CarDrable and CarClass.CarColor, set from the call's car class. It also
     * selects which cars markerHandlerUpdata draws.
     */
    public static int ClassPosition;

    /**
     * Counts menu displays across instances because it is static. It decides whether the driver
     * picture is fetched.
     */
    static int callingMenu;

    public static GoogleMap mMap;

    /**
     * Holds the nearby-car markers from the last update so the next update can remove them.
     */
    static ArrayList<Marker> mMarkers;

    EditText editMemo = null;

    LinearLayout btnCallPhone;

    ImageView img_Gps;
    ImageView img_myFavorite;
    double CallingLat = 0.0;
    double CallingLng = 0.0;

    String CallNo = "";
    String CallDistance = "";
    String CallETADT = "";
    String CallStatus = "";
    String CallVehicleID = "";
    String CallDT = "";

    int DriverID = 0;

    int counter = 0;
    private VerticalZoom zoom = null;

    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};
    boolean isNoResultCancel = false;

    SharedPreferences.Editor editor2 = null;

    AlertDialog dialogX_;
    // 叫車至今經過的秒數
    Long timeP = 0L;

    // 自動更新定點用的Handler
    Handler handler_Auto_Updata = new Handler();

    AlertDialog noticeDialog_CallMissionHandler;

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
                String data = sdFormat.format(new Date());
                Date date = sdFormat.parse(CallDT);
                Long day = sdFormat.parse(data).getTime();
                Long beforeday = date.getTime();  //單位是毫秒
                // Both times go through the same minute-only pattern, so the difference is in
                // whole minutes. A call at 10:00 checked at 11:05 the same day gives 3,900,000 ms,
                // then 3900 s, which passes the 3600 s limit. If CallDT does not parse, timeP
                // keeps its previous value.
                timeP = day - beforeday;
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
                                sp = context.getSharedPreferences("CONFIG", 0);
                                editor = sp.edit();

                                // These writes override the ones above, leaving isCalling false
                                // and 有無叫車結果 true.
                                editor.putBoolean("isCalling", false).apply();
                                editor.putBoolean("有無叫車結果", true).apply();

                                Log.e("--show_Reslut", "isCalling2" + sp.getBoolean("isCalling", false));

                                btn_close.setText("知道了");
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
        private final WeakReference<MapActivity> weakScaleActivity;

        CallMissionHandler(MapActivity mapActivity)
        {
            weakScaleActivity = new WeakReference<MapActivity>(mapActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MapActivity activity = weakScaleActivity.get();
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
        private final WeakReference<MapActivity> weakScaleActivity;

        markerHandlerUpdata(MapActivity mapActivity)
        {
            weakScaleActivity = new WeakReference<MapActivity>(mapActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {

            MapActivity activity = weakScaleActivity.get();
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
}
