/*
 * Shows the user's past taxi calls, fetched from a server, in a list, and lets them phone two
 * service numbers or open an action dialog for one past booking. onCreate sets up the views, reads
 * a show/hide flag from the "Config2" preferences and starts Call_historyTask. That task posts the
 * saved token and a record count in the background, then builds a fresh HisAdapter on the UI
 * thread. HisAdapter copies list_History and PostResponses' static lists into arrays that share
 * one index, and getView, the row button and onItemClick all read those arrays by position.
 * txt_refresh flips the stored flag and reruns the task, and a call blocked by a missing
 * permission is completed in onRequestPermissionsResult through the shared number field.
 */
package activity_intent;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvevo.calltaxi.CTManager;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;
import com.velvevo.calltaxi.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * History_ListAlertDialog is not defined here, so it comes from OneAlertdialog, which this
 * activity extends; dialog_NoAddress_3 is called on a separate OneAlertdialog instance.
 */
public class History_callTaxi extends OneAlertdialog implements AdapterView.OnItemClickListener {
    /**
     * Set in onCreate, so it points at the most recently created screen of this kind.
     */
    public static History_callTaxi instance;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0;
    /**
     * Holds the last "tel:" URI chosen, because the permission callback has no other way to know
     * which of the two phone icons was tapped.
     */
    String number = "";
    public Context context;
    public TextView textView;
    /**
     * Replaced as a whole by each task run; its size fixes the length of every per-row array in
     * HisAdapter.
     */
    public List<String> list_History;  //接收 server Data
    public HisAdapter adapter;
    public ListView listView;
    public ProgressDialog dialog;
    /**
     * These arrays share one index, where index i is row i of the list; each HisAdapter
     * construction builds them again.
     */
    String[] Data, Address, CarNo, Rating, Status, Job_ID;
    double[] Lat,Lng;
    TextView tv_refresh, tv_公運處, tv_皇冠客服;
    public Timer timer;
    ImageView img_phone_公運處, img_phone_皇冠;
    public SharedPreferences sp2;
    SharedPreferences.Editor editor2;
    /**
     * Mirrors the "isGoneToggle" preference, which defaults to true; it is static, so it keeps the
     * last value set by any instance.
     */
    public static boolean isGoneToggle = true;
    boolean hasRecord;
    boolean[] HasTrack;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_call);

        this.context = this;
        instance = this;
        // On API 21 and above, content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window _w = getWindow();
            _w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            _w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            _w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            _w.setStatusBarColor(Color.TRANSPARENT);
        }

        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        list_History = new ArrayList();
        sp2 = getApplication().getSharedPreferences("Config2", Context.MODE_PRIVATE);
        editor2 = sp2.edit();

        // When the flag is true the button offers "顯示全部"; otherwise it offers "隱藏\n沒有車".
        isGoneToggle = sp2.getBoolean("isGoneToggle", true);
        if (isGoneToggle) {
            tv_refresh.setText("顯示全部");
        } else {
            tv_refresh.setText("隱藏\n沒有車");
        }

        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");
        listView = (ListView) findViewById(R.id.history_listview);
        listView.setOnItemClickListener(this);

        img_phone_公運處 = (ImageView) findViewById(R.id.img_phone1);
        img_phone_皇冠 = (ImageView) findViewById(R.id.img_phone2);

        // The task loads the history in the background while the rest of the screen is set up.
        Call_historyTask task = new Call_historyTask();
        task.execute();
        tv_公運處 = (TextView) findViewById(R.id.tv_TaipeiPTOTel);
        tv_皇冠客服 = (TextView) findViewById(R.id.tv_CallCenterTel);
        tv_公運處.setText("台北市公共運輸處電話:" + CTManager.Shared().TaipeiPTOTel);
        tv_皇冠客服.setText("皇冠大車隊客服電話:" + CTManager.Shared().CallCenterTel);

        img_phone_公運處.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL needs a "tel:" URI; the value is kept in the field so a later
                // permission grant can dial the same number.
                number = "tel:" + CTManager.Shared().TaipeiPTOTel;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(number));

                // ACTION_CALL needs the CALL_PHONE runtime permission; if it is missing, the app
                // only asks for it here, and the call is placed in onRequestPermissionsResult once
                // the user grants it.
                if (ContextCompat.checkSelfPermission(History_callTaxi.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(History_callTaxi.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    // A SecurityException can still occur if the permission is revoked between the
                    // check and the call; it is only logged.
                    try {
                        startActivity(intent);
                    } catch (SecurityException ss) {
                        ss.printStackTrace();
                    }
                }
            }
        });

        // Same flow as the other phone icon, but dials CTManager's CallCenterTel.
        img_phone_皇冠.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = "tel:" + CTManager.Shared().CallCenterTel;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(number));

                if (ContextCompat.checkSelfPermission(History_callTaxi.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(History_callTaxi.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    try {
                        startActivity(intent);
                    } catch (SecurityException ss) {
                        ss.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // grantResults is empty when the request is cancelled; only index 0 is checked
                // because a single permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(number));
                    startActivity(intent);
                }
        }
    }


    /**
     * Its (View) signature is the form a layout onClick attribute requires.
     */
    public void txt_refresh(View v) {

        isGoneToggle = sp2.getBoolean("isGoneToggle", true);
        // Flips the stored flag: true is saved as false with the label "隱藏\n沒有车"-style hide text,
        // and false is saved as true with "顯示全部". apply() updates the in-memory preferences at
        // once, so the re-read below already sees the new value.
        if (sp2.getBoolean("isGoneToggle", true)) {
            editor2.putBoolean("isGoneToggle", false).apply();
            tv_refresh.setText("隱藏\n沒有車");
        } else {
            editor2.putBoolean("isGoneToggle", true).apply();
            tv_refresh.setText("顯示全部");
        }
        isGoneToggle = sp2.getBoolean("isGoneToggle", true);
        // A new task is created each time because an AsyncTask instance can be executed only once.
        Call_historyTask task = new Call_historyTask();
        task.execute();
    }

    public void historyOnclick_end(View view) {
        finish();
    }

    /**
     * Takes a snapshot of the current results when it is constructed; it does not react to later
     * changes in the lists.
     */
    class HisAdapter extends BaseAdapter {  //Item adapter總類
        LayoutInflater mInflater;

        public HisAdapter() {

            // Every array has list_History.size() entries, so each PostResponses list must have at
            // least that many entries, or get(i) throws IndexOutOfBoundsException.
            Data = new String[list_History.size()];
            Address = new String[list_History.size()];
            Status = new String[list_History.size()];
            Rating = new String[list_History.size()];
            CarNo = new String[list_History.size()];
            Job_ID = new String[list_History.size()];
            HasTrack = new boolean[list_History.size()];
            Lat=new double[list_History.size()];
            Lng=new double[list_History.size()];

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < list_History.size(); i++) {
                Data[i] = list_History.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                Address[i] = PostResponses.list_address.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                Rating[i] = PostResponses.list_rat.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                CarNo[i] = PostResponses.list_number.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                Job_ID[i] = PostResponses.list_jobID.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                HasTrack[i] = PostResponses.list_HasTrack.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                Status[i] = PostResponses.list_status.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                Lat[i] = PostResponses.list_Lat.get(i);
            }
            for (int i = 0; i < list_History.size(); i++) {
                Lng[i] = PostResponses.list_Lng.get(i);
            }
            Log.e("--", "--" + Arrays.toString(Rating));
        }

        @Override
        public int getCount() {
            // Address has the same length as list_History, so this is the number of history rows.
            return Address.length;
        }

        @Override
        public Object getItem(int i) {
            // onItemClick splits this string on "地址 : ", so the item is expected to carry that
            // prefix followed by the address and an optional "（備註 : ...）" memo.
            return Address[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View listitem, ViewGroup parent) {
            final ViewHolder_History hold;
            // Standard view recycling: a row is inflated, and its child lookups and fixed colors
            // are cached in the holder, only when no recycled view is passed in.
            if (listitem == null) {
                listitem = mInflater.inflate(R.layout.history_listtext, null);
                hold = new ViewHolder_History();
                hold.tv_time = (TextView) listitem.findViewById(R.id.call_time);
                hold.tv_number = (TextView) listitem.findViewById(R.id.car_number);
                hold.tv_status = (TextView) listitem.findViewById(R.id.car_status);
                hold.tv_address = (TextView) listitem.findViewById(R.id.call_address);
                hold.tv_rating = (TextView) listitem.findViewById(R.id.car_rat);

                hold.tv_number.setTextColor(Color.BLUE);
                hold.tv_status.setTextColor(Color.BLACK);
                hold.tv_rating.setTextColor(Color.parseColor("#FF0088"));

                //項目內按鈕
                hold.imageButton = (ImageButton) listitem.findViewById(R.id.img_history);
                listitem.setTag(hold);

            } else {
                hold = (ViewHolder_History) listitem.getTag();
            }

            // The listener is attached again on every bind because a recycled row may now show a
            // different position.
            hold.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //按鈕選單
                    String[] split_strings = listView.getItemAtPosition(position).toString().split("地址 : ");
                    final String JobID = Job_ID[position];
                    final boolean HasTrack_=HasTrack[position];
                    // The row's coordinates are stored in "Config2" as strings under bundleLat and
                    // bundleLng before the dialog opens; onItemClick does not store them.
                    editor2.putString("bundleLat", String.valueOf(Lat[position])).apply();
                    editor2.putString("bundleLng", String.valueOf(Lng[position])).apply();

                    String Address;
                    String bookMomo;
                    try {
                        // Example: "A路1號（備註 : 門口）" splits into ["A路1號", "門口）"], which gives the
                        // memo "門口" and the address "A路1號". Without a memo the split has a single
                        // element, so [1] throws, and the catch block uses the whole text as the
                        // address with an empty memo.
                        String[] split_address_momo = split_strings[1].split("（備註 : ");
                        bookMomo = split_address_momo[1]
                                .replace("）", "");
                        Address = split_address_momo[0];

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Log.e("getView", "IndexOutOfBoundsException" + e.toString());
                        Address = split_strings[1];
                        bookMomo = "";
                    }
                    final String finalAddress = Address;
                    final String finalBookMomo = bookMomo;
                    final String[] CallTaxi_options;

                    // The fourth option, "查詢行車軌跡", is offered only when the server marks the job
                    // as having a track.
                    if (HasTrack_){
                        CallTaxi_options = new String[]{"叫車", "新增常用地址(含備註)", "新增常用地址(不含備註)","查詢行車軌跡"};
                    } else {
                        CallTaxi_options = new String[]{"叫車", "新增常用地址(含備註)", "新增常用地址(不含備註)"};
                    }

                    // The background thread does no work itself; the dialog is still shown on the
                    // UI thread through runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    History_ListAlertDialog(context, finalAddress, finalBookMomo,JobID,HasTrack_,CallTaxi_options);
                                }
                            });
                        }
                    });
                    thread.start();
                }
            });
            // Colors only the label prefix; for example, with "叫車時間 : 10:00" the span covers
            // characters 0–7.
            hold.tv_time.setText(matcherSearchTitle(Color.BLACK, Data[position], "叫車時間 : "));
            // "車號 : ()" means no car number, so the row shows "車號 : 無" in gray.
            if (!"車號 : ()".equals(CarNo[position])) {
                hold.tv_number.setText(matcherSearchTitle(Color.BLACK, CarNo[position], "車號 : "));
            } else {
                hold.tv_number.setText(matcherSearchTitle(Color.GRAY, "車號 : 無", "車號 : 無"));
            }

            // Status colors rely on exact string matches; any status other than these four is
            // shown as plain text.
            if ("狀態 : 沒有車".equals(Status[position])) {
                hold.tv_status.setText(matcherSearchTitle(Color.RED, Status[position], "沒有車"));
            } else if ("狀態 : 有車(載客成功)".equals(Status[position])) {
                // Splitting on " : " keeps only the value, for example "有車(載客成功)", which is
                // wrapped in a green font tag.
                String[] separated = Status[position].split(" : ");
                hold.tv_status.setText(Html.fromHtml("狀態 : <font color='#019858'>" + separated[1] + "</font>"));
            } else if ("狀態 : 有車(乘客取消)".equals(Status[position])) {
                String[] separated = Status[position].split(" : ");
                hold.tv_status.setText(Html.fromHtml("狀態 : <font color='#FF0000'>" + separated[1] + "</font>"));
            } else if ("狀態 : 有車(載客)".equals(Status[position])) {
                String[] separated = Status[position].split(" : ");
                hold.tv_status.setText(Html.fromHtml("狀態 : <font color='#019858'>" + separated[1] + "</font>"));//#019858藍綠
            } else {
                hold.tv_status.setText(Status[position]);
            }
            hold.tv_address.setText(matcherSearchTitle(Color.BLACK, Address[position], "地址 : "));

            // "您的評分 : 星" means no rating was given, so the rating line is cleared instead of
            // showing an empty score.
            if (!"您的評分 : 星".equals(Rating[position])) {
                hold.tv_rating.setText(matcherSearchTitle(Color.BLACK, Rating[position], "您的評分 : "));
            } else {
                hold.tv_rating.setText("");
            }
            // The background is set on every bind, so recycled rows look the same.
            listitem.setBackgroundResource(R.drawable.bg_list_item);
            return listitem;
        }

    }

    /**
     * key is compiled as a regular expression, so any regex metacharacters in it would be read as
     * pattern syntax; every match gets its own ForegroundColorSpan, and text with no match is
     * returned uncolored.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String key) {
        SpannableString str = new SpannableString(text);
        Pattern pattern = Pattern.compile(key);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            str.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores a tap that Utils.isFastDoubleClick2 reports as a rapid repeat, so two dialogs do
        // not open.
        if (Utils.isFastDoubleClick2()) {
            return;
        }
        // Uses the same address and memo parsing as the row button, so the two entry points offer
        // the same options.
        String[] split_strings = listView.getItemAtPosition(i).toString().split("地址 : ");
        final String JobID = Job_ID[i];
        final boolean HasTrack_=HasTrack[i];

        String Address;
        String bookMomo;
        try {
            String[] split_address_momo = split_strings[1].split("（備註 : ");
            bookMomo = split_address_momo[1]
                    .replace("）", "");
            Address = split_address_momo[0];

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Address = split_strings[1];
            bookMomo = "";
        }
        final String finalAddress = Address;
        final String finalBookMomo = bookMomo;
        final String[] CallTaxi_options;

        if (HasTrack_){
            CallTaxi_options = new String[]{"叫車", "新增常用地址(含備註)", "新增常用地址(不含備註)","查詢行車軌跡"};
        } else {
            CallTaxi_options = new String[]{"叫車", "新增常用地址(含備註)", "新增常用地址(不含備註)"};
        }

        // onItemClick already runs on the UI thread, so the dialog is shown without a separate
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                History_ListAlertDialog(context,finalAddress,finalBookMomo,JobID,HasTrack_,CallTaxi_options);
            }
        });

    }

    /**
     * Caches a row's child views in the row's tag so getView skips findViewById on recycled rows.
     */
    public class ViewHolder_History {
        public TextView tv_time, tv_number, tv_status, tv_address, tv_rating;
        public ImageButton imageButton;

    }

    /**
     * Returns its results through the activity's fields and PostResponses' static lists;
     * doInBackground returns null.
     */
    public class Call_historyTask extends AsyncTask<String, Void, List<String>> {

        ListViewRelayout listViewRelayout = new ListViewRelayout();

        @Override
        protected List<String> doInBackground(String... param) {

            // The record count is stored as a string under "叫車紀錄筆數" with a default of "10"; a
            // non-numeric value would make Integer.valueOf throw. The token comes from the
            // "CONFIG" preferences, with an empty default.
            int callRecord = Integer.valueOf(sp2.getString("叫車紀錄筆數", "10"));
            PostRequest post = new PostRequest();
            PostResponses postResponses = new PostResponses();
            String data = post.HistoryJobListJsonV20(getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("Token", ""), callRecord);
            // The adapter later reads PostResponses' static lists by the same index as
            // list_History, so both must describe the same jobs in the same order.
            postResponses.HistoryJobListJsonV20(data);
            // Assigned on the background thread and read on the UI thread in onPostExecute, after
            // the work finishes.
            list_History = postResponses.History_parseList(data);
            hasRecord=postResponses.isHasRecord();

            return null;
        }

        /**
         * The progress dialog stays up until onPostExecute dismisses it.
         */
        protected void onPreExecute() {    //Pre
            super.onPreExecute();
            dialog.show();
        }

        protected void onPostExecute(List<String> list) {  //post
            super.onPostExecute(list);
            // A new adapter rebuilds all per-row arrays from the fresh results; setAdapter must
            // come before the height is computed from the list's children.
            adapter = new HisAdapter();
            listView.setAdapter(adapter);
            listViewRelayout.setListViewHeightBasedOnChildren(listView);
            adapter.notifyDataSetChanged();

            dialog.dismiss();
            // When the server returns no rows, the user is shown "目前尚無叫車紀錄可用" instead of an empty
            // list.
            if(list_History.size()==0) {
                OneAlertdialog oneAlertdialog = new OneAlertdialog();
                oneAlertdialog.dialog_NoAddress_3(context,"目前尚無叫車紀錄可用");
            }

        }
    }
}
