/*
 * Shows the user's coupons in a list and lets the user switch between unredeemed and
 * redeemed/expired coupons, redeem a code, add a recommender or share a referral message. Choosing
 * a tab in the outer RadioGroup starts a new Coupon_Task, which fetches the list with the stored
 * Token off the main thread. A MyAdapter is then built on the main thread from the coupon lists
 * that PostResponses exposes through its class. The third tab opens a dialog whose own RadioGroup
 * mirrors the outer one and checks outer buttons to keep the two in step. Redeeming and adding a
 * recommender each post from a plain Thread and show the reply through runOnUiThread.
 */
package activity_intent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevo.calltaxi.ConfigActivity;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;

import java.util.List;

public class CouponActivity extends AppCompatActivity {

    public Context context;
    /**
     * Replaced by a new instance for every load, because an AsyncTask instance can be executed
     * only once.
     */
    Coupon_Task coupon_task;

    public ListView listView;
    public MyAdapter adapter;
    public SharedPreferences sp;

    private RadioGroup rgroup;
    RadioGroup rgroup2;
    RadioButton Radio_coupon_true, Radio_coupon_false, Radio_coupon_exchange;
    RadioButton Radio_coupon_true2, Radio_coupon_false2, Radio_coupon_exchange2;

    /**
     * Parallel arrays indexed by row position. They are reallocated and refilled by each MyAdapter
     * constructor, so they always hold the most recently loaded list.
     */
    Integer[] Amount, ID, LowestAmount;
    String[] Description, EventName, Name, ValidDT;
    Boolean[] IsExpired, IsUsed;
    public ProgressDialog dialog;
    /**
     * Written by Coupon_Task.doInBackground and read in its onPostExecute; AsyncTask runs these in
     * that order, so the main thread sees the finished response.
     */
    PostResponses postResponses;
    /**
     * Static, so one dialog reference is shared by every CouponActivity instance;
     * CustomAlertDialog cancels the previous dialog before replacing it.
     */
    static AlertDialog dialog_c;

    TextView tv_Coupon;
    /**
     * Set by the tab listeners before a load starts and read by getView at draw time, not stored
     * per row; it picks the stamp image for every row.
     */
    boolean isExchanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        context = CouponActivity.this;
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Lets the layout draw under the status bar while keeping insets stable, so the
            // transparent bar set below shows the activity's own background.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        tv_Coupon = findViewById(R.id.coupon_title);

        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");

        // Mode 0 is MODE_PRIVATE. Every request reads "Token" from here, and a missing key sends
        // an empty token.
        sp = getApplication().getSharedPreferences("CONFIG", 0);
        listView = findViewById(R.id.coupon_listview);
        // The first load of unredeemed coupons runs before the listener is attached, so the list
        // fills without a tab change. Only the other two tabs get the dimmed colour here.
        coupon_task = new Coupon_Task(true);
        coupon_task.execute();

        //切換
        rgroup = findViewById(R.id.coupon_toggle);
        Radio_coupon_true = findViewById(R.id.coupon_true);
        Radio_coupon_false = findViewById(R.id.coupon_false);
        Radio_coupon_exchange = findViewById(R.id.coupon_exchange);
        Radio_coupon_false.setTextColor(Color.parseColor("#FFFF8C"));
        Radio_coupon_exchange.setTextColor(Color.parseColor("#FFFF8C"));

        // RadioGroup calls this only when the checked button changes, so tapping the tab that is
        // already checked does not reload.
        rgroup.setOnCheckedChangeListener(listener);
    }

    /**
     * The dialog can only be cancelled here after CustomAlertDialog has built it; before that
     * dialog_c is null.
     */
    public void exchange_end(View view) { dialog_c.cancel(); }
    /**
     * Builds a new exchange dialog each time it is called and reassigns the Radio_coupon_*2 fields
     * to the new dialog's buttons. Callers that colour those buttons rely on this having run
     * first.
     */
    void CustomAlertDialog() {

        if(dialog_c != null) {
            dialog_c.cancel();
        }

        dialog_c = new AlertDialog.Builder(this, R.style.dialog).create();
        // Not cancelable, so back and outside taps do nothing; only the dialog's buttons and tabs
        // close it.
        dialog_c.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.coupon_exchange, null);
        final EditText edit_phone = view.findViewById(R.id.coupon_phone);
        final Button btn_coupon_send = view.findViewById(R.id.btn_coupon_send);

        //換成已兌換
        rgroup2 = view.findViewById(R.id.coupon_toggle2);
        Radio_coupon_true2 = view.findViewById(R.id.coupon_true2);
        Radio_coupon_false2 = view.findViewById(R.id.coupon_false2);
        Radio_coupon_exchange2 = view.findViewById(R.id.coupon_exchange2);

        Button btn_recommend = view.findViewById(R.id.btn_recommend);

        final EditText edit_exchange = view.findViewById(R.id.edit_exchange);
        Button btn_exchange = view.findViewById(R.id.exchange_btn);

        // Attached before any caller checks a button in this group, so setChecked on these buttons
        // from listener already reaches listener2.
        rgroup2.setOnCheckedChangeListener(listener2);

        //兌換ExchangeCouponV20
        btn_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponCode = edit_exchange.getText().toString();
                // Only an exactly empty code is rejected; whitespace-only input is still sent to
                // the server.
                if (CouponCode.equals("")) {
                    //尚未輸入資訊
                    OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context, "請輸入優惠代碼", "確定");
                } else {
                    // CouponCode is written before start(), and Thread.start makes that write
                    // visible to the new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responses;
                            PostRequest postRequest = new PostRequest();
                            final PostResponses postResponses = new PostResponses();
                            // Blocking network call, which must stay off the main thread.
                            responses = postRequest.ExchangeCouponV20(sp.getString("Token", ""), CouponCode);
                            postResponses.ExchangeCouponV20(responses);
                            // The reply is handled on the main thread, which shows its dialog;
                            // this worker thread then ends.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checking the outer button fires listener's coupon_true case
                                    // only if it was not already checked. That case reloads the
                                    // unredeemed list, which after the reply holds a redeemed
                                    // coupon, and resets the title.
                                    Radio_coupon_true.setChecked(true);
                                    // Three outcomes. If the request is not authorised,
                                    // show_Finish is used. If it is authorised, the reason is
                                    // shown with a confirm button on success or a cancel button on
                                    // failure.
                                    if (postResponses.isAuth()) {
                                        if (postResponses.isSuccess()) {
                                            OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context, postResponses.getReason(), "確定");
                                        } else {
                                            OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context, postResponses.getReason(), "取消");
                                        }
                                    } else {
                                        OneAlertdialog oneAlertdialog = new OneAlertdialog();
                                        oneAlertdialog.show_Finish(context, "提示", postResponses.getReason(), "確定");
                                    }
                                }
                            });
                        }
                    }).start();
                    // The dialog closes right after the request thread starts. The list switches
                    // back once the server has replied, and the reply appears as its own dialog.
                    dialog_c.cancel();
                }
            }
        });

        //推薦優惠
        //新增推薦人資訊AddRecommenderV20
        btn_coupon_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecommenderAccount = edit_phone.getText().toString();
                // As with the coupon code, only an exactly empty account is rejected.
                if (RecommenderAccount.equals("")) {
                    //尚未輸入資訊
                    OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context, "請輸入推薦人電話號碼", "確定");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responses;
                            PostRequest postRequest = new PostRequest();
                            final PostResponses postResponses = new PostResponses();
                            responses = postRequest.AddRecommenderV20(sp.getString("Token", ""), RecommenderAccount);
                            postResponses.AddRecommenderV20(responses);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (postResponses.isAuth()) {
                                        if (postResponses.isSuccess()) {
                                            OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context, postResponses.getReason(), "確定");
                                        } else {
                                            OneAlertdialog.show_Normal_NoTitle_NoticeDialog(context, postResponses.getReason(), "取消");
                                        }
                                    } else {
                                        OneAlertdialog oneAlertdialog = new OneAlertdialog();
                                        oneAlertdialog.show_Finish(context, "提示", postResponses.getReason(), "確定");
                                    }
                                }
                            });
                        }
                    }).start();
                    // Unlike the redeem flow, the outer tab switches right away, before the server
                    // replies. The list reloaded here does not wait for the recommender result.
                    dialog_c.cancel();
                    Radio_coupon_true.setChecked(true);
                }
            }
        });

        btn_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills ConfigActivity's static sp2 from the "Config2" preferences, which supply
                // the surname and gender used in the subject.
                ConfigActivity.sp2 = getApplication().getSharedPreferences("Config2", 0);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { "service@ride-company.example" });
                String sTitleEnd = "";
                // The honorific follows the stored gender. For example, surname 王 with gender 男
                // gives the subject 王先生, and any other or missing gender gives 王小姐.
                if (ConfigActivity.sp2.getString("性別","").equals("男")) {
                    sTitleEnd = "先生";
                } else {
                    sTitleEnd = "小姐";
                }

                i.putExtra(Intent.EXTRA_SUBJECT, ConfigActivity.sp2.getString("姓","") + sTitleEnd);
                // The body embeds the user's LoginID from CONFIG as the recommender to enter; it
                // is empty if the key is missing.
                i.putExtra(Intent.EXTRA_TEXT   , "使用全新叫車系統APP，立即分享好友優惠NT25元，好友越多，分享越多，優惠多更多，點選下面安裝連結!註冊完成進入我的優惠管理>兌換優惠>推薦人輸入" + sp.getString("LoginID","") + "!一起享受乘車優惠吧!http://app-link.example/rideapp");
                try {
                    // The chooser lists every app that handles ACTION_SEND with text/plain, not
                    // only mail apps.
                    startActivity(Intent.createChooser(i, "請選擇:"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(CouponActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog_c.setView(view);
        dialog_c.show();
    }

    /**
     * Closes the activity; any running Coupon_Task is not cancelled here.
     */
    public void coupon_end(View view) {
        finish();
    }
    /**
     * Loads one coupon list. valid = true asks for unredeemed coupons, and false asks for
     * redeemed or expired ones, matching the titles set in listener.
     */
    public class Coupon_Task extends AsyncTask<String, Void, List<String>> {

        /**
         * Passed unchanged to CouponListV20 as the valid flag of the request.
         */
        boolean valid = true;

        Coupon_Task(boolean valid) {
            this.valid = valid;
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            String responses;
            PostRequest postRequest = new PostRequest();
            responses = postRequest.CouponListV20(sp.getString("Token", ""), valid);

            postResponses = new PostResponses();
            postResponses.CouponListV20(responses);
            // The result travels through the postResponses field and PostResponses' lists, so the
            // returned value is always null and onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every task shares the one ProgressDialog, so the first task to finish dismisses it
            // even if another load is still running.
            dialog.show();
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);

            // A new adapter is built for each load because its constructor takes a snapshot of
            // PostResponses' lists into the arrays.
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            dialog.dismiss();

            // The list is rebuilt from whatever PostResponses holds before an authorisation
            // failure is reported through show_Finish.
            if (!postResponses.isAuth()) {
                OneAlertdialog oneAlertdialog = new OneAlertdialog();
                oneAlertdialog.show_Finish(context, "提示", postResponses.getReason(), "確定");
            }
        }
    }

    class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        MyAdapter() {
            // The row count comes from the Amount list alone. The other eight lists must have at
            // least that many entries, or get throws IndexOutOfBoundsException. An empty Amount
            // list gives zero rows.
            int DataSize = PostResponses.list_coupon_Amount.size();
            Amount = new Integer[DataSize];
            Description = new String[DataSize];
            EventName = new String[DataSize];
            ID = new Integer[DataSize];
            IsExpired = new Boolean[DataSize];
            IsUsed = new Boolean[DataSize];
            LowestAmount = new Integer[DataSize];
            Name = new String[DataSize];
            ValidDT = new String[DataSize];

            // The inflater is created once per adapter and reused for every new row in getView.
            mInflater = (LayoutInflater) CouponActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < DataSize; i++)
                Amount[i] = PostResponses.list_coupon_Amount.get(i);
            for (int i = 0; i < DataSize; i++)
                Description[i] = PostResponses.list_coupon_Description.get(i);
            for (int i = 0; i < DataSize; i++)
                EventName[i] = PostResponses.list_coupon_EventName.get(i);
            for (int i = 0; i < DataSize; i++)
                ID[i] = PostResponses.list_coupon_ID.get(i);
            for (int i = 0; i < DataSize; i++)
                IsExpired[i] = PostResponses.list_coupon_IsExpired.get(i);
            for (int i = 0; i < DataSize; i++)
                IsUsed[i] = PostResponses.list_coupon_IsUsed.get(i);
            for (int i = 0; i < DataSize; i++)
                LowestAmount[i] = PostResponses.list_coupon_LowestAmount.get(i);
            for (int i = 0; i < DataSize; i++)
                Name[i] = PostResponses.list_coupon_Name.get(i);
            for (int i = 0; i < DataSize; i++)
                ValidDT[i] = PostResponses.list_coupon_ValidDT.get(i);
        }

        @Override
        public int getCount() {
            // Rows equal the snapshot size; three loaded coupons give three rows.
            return Amount.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns only the coupon amount, not the whole coupon; the item id is simply the
            // position.
            return Amount[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so every field below is set again for each
            // position to clear the previous row's values.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listtext_coupon, null);
                holder = new ViewHolder();

                holder.textView = convertView.findViewById(R.id.coupon_title);
                holder.textView2 = convertView.findViewById(R.id.coupon_msg);
                holder.textView3 = convertView.findViewById(R.id.coupon_valid_dt);
                holder.textView4 = convertView.findViewById(R.id.coupon_description);
                holder.imageView = convertView.findViewById(R.id.img_coupon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(EventName[position]);
            holder.textView.setTextColor(Color.parseColor("#000079"));
            holder.textView.setTextSize(16);
            // Shows the amount after a fixed prefix; an Amount of 25 displays 優惠券NT$25.
            holder.textView2.setText("優惠券NT$" + Amount[position]);
            holder.textView2.setTextColor(Color.RED);
            holder.textView2.setTextSize(20);
            holder.textView3.setText("有效期限 : " + ValidDT[position]);
            holder.textView4.setText("說明 : " + Description[position]);
            // Reads the activity's current flag, so every visible row shows the same stamp image.
            if (isExchanged) {
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.exchanged));
            } else {
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.emptycoupon));
            }
            return convertView;
        }
    }

    /**
     * Caches a row's views on its tag so findViewById runs once per inflated row instead of once
     * per getView.
     */
    public class ViewHolder {
        ImageView imageView;
        TextView textView;
        TextView textView2;
        TextView textView3;
        TextView textView4;
    }

    /**
     * Handles the outer tabs. The first two set isExchanged and the title and start a load; the
     * third opens the exchange dialog instead of loading.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.coupon_true:
                    isExchanged = false;
                    Radio_coupon_true.setTextColor(Color.BLACK);
                    Radio_coupon_false.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_exchange.setTextColor(Color.parseColor("#FFFF8C"));
                    // A new Coupon_Task is needed for each load, since execute works only once per
                    // instance.
                    coupon_task = new Coupon_Task(true);
                    coupon_task.execute();
                    tv_Coupon.setText("未兌換優惠券");
                    break;
                case R.id.coupon_false:
                    isExchanged = true;
                    Radio_coupon_true.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_false.setTextColor(Color.BLACK);
                    Radio_coupon_exchange.setTextColor(Color.parseColor("#FFFF8C"));
                    tv_Coupon.setText("已兌換/過期優惠券");
                    coupon_task = new Coupon_Task(false);
                    coupon_task.execute();
                    break;
                case R.id.coupon_exchange:
                    // Must run before the colour calls below, because the Radio_coupon_*2 fields
                    // stay null until the first dialog is built.
                    CustomAlertDialog();
                    Radio_coupon_true.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_false.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_exchange.setTextColor(Color.BLACK);
                    Radio_coupon_true2.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_false2.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_exchange2.setTextColor(Color.BLACK);
                    // If this button was not yet checked, this fires listener2's coupon_exchange2
                    // case. That case calls CustomAlertDialog again, replacing the dialog just
                    // built and recolouring the new dialog's buttons.
                    Radio_coupon_exchange2.setChecked(true);
                    break;
            }
        }
    };

    /**
     * Handles the tabs inside the exchange dialog. The first two close the dialog, check the
     * matching outer tab and start their own load; the third rebuilds the dialog.
     */
    RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.coupon_true2:
                    // Null check covers a call before any dialog exists; cancelling first lets the
                    // list show under the progress dialog.
                    if(dialog_c != null) {
                        dialog_c.cancel();
                    }
                    isExchanged = false;
                    Radio_coupon_true2.setTextColor(Color.BLACK);
                    Radio_coupon_false2.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_exchange2.setTextColor(Color.parseColor("#FFFF8C"));
                    // Keeps the outer tabs in step. If this changes the outer selection,
                    // listener's coupon_true case also runs and sets the title.
                    Radio_coupon_true.setChecked(true);
                    coupon_task = new Coupon_Task(true);
                    coupon_task.execute();
                    break;

                case R.id.coupon_false2:
                    if(dialog_c != null) {
                        dialog_c.cancel();
                    }
                    isExchanged = true;
                    Radio_coupon_true2.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_false2.setTextColor(Color.BLACK);
                    Radio_coupon_exchange2.setTextColor(Color.parseColor("#FFFF8C"));
                    // Same sync for the redeemed tab; if the outer selection changes, listener's
                    // coupon_false case sets isExchanged and the title.
                    Radio_coupon_false.setChecked(true);
                    coupon_task = new Coupon_Task(false);
                    coupon_task.execute();

                    break;

                case R.id.coupon_exchange2:
                    // Cancels the current dialog and builds a new one, whose buttons are then
                    // recoloured below.
                    CustomAlertDialog();
                    Radio_coupon_true2.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_false2.setTextColor(Color.parseColor("#FFFF8C"));
                    Radio_coupon_exchange2.setTextColor(Color.BLACK);
                    break;
            }
        }
    };

    /**
     * Written on the main thread by the button handlers just before they start a worker thread
     * that reads them.
     */
    String CouponCode = "";
    String RecommenderAccount = "";
}
