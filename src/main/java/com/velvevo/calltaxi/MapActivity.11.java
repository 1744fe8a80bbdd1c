package com.velvevo.calltaxi;

import activity_intent.LikeDislikeDriverList;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, NavigationView.OnNavigationItemSelectedListener,
        LocationListener, GoogleMap.OnMapClickListener,
        EasyPermissions.PermissionCallbacks{

    /**
     * Index into CarClass.CarType for the selected class when a call is placed.
     */
    public static int ClassPosition;
    static int callingMenu;
    TextView StartAddress;
    List<String> listName;
    String CallNo = "";
    String CallDistance = "";
    String CallETADT = "";
    String CallStatus = "";
    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};
    SharedPreferences.Editor editor2 = null;
    Long timeP = 0L;
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper.
     */
    Handler handler_Auto_Updata = new Handler();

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
            String Request_Logout = request.CheckCallResultJsonV20(sp.getString("Token", ""), sp.getString("ClientID", ""));
            PostResponses jsonResponse = new PostResponses();
            try {
                // Any failure in the request or parse leaves every field at its default.
                // onPostExecute then sees IsDispatching and HasRecord false and shows the
                // no-result dialog instead of retrying.
                jsonResponse.CheckCallResultJsonV20(Request_Logout);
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
                }
            }else{//IsDispatching = true
                //休眠
                try {
                    // While the server is still dispatching, wait five seconds and poll again with
                    // a new task, because an AsyncTask instance can be executed only once. Polling
                    // stops only when IsDispatching comes back false.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //重試
                new CheckCallResultTask().execute();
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


    /**
     * Created with new as a helper rather than started as an activity, so it has no lifecycle of
     * its own. Every dialog is built on a Context passed in or on the outer activity's context.
     */
    public class CallTaxiSelect extends AppCompatActivity {
        ArrayList CarModel;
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


            final String[] items_on = items;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.history_list_dialogtext, R.id.tv_history_dialog, items_on) {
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
                                String Success = request.CRUDAddressBookCreate(MapActivity.sp.getString("Token", ""), "Create", address_on, sp.getString("上車備註", ""));
                                jsonResponse.CRUDAddressBookJsonV20(Success);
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
                    // Clears all stored call state before placing the call again. position is 0 in
                    // this branch, so the first entry of CarClass.CarType is always used, with an
                    // empty pickup preference and car model.
                    if (position == 0) {
                        dialogX.dismiss();
                        MapActivity.callingMenu = 0;
                        editor.putBoolean("有無叫車結果", false).apply();
                        editor.putBoolean("HasCurrentCall", false).apply();
                        editor.putBoolean("isCalling", false).apply();
                        editor.putString("JobID", "").apply();
                        editor.putString("ClientID", "").apply();
                        new CallTaxiTask(context, "", CarClass.CarType[position], "").execute();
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

        String GetOff = "";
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

    }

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
}
