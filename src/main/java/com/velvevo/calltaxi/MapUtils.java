/*
 * Base activity for the taxi map screens, holding the state and helpers they share. Nearby-driver
 * and liked-driver requests run on worker threads, using the spinner's distance index and the
 * filter preferences in sp. Their results land in static PostResponses lists and in car_size, and
 * are then shown through Handlers or AsyncTask callbacks on the main thread. Static helpers build
 * Google Maps Places and Geocoding URLs, pass them through PostRequest.toServer and return the raw
 * JSON body. The parse methods turn that JSON into name and address arrays for the UI; the rest
 * are shared dialogs and a Pay with Google readiness check.
 */
package com.velvevo.calltaxi;

import activity_intent.LikeDislikeDriverList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.wallet.PaymentData;
import com.spreada.utils.chinese.ZHConverter;

import directpay.DirectPay_SetCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import miratix.MiraTixManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDCardInfo;
import tech.velreto.tpdirect.api.TPDConsumer;
import tech.velreto.tpdirect.api.TPDMerchant;
import tech.velreto.tpdirect.api.TPDPayWithGoogle;
import tech.velreto.tpdirect.callback.TPDPayWithGoogleListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;

/**
 * The activity is its own listener for list item clicks and for the TPDirect readiness and token
 * callbacks, so PayWithGoogle can pass this.
 */
public class MapUtils extends CTActivity implements AdapterView.OnItemClickListener, TPDPayWithGoogleListener, TPDTokenFailureCallback, TPDTokenSuccessCallback {
    Context context;
    Var var;
    protected Spinner spinner = null;
    /**
     * Index-aligned with the metre values in distanceMetres and in the distances array in
     * showNearCar. The spinner position is stored as "Distance" and used directly as an index into
     * those arrays, so all three must keep the same length and order.
     */
    protected String[] Distance = { "500公尺", "1公里", "1.5公里", "2公里", "3公里" };
    AlertDialog noticeDialog = null;
    protected ProgressDialog mProgressDialog;
    /**
     * Static so the static Handler classes can read it; worker threads write it after each
     * nearby-driver response, and the handlers read it later on the main thread.
     */
    static int car_size;
    /**
     * Replaced on each getFilteredServiceList call; the spinner listener posts to whichever
     * instance that call has just stored.
     */
    Car_filter_Handler mHandler = null;
    Car_filter_HandlerToDrawer2 dHandel;
    public LikeDislikeAdapter likeDislikeAdapter = null;
    public ListView listView = null;
    public ListView listView2 = null;
    public TextView tv_null = null;
    /**
     * These parallel arrays are rebuilt by each LikeDislikeAdapter constructor; index i in every
     * array describes the same liked driver.
     */
    String[] CallNo = null;
    String[] Distance_ = null;
    String[] ImageData = null;
    String[] Name = null;
    String[] LastDTString = null;
    String[] VehicleID = null;
    Integer[] ID = null;
    double[] D = null;
    double[] Lat = null;
    double[] Lng = null;
    Integer[] distanceMetres = {  500,  1000, 1500, 2000, 3000 };
    /**
     * Count of liked drivers copied into the arrays above, taken from the size of
     * PostResponses.list_like_Lng when the adapter is built.
     */
    public int like_size = 0;
    MarkerOptions markerOpt;
    protected String bundleAddress;
    /**
     * Static fields are shared by every MapUtils subclass instance, so a later screen's assignment
     * replaces the value an earlier one set.
     */
    public static ProgressDialog dialog_s;
    protected PaymentData paymentData;
    public static TextView tv_filter_car;
    public TextView tv_measure;
    /**
     * Shared preferences object read by every request; getFilteredServiceList and LikeDislikeTask
     * reload it from the CONFIG preferences before use.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;
    ArrayAdapter<String> adapter;
    protected final static int LOAD_PAYMENT_DATA_REQUEST_CODE = 102;
    AlertDialog alertDialog;
    Car_filter_HandlerToDrawer2 lHandel;
    String jsonString;
    ListView mList;
    EditText editAddress_here = null;
    // Number of failed nearby-driver requests
    int failedRequests = 0;

    /**
     * Created by PayWithGoogle; the network codes below are passed to the merchant as its
     * supported networks.
     */
    protected TPDPayWithGoogle tpdPayWithGoogle;
    protected int[] allowedNetworks = {5, 4, 3, 1};

    /**
     * Binds the Distance labels to the drawer's spinner, using the same row layout for the closed
     * view and the drop-down rows.
     */
    protected void spinnerInit(DrawerLayout mDrawerLayout){
        spinner= (Spinner) mDrawerLayout.findViewById(R.id.sp_distance);
        ArrayAdapter<String> DistanceList = new ArrayAdapter<String>(this, R.layout.spinner_item, Distance);
        DistanceList.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(DistanceList);
    }

    /**
     * Persists the chosen distance, starts a new filtered search and refreshes the count label.
     */
    protected AdapterView.OnItemSelectedListener sp_selectedListener = new AdapterView.OnItemSelectedListener() {
        // parent:發生事件的AdapterView，如這邊的spinner
        // view:被選到的view，這邊是spinner中的TextView
        // position:被選到的Item的ID
        // id:被選到的Row id?，與position相同
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selected = parent.getSelectedItem().toString();
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // worker thread in getFilteredServiceList reads the new position when sp is the same
            // CONFIG object.
            sp.edit().putInt("Distance",position).apply();
            // This call stores a new mHandler before the thread below reads it, so that thread
            // always posts to the handler for this search.
            getFilteredServiceList();
            TextView text1= (TextView)view.findViewById(R.id.sp_tv);
            text1.setTextColor(Color.parseColor("#855600"));

            // This message is handled as soon as the main thread is free, normally before the
            // request above finishes, so it may show the previous car_size; getFilteredServiceList
            // posts again once the new count is known.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = mHandler.obtainMessage();
                    mHandler.sendMessage(message);
                }
            }).start();

        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Shows a single non-cancelable dialog whose OK button finishes the activity and whose cancel
     * button only closes the dialog.
     */
    public void newAlertDialog(String title, String message, String bt_OK, String bt_Cancel) {
        // Cancelling the previous notice first means at most one of these dialogs is tracked and
        // visible at a time.
        if (noticeDialog != null) {
            noticeDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(bt_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                }).setNegativeButton(bt_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        noticeDialog = builder.create();
        noticeDialog.show();
        // Buttons and the message view exist only after show(), so all styling comes after that
        // call.
        noticeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));
        noticeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));

        TextView dialogMessageView = (TextView) noticeDialog.findViewById(android.R.id.message);
        dialogMessageView.setGravity(Gravity.CENTER);


        // The title view has no public id, so it is looked up by name in the android package; the
        // lookup can fail, which is why the result is null-checked.
        int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) noticeDialog.findViewById(alertTitleId);
        if (alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
    }


    /**
     * Opens the news page in whatever app handles ACTION_VIEW for that URI.
     */
    public void startNews() {
        Uri uri = Uri.parse("https://www.news-portal.example/MNewsList.aspx");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    public void NearbyDriver(){

        new Thread (new Runnable() {
            @Override
            public void run() {

                double lat = Double.valueOf(sp.getString("叫車緯度", "0.0"));
                double lng = Double.valueOf(sp.getString("叫車經度", "0.0"));

                PostRequest request = new PostRequest();
            }
        }).start();
    }

    /**
     * Runs the nearby-driver search for the current distance, position, filters and car class on a
     * worker thread, then refreshes the drawer button counters.
     */
    void showNearCar(){
        // Handler() binds to the looper of the thread that builds it, so this must run on the main
        // thread for the later message to be handled there.
        dHandel = new Car_filter_HandlerToDrawer2(this);
        new Thread (new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                // A filter is active when its "(篩)" preference is non-empty, and the label without
                // that suffix is sent to the server. This list has eight filters;
                // getFilteredServiceList also sends AndroidPay.
                if (!sp.getString("手機綁定刷卡(篩)", "").equals("")){
                    jsonArray.put("手機綁定刷卡");
                }
                if (!sp.getString("輪椅(無障礙計程車)(篩)", "").equals("")){
                    jsonArray.put("輪椅(無障礙計程車)");
                }
                if (!sp.getString("實體信用卡(篩)", "").equals("")){
                    jsonArray.put("實體信用卡");
                }
                if (!sp.getString("企業簽單(篩)", "").equals("")){
                    jsonArray.put("企業簽單");
                }
                if (!sp.getString("輪椅(一般計程車)(篩)", "").equals("")){
                    jsonArray.put("輪椅(一般計程車)");
                }
                if (!sp.getString("攜帶寵物(篩)", "").equals("")){
                    jsonArray.put("攜帶寵物");
                }
                if (!sp.getString("支付寶(篩)", "").equals("")){
                    jsonArray.put("支付寶");
                }
                if (!sp.getString("LINE Pay(篩)", "").equals("")){
                    jsonArray.put("LINE Pay");
                }

                PostRequest request = new PostRequest();
                Integer[] distances = {500, 1000, 1500, 2000, 3000};
                // The stored spinner position picks the radius: with no saved value the default
                // index 2 gives 1500 metres, and position 4 gives 3000. Missing coordinate strings
                // parse as 0.0.
                String drivers = request.NearbyDriverInfoV20(sp.getString("Token",""),  distances[sp.getInt("Distance",2)]
                        , Double.valueOf(sp.getString("叫車緯度", "0.0")),  Double.valueOf(sp.getString("叫車經度", "0.0")), jsonArray
                        , CarClass.CarType[MapActivity.ClassPosition] );

                // A null body means the request failed; the UI update is moved onto the main
                // thread through runOnUiThread.
                if (drivers == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The counter only changes on the main thread, so it needs no locking.
                            // It is not reset in this class, so the first three failures only log
                            // and the fourth and each later one shows the finishing dialog,
                            // whether or not they were consecutive.
                            failedRequests++;
                            if (failedRequests > 3) {
                                new OneAlertdialog().show_Finish(context,"提示","網路異常,請重新登入!\n錯誤代碼:0006","確定");
                            } else {
                                Log.e("--marker", "catch");
                            }
                        }
                    });
                } else {
                    final PostResponses responses = new PostResponses();
                    responses.NearbyDriverInfoV20(drivers);
                    // A response that fails the auth check shows its reason in a finishing dialog,
                    // but the count below is still updated from the parsed lists.
                    if (!responses.isAuth()) {
                        new Thread (new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new OneAlertdialog().show_Finish(context,"提示",responses.getReason(),"確定");
                                    }
                                });
                            }
                        }).start();
                    }

                    // The count comes from the static list PostResponses holds after parsing, not
                    // from this response object.
                    car_size = PostResponses.list_filter_CallNo.size();

                    // The post is sent from yet another thread, but the message is handled on the
                    // looper that dHandel was built on.
                    new Thread (new Runnable() {
                        @Override
                        public void run() {
                            Message message = dHandel.obtainMessage();
                            dHandel.sendMessage(message);
                        }
                    }).start();
                }
            }
        }).start();
    }


    /**
     * Repaints the drawer button counters from the data already in PostResponses and car_size,
     * without sending a request.
     */
    void showLikeCar(){
        lHandel = new Car_filter_HandlerToDrawer2(this);
        new Thread (new Runnable() {
            @Override
            public void run() {

                Message message = lHandel.obtainMessage();
                lHandel.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same search as showNearCar, with the AndroidPay filter added, and it refreshes both the
     * count label and the drawer buttons.
     */
    void getFilteredServiceList(){
        // Both handlers are built on the calling thread, which must have a Looper, in practice the
        // main thread that runs the spinner listener.
        mHandler = new Car_filter_Handler(this);
        dHandel = new Car_filter_HandlerToDrawer2(this);
        new Thread (new Runnable() {
            @Override
            public void run() {
                // Reloads sp inside the worker so the search below uses the CONFIG preferences.
                sp = getApplication().getSharedPreferences("CONFIG", MODE_PRIVATE);


                JSONArray jsonArray = new JSONArray();
                if (!sp.getString("手機綁定刷卡(篩)", "").equals("")){
                    jsonArray.put("手機綁定刷卡");
                }
                if (!sp.getString("輪椅(無障礙計程車)(篩)", "").equals("")){
                    jsonArray.put("輪椅(無障礙計程車)");
                }
                if (!sp.getString("實體信用卡(篩)", "").equals("")){
                    jsonArray.put("實體信用卡");
                }
                if (!sp.getString("企業簽單(篩)", "").equals("")){
                    jsonArray.put("企業簽單");
                }
                if (!sp.getString("輪椅(一般計程車)(篩)", "").equals("")){
                    jsonArray.put("輪椅(一般計程車)");
                }
                if (!sp.getString("攜帶寵物(篩)", "").equals("")){
                    jsonArray.put("攜帶寵物");
                }
                if (!sp.getString("支付寶(篩)", "").equals("")){
                    jsonArray.put("支付寶");
                }
                if (!sp.getString("AndroidPay(篩)", "").equals("")){
                    jsonArray.put("AndroidPay");
                }
                if (!sp.getString("LINE Pay(篩)", "").equals("")){
                    jsonArray.put("LINE Pay");
                }

                PostRequest request = new PostRequest();
                // The radius comes from distanceMetres with the same index rule as showNearCar;
                // for example, a saved position of 1 sends 1000 metres.
                String drivers = request.NearbyDriverInfoV20(sp.getString("Token",""),  distanceMetres[sp.getInt("Distance",2)]
                        , Double.valueOf(sp.getString("叫車緯度", "0.0")),  Double.valueOf(sp.getString("叫車經度", "0.0")), jsonArray
                        , CarClass.CarType[MapActivity.ClassPosition] );

                // Parsing fills the static PostResponses filter lists that car_size and the drawer
                // handler read.
                PostResponses responses = new PostResponses();
                responses.NearbyDriverInfoV20(drivers);

                car_size = PostResponses.list_filter_CallNo.size();

                // One message updates the filtered-car label and the other the drawer buttons;
                // each is handled on its handler's own looper.
                new Thread (new Runnable() {
                    @Override
                    public void run() {
                        Message message = mHandler.obtainMessage();
                        mHandler.sendMessage(message);

                        Message message2 = dHandel.obtainMessage();
                        dHandel.sendMessage(message2);
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Writes car_size into the static filtered-car label; it reads only static fields, so the same
     * label is updated whichever activity posted.
     */
    static class Car_filter_Handler extends Handler {
        WeakReference< MapUtils > mActivity;
        public Car_filter_Handler(  MapUtils activity) { mActivity = new WeakReference< >( activity ); }
        @Override
        public void handleMessage( Message msg) {
            tv_filter_car.setText(car_size+"輛");
        }
    }



    /**
     * Updates the two drawer buttons with the filtered car count and the number of liked drivers
     * in the filtered result.
     */
    private static class Car_filter_HandlerToDrawer2 extends Handler {
        WeakReference< MapUtils > mActivity;
        public Car_filter_HandlerToDrawer2(MapUtils activity) { this.mActivity = new WeakReference< >( activity ); }
        @Override
        public void handleMessage( Message msg) {


            // Any exception here is printed and the buttons keep their previous text.
            try {
                int likesize=0;

                // Counts entries equal to true; for example [true, false, true] gives 2, and with
                // car_size 5 the buttons read (5) and (2).
                for (int i=0; i<PostResponses.list_filter_IsLike.size(); i++ ){
                    if (PostResponses.list_filter_IsLike.get(i) == true){
                        likesize++;
                    }
                }

                MapActivity.imageTextButton2.setText("\n篩選\n車輛\n("+car_size+")");
                MapActivity.imageTextButton3.setText("\n喜好\n司機\n("+likesize+")");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches liked drivers for the current radius and position and parses them into the
     * PostResponses like lists; doInBackground returns null both on success and when parsing
     * throws.
     */
    public class LikeDislikeTaskonCreate extends AsyncTask<Boolean, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Boolean... booleans) {

            String drivers = null;

            PostRequest request = new PostRequest();

            // Uses the same radius index rule as the nearby search, default index 2.
            drivers = request.NearbyLikeCarV20(sp.getString("Token",""),  distanceMetres[sp.getInt("Distance",2)]
                    ,  Double.valueOf(sp.getString("叫車緯度", "0.0")),  Double.valueOf(sp.getString("叫車經度", "0.0")), CarClass.CarType[MapActivity.ClassPosition] );

            PostResponses responses = new PostResponses();
            try {
                responses.NearbyLikeCarV20(drivers);
                responses.getCallNo();
                responses.getLat();
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

        }
    }

    /**
     * List adapter over the liked drivers; it copies the PostResponses like lists into the outer
     * arrays once, in its constructor.
     */
    class LikeDislikeAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        LikeDislikeAdapter() {

            // The count comes from list_like_Lng, so every other list_like_ list must hold at
            // least this many entries or the copies below throw.
            like_size = PostResponses.list_like_Lng.size();
            CallNo = new String[like_size];
            Distance_ = new String[like_size];
            ID = new Integer[like_size];
            ImageData = new String[like_size];
            Name = new String[like_size];

            LastDTString = new String[like_size];
            Lat = new double[like_size];
            Lng = new double[like_size];

            D = new double[like_size];
            VehicleID = new String[like_size];

            // The inflater comes from the enclosing activity, so the adapter can only be built
            // inside a live MapUtils.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i=0; i<like_size; i++){
                CallNo[i] = PostResponses.list_like_CallNo.get(i);
            }
            for (int i=0; i<like_size; i++){
                Distance_[i] = PostResponses.list_like_Distance.get(i);
            }
            for (int i=0; i<like_size; i++){
                ImageData[i] = PostResponses.list_like_ImageData.get(i);
            }
            for (int i=0; i<like_size; i++){
                ID[i] = PostResponses.list_like_ID.get(i);
            }
            for (int i=0; i<like_size; i++){
                Name[i] = PostResponses.list_like_Name.get(i);
            }
            for (int i=0; i<like_size; i++){
                LastDTString[i] = PostResponses.list_like_LastDTString.get(i);
            }
            for (int i=0; i<like_size; i++){
                Lat[i] =   PostResponses.list_like_Lat.get(i);
            }
            for (int i=0; i<like_size; i++){
                Lng[i] =   PostResponses.list_like_Lng.get(i);
            }
            for (int i=0; i<like_size; i++){
                D[i] = PostResponses.list_like_D.get(i);
            }
            for (int i=0; i<like_size; i++){
                VehicleID[i] = PostResponses.list_like_VehicleID.get(i);
            }

        }

        @Override
        public int getCount() {
            // Reads the list size live, not the copied like_size, so the arrays and this count
            // agree only while the lists stay unchanged; LikeDislikeTask builds a new adapter
            // after each fetch.
            return PostResponses.list_like_Lng.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the driver's call number for that row.
            return CallNo[position];
        }

        //取Item的ID值在adapter/Gallery中是必須實做的method
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a row with call number and vehicle id, name, distance text and a cropped photo
         * decoded from ImageData.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // Rows are recycled: a new view is inflated and its child views cached in a
            // ViewHolder2 tag only when no old row is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listtext_like_driver, null);
                holder = new ViewHolder2();
                holder.textView = (TextView) convertView
                        .findViewById(R.id.like_callno);
                holder.textView2 = (TextView) convertView
                        .findViewById(R.id.like_name);
                holder.textView3 = (TextView) convertView
                        .findViewById(R.id.like_distance_);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.img_menuber_driver);
                holder.imageView2 = (ImageView) convertView
                        .findViewById(R.id.img_menuber_set);

                holder.imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }

                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // Shows the call number with the vehicle id in brackets, for example A12 and XYZ
            // become A12(XYZ).
            holder.textView.setText(CallNo[position]+"("+ VehicleID[position]+")");
            holder.textView.setTextColor (Color.BLUE);
            holder.textView2.setText(Name[position]);
            holder.textView2.setTextColor (Color.BLUE);
            holder.textView3.setText(Distance_[position]);

            new LikeDislikeDriverList();

            // The photo string is decoded to a Bitmap and then cropped twice by
            // LikeDislikeDriverList's static helpers. If any step throws, the error is printed and
            // a recycled row keeps the image it showed before.
            try {
                String photo = ImageData[position];
                Bitmap bitmap = LikeDislikeDriverList.onDecodeClicked(photo);
                Bitmap newBitmap = LikeDislikeDriverList.getCroppedBitmap(bitmap);
                Bitmap circleBitmap = LikeDislikeDriverList.getCroppedBitmap2(newBitmap);
                holder.imageView.setImageBitmap(circleBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The background is set on every call, so recycled rows always get it.
            convertView.setBackgroundResource(R.drawable.bg_list_item);

            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById lookups on recycled rows.
     */
    public class ViewHolder2 {
        TextView textView;
        TextView textView2;
        TextView textView3;
        ImageView imageView;
        ImageView imageView2;
    }

    /**
     * Fetches liked drivers in the background and, on success, shows their count and a fresh
     * adapter in listView; on failure it shows a finishing dialog.
     */
    public class LikeDislikeTask extends AsyncTask<Boolean, Void, List<String>> {

        /**
         * The constructor runs on the thread that creates the task, so sp and editor are reloaded
         * before doInBackground reads them.
         */
        LikeDislikeTask() {

            sp = getApplication().getSharedPreferences("CONFIG", MODE_PRIVATE);
            editor = sp.edit();

        }

        @Override
        protected List<String> doInBackground(Boolean... booleans) {

            String  drivers = new PostRequest().NearbyLikeCarV20(sp.getString("Token",""), distanceMetres[sp.getInt("Distance",2)]
                    , Double.valueOf(sp.getString("叫車緯度", "0.0")),  Double.valueOf(sp.getString("叫車經度", "0.0")), CarClass.CarType[MapActivity.ClassPosition]);

            // The static flag carries the outcome from the background thread to onPostExecute; a
            // null body sets it to false.
            Var.isCallcurrect = drivers != null;
            if (Var.isCallcurrect == true){

                PostResponses responses = new PostResponses();

                responses.NearbyLikeCarV20(drivers);
                responses.getCallNo();
                responses.getLat();

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            try {
                if (Var.isCallcurrect == true){
                    tv_measure.setText(PostResponses.list_like_Lng.size()+"輛");

                    // A new adapter is built so its constructor copies the lists just parsed in
                    // doInBackground.
                    likeDislikeAdapter = new LikeDislikeAdapter();
                    listView.setAdapter(likeDislikeAdapter);

                    likeDislikeAdapter.notifyDataSetChanged();
                }else{

                    // The finishing dialog is shown only when the fetch returned no body.
                    new OneAlertdialog().show_Finish(context,"提示","網路異常,請重新登入!\n錯誤代碼:0007","確定");

                }

            } catch (Exception e) {

                e.printStackTrace();
                Log.e("--LikeDislikeTask=","Exception="+e.toString());
            }

        }
    }

    /**
     * Builds a Places request from the method name: one value gives address autocomplete, another
     * a nearby landmark search, both centred on clat and clng within 25000 metres. Returns the
     * body only on HTTP 200; on any other code or exception it returns null.
     */
    public static String searchPlaces(String methodName, String address_name, double clat, double clng) {
        String path = "";
        // Any methodName other than the two handled here leaves path empty, and that empty string
        // is what goes to PostRequest.toServer.
        if (methodName.equals("地址")) {
            String input;

            try {
                input = "input=" + java.net.URLEncoder.encode(address_name, "UTF-8")
                        + "&radius=25000&language=zh-TW&types=address&location=" + clat + "," + clng +"&key=YOUR_GOOGLE_API_KEY";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                input = null;
            }

            path = "https://maps.googleapis.com/maps/api/place/autocomplete/json?" + input;
        } else if (methodName.equals("地標")) {
            // The landmark branch sends the text as the name parameter of a nearby search rather
            // than as autocomplete input.
            String name;
            try {
                name = "name=" + java.net.URLEncoder.encode(address_name, "UTF-8")
                        + "&language=zh-TW&location=" + clat + "," + clng +"&radius=25000"+"&key=YOUR_GOOGLE_API_KEY";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                name = null;
            }
            path = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" + name;
        }


        // The connection is disconnected in finally on every path, whether the method returns the
        // body, null, or catches an exception.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(PostRequest.toServer(path));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // A slow server can hold the calling thread for up to 10 seconds to connect and 5
            // seconds per read, so these calls must not run on the main thread.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            int code = conn.getResponseCode();
            // Only a 200 response yields a body; other codes are logged and fall through to return
            // null.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                String text = getStringFromInputStream(is);
                Log.i("--", "loginOfGet成功" + methodName + "-" + text);
                return text;
            } else {
                Log.i("--", "訪問失敗" + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Geocodes a free-text address with the results biased to region TW and returns the raw JSON,
     * or null on a non-200 code or an exception.
     */
    public static String geocodeHttp_toAddress(String zh_address) {

        String path = "";
        String addr = "";
        try {
            // UTF-8 is always supported in Java, so the fallback to an empty address practically
            // never runs.
            addr = "address=" + java.net.URLEncoder.encode(zh_address, "UTF-8") + "&region=TW";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            addr = "";
        }
        path = "https://maps.googleapis.com/maps/api/geocode/json?" + addr;


        HttpURLConnection conn = null;
        try {
            URL url = new URL(PostRequest.toServer(path));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                String text = getStringFromInputStream(is);
                Log.i("--", "成功" + text);

                return text;
            } else {
                Log.i("--", "訪問失敗" + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;

    }

    /**
     * Geocodes an address with zh-TW result language and the API key, and returns the raw JSON or
     * null.
     */
    public static String AddressToLocationHTTP(String input_add) {
        String path = "";
        String addr = "";

        try {
            addr = "address=" + java.net.URLEncoder.encode(input_add, "UTF-8") +"&language=zh-TW";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }


        path = "https://maps.googleapis.com/maps/api/geocode/json?" + addr +"&key=YOUR_GOOGLE_API_KEY";

        HttpURLConnection conn = null;
        try {
            URL url = new URL(PostRequest.toServer(path));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                String text = getStringFromInputStream(is);
                Log.i("--", "AddressToLocationHTTP成功" +text);
                return text;
            } else {
                Log.i("--", "訪問失敗" + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Reverse-geocodes a coordinate pair with zh-TW result language and returns the raw JSON or
     * null.
     */
    public static String geocodeHttp_toLocation(double geo_lat, double geo_lng) {
        String path = "";

        // %f writes six decimals in the default locale, so 25.033 and 121.5654 become
        // 25.033000,121.565400.
        path = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&language=zh-TW&key=%s", geo_lat,geo_lng,CTManager.GOOGLEAPIKEY);

        HttpURLConnection conn = null;
        try {
            URL url = new URL(PostRequest.toServer(path));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                String text = getStringFromInputStream(is);
                Log.i("--", "geocodeHttp_toLocation成功" +text);
                return text;
            } else {
                Log.i("--", "訪問失敗" + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Results collected by the parse methods; they are only appended to here, so each grows across
     * calls.
     */
    List<String> list = new ArrayList<String>();
    List<String> list_Name = new ArrayList<String>();
    List<String> list_Vicinity = new ArrayList<String>();


    /**
     * Arrays rebuilt from the lists above after each successful parse, for the UI to read.
     */
    String[] namelist;
    String[] placeName;
    String[] placeVicinity;

    /**
     * Reads the description of each autocomplete prediction into list and rebuilds namelist from
     * the whole list after converting each entry with ZHConverter.
     */
    public void parseJson(String Json) {
        try {
            ZHConverter converter = ZHConverter.getInstance(0);
            // Null or empty input is skipped and namelist keeps its previous contents.
            if(Json != null && !Json.equals("")){
                JSONObject jsonObj = new JSONObject(Json);
                JSONArray jsonArray = jsonObj.getJSONArray("predictions");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.opt(i);
                    list.add(obj.getString("description"));
                }

                // namelist is sized from the whole list, so it also covers predictions added by
                // earlier calls.
                namelist=new String[list.size()];

                for (int i = 0; i < list.size(); i++){
                    // Each entry is converted with the ZHConverter instance and every occurrence
                    // of 台灣 is removed.
                    namelist[i] = converter.convert(list.get(i)).replace("台灣","");
                }
            }

            Log.e("--","jsonArray="+list.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills list_Name and list_Vicinity from a nearby-search response, reverse-geocoding any place
     * that lacks a vicinity, then rebuilds placeName and placeVicinity and reports success through
     * var.
     */
    public void parseJsonPlace(String Json) {
        try {
            ZHConverter converter = ZHConverter.getInstance(0);

            JSONObject jsonObj = new JSONObject(Json);
            // A response without results throws JSONException, which is caught below before the
            // status is checked, so var is not updated.
            JSONArray jsonArray = jsonObj.getJSONArray("results");

            Log.e("--parseJsonPlace",jsonObj.getString("status")+"--");


            // Only status OK fills the lists and sets the call-car flag to true; any other status
            // sets it to false.
            if(jsonObj.getString("status").equals("OK")){

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.opt(i);
                    list_Name.add(obj.getString("name"));

                    // optString returns an empty string for a missing vicinity, which sends the
                    // place to the reverse-geocode branch.
                    if (!obj.optString("vicinity").equals("")){
                        list_Vicinity.add(obj.optString("vicinity"));
                    }else{
                        JSONObject geometry = new JSONObject(obj.getString("geometry"));
                        final JSONObject finalJsonObject = new JSONObject(geometry.getString("location"));

                        // The lookup runs on its own thread and writes the shared addressMarker
                        // field, which this method reads after the join.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    final  String json = geocodeHttp_toLocation(finalJsonObject.getDouble("lat"),finalJsonObject.getDouble("lng"));

                                    addressMarker = parseLocation(json);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }); thread.start();
                        try {
                            // Waiting here keeps list_Vicinity in step with list_Name, one entry
                            // per place. If the wait is interrupted, the previous addressMarker is
                            // added instead, which still keeps the two lists aligned.
                            thread.join();// 查到地址後才加入
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        list_Vicinity.add(addressMarker);

                    }
                }

                // Both arrays are sized by list_Name, so list_Vicinity must hold at least as many
                // entries; the per-place append above keeps the counts equal.
                placeName = new String[list_Name.size()];
                placeVicinity = new String[list_Name.size()];

                for (int i = 0; i <list_Name.size() ; i++){
                    placeName[i] =converter.convert(list_Name.get(i));

                    placeVicinity[i] =converter.convert(list_Vicinity.get(i));

                }
                Log.e("--setCallCar","setTrue--");
                // var carries the outcome of this parse to its callers.
                var.setCallCar(true);

            }else{
                Log.e("--setCallCar","setFalse--");
                var.setCallCar(false);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            Log.e("--parseJsonPlace","--JSONException");
        }
    }
    String searchText;
    String addressMarker ="";
    /**
     * Returns the first result's formatted_address without its first five characters, or an empty
     * string on any failure.
     */
    public String parseLocation(String Json) {
        try {

            JSONObject jsonObj = new JSONObject(Json);
            JSONArray jsonArray = jsonObj.getJSONArray("results");
            JSONObject obj = (JSONObject) jsonArray.opt(0);
            // For a 20-character address this returns characters 5 to 19. A shorter string, empty
            // results or a null body all throw, and the catches turn that into an empty string.
            return obj.getString("formatted_address").substring(5,obj.getString("formatted_address").length());

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception ex){

        }
        return "";
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, then closes it.
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        is.close();
        // ByteArrayOutputStream.toString decodes with the platform default charset.
        String text = bos.toString();
        bos.close();
        return text;
    }

    /**
     * The dialog is created only on the first call, with that call's context, and later calls
     * reuse it; show is skipped if it is already visible.
     */
    protected void showProgressDialog(Context context) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
        }
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void hideProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide keeps the dialog object, so the next showProgressDialog can show it again
            // without building a new one.
            mProgressDialog.hide();
        }
    }

    /**
     * Sets up Pay with Google for the given activity: no phone, shipping address or email is
     * requested, and readiness is checked asynchronously.
     */
    protected void PayWithGoogle(Activity activity){
        TPDMerchant merchant = new TPDMerchant();
        merchant.setSupportedNetworks(allowedNetworks);

        TPDConsumer consumer = new TPDConsumer();
        consumer.setPhoneNumberRequired(false);
        consumer.setShippingAddressRequired(false);
        consumer.setEmailRequired(false);

        tpdPayWithGoogle = new TPDPayWithGoogle(activity, merchant, consumer);
        // The result arrives later through onReadyToPayChecked on this activity.
        tpdPayWithGoogle.canUserPayWithGoogle(this);
    }


    @Override
    public void onReadyToPayChecked(boolean isReadyToPay, String bankCode) {
        // Saves the readiness result under GooglePay so other code can decide whether to offer
        // this payment method.
        sp.edit().putBoolean("GooglePay", isReadyToPay).apply();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onSuccess(String tpToken, TPDCardInfo cardInfo) {

    }

    @Override
    public void onFailure(int tpErrorCode, String message) {
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable prompt with a cancel button and an add button that opens
     * DirectPay_SetCard.
     */
    public void showDirectPayDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        builder .setMessage("\n尚未設定信用卡\n")
                .setCancelable(false)
                .setNegativeButton("取消",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("新增",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // FLAG_ACTIVITY_CLEAR_TOP means an existing DirectPay_SetCard in the task
                        // is brought forward and the activities above it are closed, rather than a
                        // second copy being stacked.
                        Intent intent = new Intent(MapUtils.this, DirectPay_SetCard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        // The message view and buttons exist only once the dialog is shown, so the styling follows
        // show().
        TextView dialogMessageView = (TextView) alert.findViewById(android.R.id.message);
        dialogMessageView.setGravity(Gravity.CENTER );
        dialogMessageView.setPadding(0,25,0,0);
        dialogMessageView.setTextSize(16);
        // The window width is widened to fill the screen after showing, and the height stays
        // wrapped to the content.
        alert.getWindow().setLayout (LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    /**
     * Prompts to set up the card and opens MiraTixManager on confirm; a dialog already showing
     * from an earlier call is dismissed first.
     */
    public void gotoSetMiraTixDialog(final Activity activity){

        if(alertDialog != null && alertDialog.isShowing()) { alertDialog.dismiss(); }
        // The dialog is built on CTManager's current context, not on the activity argument, so it
        // appears on whichever screen that context belongs to.
        alertDialog = new AlertDialog.Builder(com.velvevo.calltaxi.CTManager.Shared().currentContext)
                .setTitle("尚未綁定Men GO卡")
                .setMessage("是否立即設定?")
                .setPositiveButton("立即設定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent's source is the passed activity, but it is started from
                        // CTManager's current context.
                        Intent intent = new Intent(activity, MiraTixManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        CTManager.Shared().currentContext.startActivity(intent);
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  dialog.dismiss(); }
                }).show();
    }
}
