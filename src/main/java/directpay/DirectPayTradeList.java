/*
 * Shows the user's payment history. TapPay_Task shows a progress dialog and requests the records
 * with the token from the "CONFIG" preferences. It has PostResponses parse the reply into static
 * lists, then binds a new TradeAdapter that copies those lists into this activity's arrays. If the
 * amount list comes back empty, a dialog announces that there are no records, and its button
 * closes the activity through the static instance. The static isIntent_Cancel flag, read once in
 * onCreate, skips loading altogether.
 */
package directpay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectPayTradeList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public ListView listView;
    /**
     * Set in onCreate and used by the no-record dialog to finish this screen from its button
     * listener.
     */
    public static DirectPayTradeList instance;
    public LinearLayout linear_end;
    public Context context;
    public SharedPreferences sp;
    TradeAdapter tradeAdapter;
    public ProgressDialog dialog;
    /**
     * Static, so its value outlives any one instance; when true, onCreate starts no TapPay_Task
     * and the list stays without an adapter.
     */
    public static boolean isIntent_Cancel=false;

    String[] Result,MerchantName,TransDateString;
    String[] TradeRecord,PayType;
    Integer[] Amount,DiscountAmount,TaxiFare;
    Boolean[] HasDiscount;

    /**
     * True while the no-record dialog is the way out. The linear_end tap is ignored then, so only
     * the dialog's button finishes the activity; onPreExecute clears it before each load.
     */
    boolean isNoRecord=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tappaytradelist);
        instance = this;
        context=this;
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
        sp = getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);// 登入資訊的SharedPreferences宣告
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");
        listView = findViewById(R.id.tappay_trade_listview);
        listView.setOnItemClickListener(this);
        linear_end = findViewById(R.id.linertap);
        linear_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNoRecord)
                    finish();
            }
        });
        // The load is started only when isIntent_Cancel is false.
        if (!isIntent_Cancel) {//是否從Cancel來的
            TapPay_Task task = new TapPay_Task();
            task.execute();
        }
    }

    //目前尚無交易紀錄 dialog
    public void dialog_NoAddress_TapPayTradeList(Context context, String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        //提示
        builder.setTitle(Message);
        builder.setMessage(Message);
        builder.setCancelable(false);
        //確定
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DirectPayTradeList.instance.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons exist only after show(), so the colour is applied afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#33CCFF"));//-1
        //----------設定置中 START----------
        TextView alertTitle = (TextView) dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));//標題 置中
        if (alertTitle != null) {
            alertTitle.setGravity(Gravity.CENTER);
        }
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER | Gravity.BOTTOM);//內容 置中
        textView.setTextSize(16);

    }

    //修改字元 顏色
    //setSpan()应用文本变化,四个参数的含义分别是变化样式，开始位置，结束位置（end字符不包括在内），标志位。
    public SpannableString matcherSearchTitle(int color, String str, String tartget) {
        SpannableString spannableString = new SpannableString(str);
        Pattern pattern = Pattern.compile(tartget);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of a match uncoloured.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    class TradeAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        TradeAdapter() {
            // list_TapPay_Amount sets every array length and getCount. The other loops run to
            // their own list's size, so a shorter list leaves trailing nulls, while a longer one
            // overruns the array.
            int listSize = PostResponses.list_TapPay_Amount.size();
            TaxiFare = new Integer[listSize];
            Amount = new Integer[listSize];
            MerchantName = new String[listSize];
            DiscountAmount = new Integer[listSize];
            Result = new String[listSize];
            TradeRecord = new String[listSize];
            TransDateString = new String[listSize];
            HasDiscount = new Boolean[listSize];
            PayType = new String[listSize];
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < listSize; i++) {
                Amount[i] = PostResponses.list_TapPay_Amount.get(i);
            }
            for (int i = 0; i < PostResponses.list_TapPay_TransDateString.size(); i++) {
                TransDateString[i] = PostResponses.list_TapPay_TransDateString.get(i);
            }
            for (int i = 0; i < PostResponses.list_TapPay_Result.size(); i++) {
                Result[i] = PostResponses.list_TapPay_Result.get(i);
            }
            for (int i = 0; i < PostResponses.list_TapPay_MerchantName.size(); i++) {
                MerchantName[i] = PostResponses.list_TapPay_MerchantName.get(i);
            }
            for (int i = 0; i < PostResponses.list_TapPay_DiscountAmount.size(); i++) {
                DiscountAmount[i] = PostResponses.list_TapPay_DiscountAmount.get(i);
            }
            for (int i = 0; i < PostResponses.list_TapPay_TradeRecord.size(); i++) {
                TradeRecord[i] = PostResponses.list_TapPay_TradeRecord.get(i);
            }
            for (int i = 0; i < PostResponses.list_TapPay_PayType.size(); i++) {
                PayType[i] = PostResponses.list_TapPay_PayType.get(i);
            }
        }

        @Override
        public int getCount() {
            // Result has the same length as Amount, so the row count follows the amount list.
            return Result.length;
        }

        @Override
        public Object getItem(int position) {
            return Result[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder_TapPay holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.listtext_tradelist, null);
                holder = new ViewHolder_TapPay();
                //--初始化
                holder.tv_Time = view.findViewById(R.id.tappay_trade_date);
                holder.tv_Result = view.findViewById(R.id.tappay_trade_result);
                holder.tv_MerchantName = view.findViewById(R.id.tappay_trade_merchant);
                holder.tv_Amount = view.findViewById(R.id.tappay_trade_amount);
                holder.tv_DiscountAmount = view.findViewById(R.id.tappay_trade_dis);
                holder.tv_PayType = view.findViewById(R.id.tappay_trade_payType);
                view.setTag(holder);
            } else {
                holder = (ViewHolder_TapPay) view.getTag();
            }
            // A null Result would throw here; only this exact text is shown green, and any other
            // result is red.
            if (Result[position].equals("交易成功")) {
                holder.tv_Result.setTextColor(Color.parseColor("#007500"));
            } else {
                holder.tv_Result.setTextColor(Color.RED);
            }
            holder.tv_Amount.setTextColor(Color.parseColor("#003D79"));
            // Only the label is coloured black; the rest keeps the TextView colour, so for the
            // result line the value stays the green or red set above.
            holder.tv_Time.setText(matcherSearchTitle(Color.BLACK, "日期 : " + TransDateString[position], "日期 : "));
            holder.tv_Result.setText(matcherSearchTitle(Color.BLACK, "結果 : " + Result[position], "結果 : "));
            holder.tv_MerchantName.setText("店家 : " + MerchantName[position]);
            holder.tv_Amount.setText("實付 : " + Amount[position] + "元");
            // The Integer is unboxed for the comparison, so a null entry throws. Both branches set
            // visibility because recycled rows may carry the other state.
            if (DiscountAmount[position] == 0) {
                holder.tv_DiscountAmount.setVisibility(View.GONE);
            } else {
                holder.tv_DiscountAmount.setVisibility(View.VISIBLE);
                holder.tv_DiscountAmount.setText("優惠 : " + DiscountAmount[position] + "元");
            }
            holder.tv_PayType.setText("付款種類 : " + PayType[position]);
            view.setBackgroundResource(R.drawable.bg_list_item);
            return view;
        }
    }
    public class ViewHolder_TapPay {
        TextView tv_Time, tv_Result, tv_DiscountAmount, tv_PayType, tv_MerchantName, tv_Amount;

    }
    public class TapPay_Task extends AsyncTask<String, Void, List<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the request, and isNoRecord is cleared so linear_end
            // works again while loading.
            dialog.show();
            isNoRecord=false;
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // The false argument is passed unchanged to TapPayTradeListV20, and the reply goes
            // straight to the parser, which fills the static lists TradeAdapter reads.
            String answer = new PostRequest().TapPayTradeListV20(sp.getString("Token", ""), false);
            new PostResponses().TapPayTradeListV20(answer);
            return null;
        }

        @Override
        protected void onPostExecute(List<String> stringList) {
            super.onPostExecute(stringList);
            // The adapter is rebuilt first, so an empty reply still replaces any old rows before
            // the no-record check.
            tradeAdapter = new TradeAdapter();
            listView.setAdapter(tradeAdapter);
            tradeAdapter.notifyDataSetChanged();
            dialog.dismiss();
            // Emptiness is judged only by the amount list, the same list that sizes TradeAdapter.
            if (PostResponses.list_TapPay_Amount.size() == 0) {//判斷個數
                isNoRecord=true;
                dialog_NoAddress_TapPayTradeList(context,"目前尚無交易紀錄");
            }
        }
    }
}
