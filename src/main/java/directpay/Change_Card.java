/*
 * Shows a full-screen dialog that lists the user's saved payment cards and records which card is
 * tapped. The constructor opens the dialog at once and starts CTDirectCardListTask, which fetches
 * the list with the stored Token. The reply is parsed into static lists on PostResponses, and
 * onPostExecute builds MyAdapter, which copies those lists into parallel arrays indexed by row.
 * Tapping a row copies that card's issuer, masked number, key and token into fields read through
 * the getters, then dismisses the dialog. When isEditColor is set, each row shows a delete
 * control; confirming it removes the card on a worker thread and, on success, fetches the list
 * again.
 */
package directpay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.calltaxi.MapUtils;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;

import java.util.List;

public class Change_Card implements AdapterView.OnItemClickListener {

    public ListView listView;
    ProgressDialog mProgressDialog;
    CTDirectCardListTask ctDirectCardListTask;
    PostRequest postRequest;
    public MyAdapter myAdapter;
    TextView tv_title_delete;
    String strCardType = "";
    /**
     * When true, getView shows the delete control on every row. It starts false.
     */
    boolean isEditColor = false;
    int i = 1;

    /**
     * Parallel arrays filled by MyAdapter's constructor, all the same length and indexed by list
     * position. getView and onItemClick read every array at the same index.
     */
    String[] BinCode;
    String[] CardKey;
    String[] CardToken;
    Integer[] ID;
    Boolean[] IsDefault;
    String[] Issuer;
    String[] LastFour;
    String[] Type;

    /**
     * Details of the tapped card, set by onItemClick. They stay null until a row is chosen.
     */
    private String BankName;
    private String BanKNumber;
    private String BanKCardKey;
    private String BankCardToken;
    Context context;
    public AlertDialog noticeDialog;
    LinearLayout linear_切換信用卡列表返回;

    /**
     * Creating the object is enough to show the dialog and start the network fetch.
     */
    public Change_Card(Context context) {
        this.context = context;
        showCardListDialog(this.context);
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBanKNumber() {
        return BanKNumber;
    }

    public void setBanKNumber(String banKNumber) {
        BanKNumber = banKNumber;
    }

    public String getBanKCardKey() {
        return BanKCardKey;
    }

    public void setBanKCardKey(String banKCardKey) {
        BanKCardKey = banKCardKey;
    }

    public String getBankCardToken() {
        return BankCardToken;
    }

    public void setBankCardToken(String bankCardToken) {
        BankCardToken = bankCardToken;
    }

    public void showCardListDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context,
                android.R.style.Theme_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View mLayout = inflater.inflate(R.layout.dialog_change_card, null);
        listView = (ListView) mLayout.findViewById(R.id.directcard_list);
        linear_切換信用卡列表返回 = (LinearLayout) mLayout.findViewById(R.id.linear_切換信用卡列表返回);

        listView.setOnItemClickListener(this);

        // The list stays empty until the fetch finishes, because the adapter is attached only in
        // onPostExecute.
        ctDirectCardListTask = new CTDirectCardListTask();
        ctDirectCardListTask.execute();

        noticeDialog = builder.create();
        noticeDialog.setView(mLayout);
        noticeDialog.show();

        linear_切換信用卡列表返回.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
            }
        });
    }

    /**
     * 選擇 ListItem
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BankName = Issuer[position];
        // The masked number is the bin code, six asterisks and the last four digits, e.g. 123456
        // and 7890 give 123456******7890. getView shows the same string.
        BanKNumber = BinCode[position] + "******" + LastFour[position];
        BanKCardKey = CardKey[position];
        BankCardToken = CardToken[position];

        noticeDialog.dismiss();

    }

    class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        MyAdapter() {
            // 資料來源
            int lengthCardList = PostResponses.list_BinCode.size();
            Log.e("--DirectPayCardList", "" + lengthCardList);
            BinCode = new String[lengthCardList];
            CardKey = new String[lengthCardList];
            CardToken = new String[lengthCardList];
            ID = new Integer[lengthCardList];
            IsDefault = new Boolean[lengthCardList];
            Issuer = new String[lengthCardList];
            LastFour = new String[lengthCardList];
            Type = new String[lengthCardList];

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 將所有抓到的資料 複製到本地端宣告到字串組
            for (int i = 0; i < lengthCardList; i++) {
                BinCode[i] = PostResponses.list_BinCode.get(i);
            }

            for (int i = 0; i < lengthCardList; i++) {
                CardKey[i] = PostResponses.list_CardKey.get(i);
            }

            for (int i = 0; i < lengthCardList; i++) {
                CardToken[i] = PostResponses.list_CardToken.get(i);
            }

            for (int i = 0; i < lengthCardList; i++) {
                ID[i] = PostResponses.list_ID.get(i);
            }

            for (int i = 0; i < lengthCardList; i++) {
                IsDefault[i] = PostResponses.list_IsDefault.get(i);
            }

            for (int i = 0; i < lengthCardList; i++) {
                Issuer[i] = PostResponses.list_Issuer.get(i);
            }

            for (int i = 0; i < lengthCardList; i++) {
                LastFour[i] = PostResponses.list_LastFour.get(i);
            }

            for (int i = 0; i < lengthCardList; i++) {
                Type[i] = PostResponses.list_Type.get(i);
            }
        }

        @Override
        public int getCount() {
            // The count follows BinCode, the array whose source list sizes all the others.
            return BinCode.length;
        }

        @Override
        public Object getItem(int position) {
            return BinCode[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listtext_directpay_creditlist, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.imv_creditlist_pic);
                holder.switch_btn = (Switch)convertView.findViewById(R.id.switch_btn);
                holder.tv_defaultcard = (TextView)convertView.findViewById(R.id.tv_defaultcard);
                holder.relativeLayout_刪除 = (RelativeLayout)convertView.findViewById(R.id.rel_delete);
                holder.tv_card_bank = (TextView)convertView.findViewById(R.id.tv_card_bank);
                holder.tv_card_num = (TextView)convertView.findViewById(R.id.tv_card_num);
                holder.switch_btn.setChecked(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Rows are recycled, so the delete control, the switch and the default label are reset
            // on every bind, not only when the row is inflated.
            holder.relativeLayout_刪除.setVisibility(View.GONE);
            holder.switch_btn.setEnabled(false);

            holder.tv_card_bank.setText(Issuer[position]);
            holder.tv_card_num.setText(BinCode[position] + "******" + LastFour[position]);

            holder.relativeLayout_刪除.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete target is the server ID of the card at this row, captured through
                    // the final position.
                    show_CreditList_Dialog(MapUtils.sp.getString("Token", ""), ID[position]);
                }
            });

            if (isEditColor) {
                holder.relativeLayout_刪除.setVisibility(View.VISIBLE);
            }

            // IsDefault drives both the checked switch and the label. The switch is disabled
            // above, so it only displays the state.
            if (IsDefault[position]) {
                holder.switch_btn.setChecked(true);
                holder.tv_defaultcard.setVisibility(View.VISIBLE);
            } else {
                holder.switch_btn.setChecked(false);
                holder.tv_defaultcard.setVisibility(View.INVISIBLE);
            }

            // Any type other than VISA, JCB or MASTER, including an empty string, falls back to
            // card_unknown. The name is turned into a resource id by getIdentifier against this
            // app's package.
            switch (Type[position]) {
                case "VISA":
                    strCardType = "@drawable/card_visa";
                    break;
                case "JCB":
                    strCardType = "@drawable/card_jcb";
                    break;
                case "MASTER":
                    strCardType = "@drawable/card_mastercard";
                    break;
                default:
                    strCardType = "@drawable/card_unknown";
                    break;
            }
            int drawableResourceId = context.getResources().getIdentifier(strCardType, null,
                    context.getPackageName());
            Drawable drawable = context.getResources().getDrawable(drawableResourceId);
            holder.imageView.setImageDrawable(drawable);

            convertView.setBackgroundResource(R.drawable.bg_list_item);
            return convertView;
        }
    }
    public class ViewHolder {
        ImageView imageView;
        Switch switch_btn;
        TextView tv_defaultcard;
        RelativeLayout relativeLayout_刪除;
        TextView tv_card_bank;
        TextView tv_card_num;
    }

    public class CTDirectCardListTask extends AsyncTask<String, Void, List<String>> {
        PostRequest postRequest = new PostRequest();
        PostResponses postResponses = new PostResponses();

        @Override
        protected List<String> doInBackground(String... paym) {
            // The reply is parsed into the static PostResponses lists. On a null reply they keep
            // what they held before, and the adapter rebuilt in onPostExecute shows that.
            String strPostResponses = postRequest.CTCardListV20(MapUtils.sp.getString("Token", ""));
            if (strPostResponses != null) {
                postResponses.CTCardListV20(strPostResponses);
            }
            // The result is always null and onPostExecute ignores it; the data travels through
            // PostResponses.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // A new adapter is made on each fetch, so a refetch after a delete rebuilds every
            // array from the fresh lists.
            myAdapter = new MyAdapter();
            listView.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();
        }
    }
    public void show_CreditList_Dialog(String directPayToken, int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle("提示");
        builder.setMessage("\n  確定要刪除?  \n");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("刪除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                postRequest = new PostRequest();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null reply counts as success and starts a full refetch. A null
                        // reply shows the error toast.
                        if (postRequest.RemoveCreditCardV20(MapUtils.sp.getString("Token", ""), id) != null) {
                            ctDirectCardListTask = new CTDirectCardListTask();
                            ctDirectCardListTask.execute();
                        } else {
                            // Toast 需在主執行緒顯示
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "發生錯誤請重新嘗試", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Button colours and the message gravity are set after show(), because the dialog's
        // buttons and views exist only once it is shown.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FF0000"));
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));

        TextView message = (TextView)dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // The title view is found by the platform's internal id name. If no such view is found,
        // the title keeps its default gravity.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView title = (TextView)dialog.findViewById(titleId);
        if (title != null) {
            title.setGravity(Gravity.CENTER);
        }
    }
}
