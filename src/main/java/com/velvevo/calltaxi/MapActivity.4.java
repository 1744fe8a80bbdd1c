package com.velvevo.calltaxi;
import activity_intent.CRUDAddressBook;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements  OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationView.OnNavigationItemSelectedListener, LocationListener, GoogleMap.OnMapClickListener, EasyPermissions.PermissionCallbacks {
    public static GoogleMap mMap;
    double lat_, long_;
    AlertDialog noticeDialog2;
    EditText editText, editMemo=null;
    ListView listView_place;
    LinearLayout liner_place, MapInfo_linear;

    int counter = 0;
    String memo, Destination = "";

    private VerticalZoom zoom = null;
    public GoogleMap mMap2;

    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};

    SharedPreferences.Editor editor2 = null;
    JSONObject jsonObject2 = null;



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
        LatLng sydney = new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")),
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
                        LatLng sydney = new LatLng(Double.valueOf(sp.getString("叫車緯度", "0.0")),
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

}
