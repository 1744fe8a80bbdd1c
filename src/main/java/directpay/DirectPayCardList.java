/*
 * Shows the user's saved payment cards and lets them delete a card or mark one as the default.
 * CTDirectCardListTask fetches the card list with the token from MapUtils.sp and has PostResponses
 * parse it into static lists. It then builds a MyAdapter, which copies those lists into the
 * parallel arrays held by this activity; getView reads those arrays for each row. Delete and
 * set-default requests run on plain worker threads, and a non-null reply starts a fresh
 * CTDirectCardListTask so the rows are rebuilt. The delete header flips clickCount and
 * isEditColor, then rebuilds the adapter so every row shows or hides its delete area.
 */
package directpay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevo.calltaxi.MapUtils;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;

import java.util.ArrayList;
import java.util.List;

public class DirectPayCardList extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    public ListView listView;
    Context context;
    ProgressDialog mProgressDialog;
    PostRequest postRequest;
    CTDirectCardListTask ctDirectCardListTask;
    /**
     * Holds the drawable name chosen for the row currently being bound; getView overwrites it on
     * every call, so it is only meaningful inside one getView.
     */
    String strCardType="";
    /**
     * Parallel arrays indexed by list position, all sized from PostResponses.list_BinCode and
     * replaced whenever a MyAdapter is constructed.
     */
    String[] BinCode, CardKey, CardToken, LastFour, Type, Issuer;
    Boolean[] IsDefault;
    Integer[] ID;
    LinearLayout linear_end;
    TextView tv_title_delete;
    public MyAdapter myAdapter;
    /**
     * When true, getView makes the delete area of every row visible; it is derived from the parity
     * of clickCount.
     */
    boolean isEditColor=false;
    public List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directcard_list);
        //--狀態列透明功能--START
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        //--狀態列透明功能--END
        context=this;
        list=new ArrayList<>();
        listView=(ListView)findViewById(R.id.directcard_list);
        tv_title_delete=(TextView)findViewById(R.id.title_delete);
        linear_end=(LinearLayout)findViewById(R.id.linear_end);
        tv_title_delete.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        linear_end.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView v, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // The list stays empty until this task's onPostExecute sets the first adapter.
        ctDirectCardListTask=new CTDirectCardListTask();
        ctDirectCardListTask.execute();
    }

    @Override
    public void onClick(View v) {
        int click_img=v.getId();
        switch (click_img){
            case R.id.linear_end:
                finish();
                break;
            case R.id.title_delete:
                // clickCount starts at 1, so the first tap makes it 2 (even) and turns edit mode
                // on; the second tap makes it 3 and turns it off again.
                clickCount++;
                if(clickCount%2==0){
                    isEditColor=true;
                }else{
                    isEditColor=false;
                }
                // A new adapter is built rather than only notifying the old one, so the rows are
                // rebound with the new isEditColor and the arrays are re-read from PostResponses.
                myAdapter=new MyAdapter();
                listView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
                break;
        }
    }
    /**
     * Initial value 1 makes the first tap on title_delete enter edit mode.
     */
    int clickCount=1;
    //信用卡刪除 dialog
    public void show_CreditList_Dialog(final String Token, final int cardId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Panel);
        //提示
        builder.setTitle("提示");
        builder.setMessage("\n  確定要刪除?  \n");
        builder.setCancelable(false);
        //取消
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //刪除
        builder.setNeutralButton("刪除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postRequest = new PostRequest();
                Thread t=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking network call, which is why it runs off the UI thread; any
                        // non-null reply is treated as success and triggers a reload of the list.
                        String answer = postRequest.RemoveCreditCardV20(MapUtils.sp.getString("Token",""), cardId);
                        if (answer != null) {
                            ctDirectCardListTask=new CTDirectCardListTask();
                            ctDirectCardListTask.execute();
                        } else {
                            // Toast must be shown from the UI thread, so the failure message is
                            // posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DirectPayCardList.this, "發生錯誤請重新嘗試", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the buttons after the dialog has been created and shown, so the
        // colours are set after show().
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FF0000"));//-3
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));//-2
        //----------設定置中 START----------
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER | Gravity.BOTTOM);//內容 置中
        // The title view is looked up by name in the android package and may not exist for every
        // theme, hence the null check.
        TextView alertTitle = (TextView) dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));//標題 置中
        if (alertTitle != null) {
            alertTitle.setGravity(Gravity.CENTER);
        }
    }

    //------------顯示listView---------------------
    public class CTDirectCardListTask extends AsyncTask<String, Void, List<String>> {
        PostRequest postRequest=new PostRequest();
        PostResponses postResponses=new PostResponses();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            String answer = postRequest.CTCardListV20(MapUtils.sp.getString("Token", ""));
            // With a null reply the parse is skipped, and the adapter shows whatever the static
            // lists already hold.
            if (answer != null) {
                postResponses.CTCardListV20(answer);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> stringList) {
            super.onPostExecute(stringList);
            // Runs on the UI thread, so replacing the adapter here is allowed.
            myAdapter=new MyAdapter();
            listView.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    //---------------adapter---------------------
    class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        MyAdapter() {
            // list_BinCode decides the row count; every other list is read at the same indices, so
            // each must have at least this many entries or get(i) throws
            // IndexOutOfBoundsException.
            int list_size=PostResponses.list_BinCode.size();
            Log.e("--DirectPayCardList", list_size + "");
            BinCode = new String[list_size];
            CardKey = new String[list_size];
            CardToken = new String[list_size];
            ID = new Integer[list_size];
            IsDefault = new Boolean[list_size];
            Issuer = new String[list_size];
            LastFour = new String[list_size];
            Type = new String[list_size];
            mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < list_size; i++) {
                BinCode[i] = PostResponses.list_BinCode.get(i);
            }
            for (int i = 0; i < list_size; i++) {
                CardKey[i] = PostResponses.list_CardKey.get(i);
            }
            for (int i = 0; i < list_size; i++) {
                CardToken[i] = PostResponses.list_CardToken.get(i);
            }
            for (int i = 0; i < list_size; i++) {
                ID[i] = PostResponses.list_ID.get(i);
            }
            for (int i = 0; i < list_size; i++) {
                IsDefault[i] = PostResponses.list_IsDefault.get(i);
            }
            for (int i = 0; i < list_size; i++) {
                Issuer[i] = PostResponses.list_Issuer.get(i);
            }
            for (int i = 0; i < list_size; i++) {
                LastFour[i] = PostResponses.list_LastFour.get(i);
            }
            for (int i = 0; i < list_size; i++) {
                Type[i] = PostResponses.list_Type.get(i);
            }
        }

        @Override
        public int getCount() {
            // Zero when the parsed list is empty, which leaves the ListView blank.
            return BinCode.length;
        }

        @Override
        public Object getItem(int position) {
            return BinCode[position];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v=convertView;
            ViewHolder holder=null;
            // Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
            // only once per inflated row.
            if(v==null){
                v=mInflater.inflate(R.layout.listtext_directpay_creditlist, null);
                holder=new ViewHolder();
                holder.imageView= v.findViewById(R.id.imv_creditlist_pic);
                holder.switch_btn= v.findViewById(R.id.switch_btn);
                holder.tv_defaultcard= v.findViewById(R.id.tv_defaultcard);
                holder.relativeLayout_刪除= v.findViewById(R.id.rel_delete);
                holder.tv_card_bank= v.findViewById(R.id.tv_card_bank);
                holder.tv_card_num= v.findViewById(R.id.tv_card_num);
                v.setTag(holder);
            }
            else{
                holder=(ViewHolder) v.getTag();
            }
            // Reset on every bind because a recycled row may still be visible from edit mode; the
            // area is shown again further down when isEditColor is true.
            holder.relativeLayout_刪除.setVisibility(View.GONE);
            holder.tv_card_bank.setText(Issuer[position]);
            // For example, a BinCode of 123456 and a LastFour of 7890 display as 123456******7890.
            holder.tv_card_num.setText(BinCode[position] + "******" + LastFour[position]);
            // The listener is replaced on every bind so it captures this row's position; the
            // dialog receives the card's ID, not the list position.
            holder.relativeLayout_刪除.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_CreditList_Dialog(MapUtils.sp.getString("Token",""), ID[position]);
                }
            });
            final ViewHolder finalHolder = holder;
            //設定是否為預設信用卡
            holder.switch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Thread t=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            postRequest = new PostRequest();
                            if (finalHolder.switch_btn.isChecked()) {
                                String answer = postRequest.SetDefaultCreditCardV20(MapUtils.sp.getString("Token", ""), ID[position]);
                                if (answer != null) {
                                    ctDirectCardListTask=new CTDirectCardListTask();
                                    ctDirectCardListTask.execute();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DirectPayCardList.this, "發生錯誤請重新嘗試", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                // View changes must run on the main thread, so the re-check is
                                // posted to the main looper from the worker thread.
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(IsDefault[position]){
                                            finalHolder.switch_btn.setChecked(true);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    t.start();
                }
            });

            if(isEditColor){
                holder.relativeLayout_刪除.setVisibility(View.VISIBLE);
            }

            //---------開關按鈕設定狀態---------
            if(IsDefault[position]){
                holder.switch_btn.setChecked(true);
                holder.tv_defaultcard.setVisibility(View.VISIBLE);
            }else {
                holder.switch_btn.setChecked(false);
                holder.tv_defaultcard.setVisibility(View.INVISIBLE);
            }
            // A null Type would throw NullPointerException here; any value other than the three
            // listed gets the unknown-card image.
            switch (Type[position]) {
                case "VISA":
                    strCardType = "@drawable/card_visa";
                    break;
                case "MASTER":
                    strCardType = "@drawable/card_mastercard";
                    break;
                case "JCB":
                    strCardType = "@drawable/card_jcb";
                    break;
                default:
                    strCardType = "@drawable/card_unknown";
                    break;
            }
            // getIdentifier resolves the full "@drawable/..." name in the app package; it returns
            // 0 if the name is missing, and getDrawable(0) then throws
            // Resources.NotFoundException.
            int resID = getResources().getIdentifier(strCardType, null, getPackageName());
            Drawable drawable = getResources().getDrawable(resID);
            holder.imageView.setImageDrawable(drawable);

            v.setBackgroundResource(R.drawable.bg_list_item);
            return v;
        }
   }
    /**
     * Cached child views of one card row, stored in the row's tag.
     */
    public class ViewHolder{
        TextView tv_defaultcard,tv_card_bank,tv_card_num;
        Switch switch_btn;
        ImageView imageView;
        RelativeLayout relativeLayout_刪除;
    }
}
