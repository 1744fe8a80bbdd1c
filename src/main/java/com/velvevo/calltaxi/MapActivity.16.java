package com.velvevo.calltaxi;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends MapUtils implements
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, NavigationView.OnNavigationItemSelectedListener,
        LocationListener,
        GoogleMap.OnMapClickListener,
        EasyPermissions.PermissionCallbacks {

    public static GoogleMap mMap;
    /**
     * Shared by all instances; markerHandler rebuilds it on every message.
     */
    static ArrayList<Marker> mMarkers;

    public static int ClassPosition;
    Handler markerHandler;

    Button CarClass_btnYellow;
    Button CarClass_btnGray;
    Button CarClass_btnBlue;
    Button CarClass_btnBlack;

    EditText editMemo = null;

    int counter = 0;

    int[] i = {1, 1, 1, 1, 1, 1, 1, 1, 1};

    // Highlights the button of the selected car class and greys out the others
    public class CarHandler extends Handler {
        private final WeakReference<MapActivity> weakScaleActivity;

        CarHandler(MapActivity activity) {
            weakScaleActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without touching
            // any views.
            if (weakScaleActivity.get() == null) {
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
        private final WeakReference<MapActivity> weakScaleActivity;

        markerHandler(MapActivity activity) {
            weakScaleActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakScaleActivity.get() == null) {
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
        private final WeakReference<MapActivity> weakScaleActivity;

        mapHandler(MapActivity activity) {
            weakScaleActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapActivity activity = weakScaleActivity.get();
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
}
