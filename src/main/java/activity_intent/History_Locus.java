/*
 * Shows a recorded trip path on a Google map and lets the user step through its points with a seek
 * bar. getBundle copies the static history lists held by PostResponses into three parallel arrays
 * (date, Lat, Lng) of length size. The map arrives later through onMapReady, which stores it and
 * draws the first point. Each seek bar change then clears the map, places a marker titled with
 * that point's time, moves the camera there and redraws the whole path as a red polyline.
 */
package activity_intent;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevo.calltaxi.CustomInfoWindowAdapter2;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class History_Locus extends AppCompatActivity implements OnMapReadyCallback  {

    private GoogleMap Map;
    Context context;
    SeekBar seekBar;
    TextView tv_1,tv_3;

    PostResponses postResponses;
    String bundleCallNO= "";

    /**
     * Parallel arrays: index i in each refers to the same recorded point. They stay null, and size
     * stays 0, when the extras are missing or report failure.
     */
    String[] date;
    double[] Lat,Lng;
    int size=0;

    ArrayList<LatLng> traceOfMe = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_locus);
        context=this;
        //狀態列透明
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }

        postResponses=new PostResponses();

        getBundle();


        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tv_1 = (TextView) findViewById( R.id.seekbar_tv1 );
        tv_3 = (TextView) findViewById( R.id.seekbar_tv3 );

        // The first progress change resets max to size - 1, so from then on progress values are
        // valid array indices.
        seekBar.setMax(size);
        tv_1.setText("1");
        tv_3.setText(size + "");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        //進度改變
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With size 5, max becomes 4, so progress 0..4 selects array indices 0..4 while
                // the label shows 1..5.
                seekBar.setMax(size - 1);
                tv_1.setText((seekBar.getProgress() + 1) + "");
                // Until the map has reported ready there is nothing to draw on; onMapReady then
                // draws the first point.
                if (Map == null)
                    return;
                // Every array is read at the same progress index, so all three must hold at least
                // size entries.
                updateMarker(Lat[seekBar.getProgress()],Lng[seekBar.getProgress()],date[seekBar.getProgress()]);
                //地圖畫線
                Poly();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }



    /**
     *
     * 回櫃台按鈕
     */
    public void textOnclick_end(View view){
        // Closes this screen and returns to the one that started it.
        finish();
    }

    /**
     * 取得前頁傳來的訊息及時間
     */
    void getBundle(){

        TextView tv = (TextView) findViewById(R.id.history_callno);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            // getBoolean yields false when the key is absent, so a bundle without "isSuccess"
            // takes the failure branch.
            boolean  isSuccess=bundle.getBoolean("isSuccess");
            if (isSuccess) {
                bundleCallNO =bundle.getString("CallNo");//收到叫車車單

                tv.setText(bundleCallNO +"行車軌跡");

                // The count comes from the date list alone. The Lat and Lng lists are read at the
                // same indices, so they need at least as many entries.
                size =PostResponses.list_HistoryDateString.size();//計算list裡有幾筆資料

                date=new String[size];
                Lat=new double[size];
                Lng=new double[size];
                int i;
                for(i=0;i<size;i++){
                    date[i]= PostResponses.list_HistoryDateString.get(i);
                }
                for(i=0;i<size;i++){
                    Lat[i]= PostResponses.list_HistoryLat.get(i);
                }
                for(i=0;i<size;i++){
                    Lng[i]= PostResponses.list_HistoryLng.get(i);
                }

            } else {
                // On failure only the reason dialog is shown; the arrays are never allocated.
                new OneAlertdialog().dialog_addsuccess(context, "提示",bundle.getString("Reason"));
            }
        }

    }

    public void updateMarker(double Lat,double Lng,String time) {

        if (Map != null) {
            // Clearing removes the previous marker and the polyline too, which is why both callers
            // redraw the path with Poly after each call.
            Map.clear();
        }

        CustomInfoWindowAdapter2 customInfoWindow = new CustomInfoWindowAdapter2(this);


        MarkerOptions markers = new MarkerOptions();
        markers.icon(BitmapDescriptorFactory.fromResource(R.drawable.carredpin));
        markers.position(new LatLng(Lat, Lng)).title(time);
        markers.flat(false);

        // Map is used here without a null check, so callers may only call this once onMapReady has
        // stored the map.
        Map.setInfoWindowAdapter(customInfoWindow);
        Map.addMarker(markers).showInfoWindow();

        final LatLng latlng = new LatLng(Lat, Lng);
        // moveCamera recenters on the point but keeps the current zoom, which the limits in
        // onMapReady hold between 15 and 20.
        Map.moveCamera(CameraUpdateFactory.newLatLng(latlng));

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        Map=googleMap;
        Map.setMinZoomPreference(15);
        Map.setMaxZoomPreference(20);
        try {
            // When there are no points, Lat is null or empty and this line throws. The empty catch
            // leaves the map blank instead.
            updateMarker(Lat[0], Lng[0], date[0]);
            //地圖畫線
            Poly();
        }catch (Exception e){}
    }

    /**
     * Rebuilds the full route from all size points, not only up to the selected one, so the whole
     * path stays visible at every seek position.
     */
    void Poly() {
        traceOfMe = new ArrayList<LatLng>();

        int i=0;
        for(i=0;i<size;i++)
            traceOfMe.add(new LatLng(Lat[i], Lng[i]));

        PolylineOptions polylineOpt = new PolylineOptions();
        for (LatLng latlng : traceOfMe) {
            polylineOpt.add(latlng);
        }
        polylineOpt.color(Color.RED);
        Polyline polyline = Map.addPolyline(polylineOpt);
        polyline.setWidth(10);
    }
}
