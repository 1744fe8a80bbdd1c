/*
 * Lets the user deduct bonus points from a taxi fare and send that deduction to the server.
 * onCreate starts a worker thread that fetches driver info for the QR string held by CTManager and
 * queries the point balance, then fills the driver, card and balance views on the main thread.
 * When the soft keyboard closes, the fare is checked and 扣抵點數 is set to the smallest of balance,
 * limit and fare; the picker dialog can replace it in steps of 5. The button sends an
 * MGExchangeRequest and shows a final dialog, or, while the server reports processing, a dialog
 * that asks again. The fields 車資, 點數, 最大值 and 扣抵點數 carry state between these steps, and 車資 must be
 * above 0 before the picker or a send is allowed.
 */
package miratix;

import ModelRequest.MGBonusRequest;
import ModelRequest.MGExchangeRequest;

import ModelResponse.MGBonusResponse;
import ModelResponse.MGExchangeResponse;
import ModelResponse.MGHasBindingResponse;
import ModelResponse.MGQRCode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import btn.SoftKeyBoardListener;

import com.velvevo.calltaxi.CTActivity;
import com.velvevo.calltaxi.CTManager;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MGExchangeActivity extends CTActivity implements View.OnClickListener {


    TextView tv_卡號, tv_點數, tv_司機, tv_扣抵結果, text_end;
    TextInputLayout text_請輸入帳號車資, text_扣抵;
    EditText edit_請輸入帳號車資, edit_扣抵;
    Button btn_扣抵;

    /**
     * 車資 holds the accepted fare and is reset to 0 whenever the fare fails a check, so the later
     * steps can test it alone. 點數 comes from BonusPoint and 最大值 from the binding response's
     * ExchangeLimit. 扣抵點數 is the amount that will be sent.
     */
    int 車資 = 0, 最大值 = 0, 點數 = 0, 扣抵點數 = 0;
    String DropAddress = "", DriverID = "";
    public ListView listView;
    /**
     * Holds the most recent dialog so that each new one can dismiss the previous one, and so that
     * the picker can close itself after a choice.
     */
    AlertDialog alertDialog;
    /**
     * Blocks a second send while a tap is still being handled. It is cleared on each early exit
     * and after the server reply arrives.
     */
    Boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miratix_discount);
        tv_卡號 = (TextView) findViewById(R.id.tv_卡號);
        tv_點數 = (TextView) findViewById(R.id.tv_點數);
        tv_司機 = (TextView) findViewById(R.id.tv_司機);
        tv_扣抵結果 = (TextView) findViewById(R.id.tv_扣抵結果);
        text_請輸入帳號車資 = (TextInputLayout) findViewById(R.id.text_請輸入帳號車資);
        text_扣抵 = (TextInputLayout) findViewById(R.id.text_扣抵);
        text_end = (TextView) findViewById(R.id.text_end);
        edit_請輸入帳號車資 = (EditText) findViewById(R.id.edit_請輸入帳號車資);
        edit_扣抵 = (EditText) findViewById(R.id.edit_扣抵);
        edit_扣抵.setTextColor(Color.parseColor("#000000"));
        btn_扣抵 = (Button) findViewById(R.id.btn_扣抵);
        btn_扣抵.setOnClickListener(this);
        edit_扣抵.setOnClickListener(this);
        text_end.setOnClickListener(this);

        // The QR lookup and the bonus query are network calls, so they run off the main thread.
        // Only the view updates are posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String QRCodeString = CTManager.Shared().getMGQRString();
                final String strResult = new PostRequest().GetDriverInfoWithCQRCode(QRCodeString);
                // Query miratix bonus points
                MGBonusRequest mgBonusRequest = new MGBonusRequest();
                String str_mgBonus = CTManager.Shared().SendMessage(mgBonusRequest);
                // The raw bonus reply is parked in CTManager and read back in the main-thread
                // runnable below, not passed to it directly.
                CTManager.Shared().setStr_BonusPoint(str_mgBonus);
                if (strResult != null) {
                    final MGQRCode driver = new Gson().fromJson(strResult, MGQRCode.class);
                    if (driver.IsSuccess) {
                        // Views may only be touched on the thread that owns the main looper, so
                        // the result handling is posted there.
                        Handler mainHandler = new Handler(MGExchangeActivity.this.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (driver != null && driver.IsSuccess) {
                                    DriverID = driver.DriverID;
                                    tv_司機.setText("司機 : " + driver.Name + "(" + driver.VehicleID + ")");

                                    // The binding response is not fetched here. It is read from
                                    // whatever CTManager already holds, and its ExchangeLimit and
                                    // CardNo fill 最大值 and the card view.
                                    String str_mgHasBind = CTManager.Shared().getStr_HasBinding();
                                    String str_BonusPoint = CTManager.Shared().getStr_BonusPoint();
                                    MGHasBindingResponse mgHasBind = new Gson().fromJson(str_mgHasBind, MGHasBindingResponse.class);
                                    MGBonusResponse bonusNumResponse = new Gson().fromJson(str_BonusPoint, MGBonusResponse.class);
                                    // With IsAuth set, the balance and limit are stored for the
                                    // fare logic. Otherwise the reply's Reason is shown through
                                    // OneAlertdialog.show_Finish.
                                    if (bonusNumResponse.IsAuth) {
                                        //▶️ 驗證成功
                                        try {
                                            點數 = bonusNumResponse.BonusPoint;
                                            最大值 = mgHasBind.ExchangeLimit;
                                            tv_卡號.setText("卡號 : " + mgHasBind.CardNo);
                                            tv_點數.setText("目前剩餘點數 : " + bonusNumResponse.BonusPoint);
                                        } catch (Exception err) {
                                            err.printStackTrace();
                                            Toast.makeText(MGExchangeActivity.this, "請重新操作", Toast.LENGTH_LONG).show();
                                            Intent menu = new Intent(MGExchangeActivity.this, MiraTixManager.class);
                                            CTManager.Shared().currentContext.startActivity(menu);
                                            finish();
                                        }
                                    } else {
                                        String title = "提示";
                                        String message = bonusNumResponse.Reason;
                                        String btn_txt = "確定";
                                        OneAlertdialog oneAlertdialog = new OneAlertdialog();
                                        oneAlertdialog.show_Finish(CTManager.Shared().currentContext, title, message, btn_txt);
                                    }
                                }
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            }
        }).start();

        SoftKeyBoardListener.setListener(MGExchangeActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Hides the previous deduction result while the fare is being edited, because it
                // may no longer match the new fare.
                hideDeductionResult();
            }

            @Override
            public void keyBoardHide(int height) {
                //▶️ 輸入完成
                if (edit_請輸入帳號車資.getText().toString().length() > 0) {
                    text_請輸入帳號車資.setError(null);
                    text_扣抵.setError(null);
                    // 車資 is set before the checks so the rules below can use it. Each rejection
                    // sets it back to 0, which keeps the picker and the send button locked.
                    車資 = Integer.valueOf(edit_請輸入帳號車資.getText().toString());
                    // CTManager.checkByCarFare decides whether the trimmed fare text is valid. A
                    // rejection shows the last-digit error and leaves no amount chosen.
                    if (!CTManager.Shared().checkByCarFare(edit_請輸入帳號車資.getText().toString().trim())) {
                        車資 = 0;
                        text_請輸入帳號車資.setError("車資尾數必為0或5");
                    } else {
                        // Fares below 70 are rejected the same way as invalid ones.
                        if (Integer.valueOf(edit_請輸入帳號車資.getText().toString().trim()) >= 70 && edit_請輸入帳號車資.getText().toString().trim().length() > 0) {
                            text_請輸入帳號車資.setError(null);
                            //▶️ 判斷邏輯
                            if (點數 >= 最大值) {
                                if (車資 >= 最大值) {
                                    扣抵點數 = 最大值;
                                } else {
                                    扣抵點數 = 車資;
                                }
                            } else {
                                if (點數 > 車資) {
                                    扣抵點數 = 車資;
                                } else {
                                    扣抵點數 = 點數;
                                }
                            }
                            更新扣抵結果();
                        } else {
                            車資 = 0;
                            text_請輸入帳號車資.setError("請輸入金額或低於最低車資");
                        }
                    }
                } else {
                    text_請輸入帳號車資.setError("車資格式錯誤!請重新輸入!");
                }
            }
        });
    }

    // OnClick 監聽
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_扣抵:
                // The flag is set before any check, so every path below must clear it again or the
                // button stops responding.
                if (isSending==false) {
                    isSending=true;
                    // A send is only attempted once CTManager has a last location. Otherwise only
                    // a log entry is written.
                    if (CTManager.Shared().lastLocation != null) {
                        if (車資 > 0 && edit_請輸入帳號車資.getText().toString().trim().length() > 0) {
                            CTManager.Shared().setTaxiFare(Integer.valueOf(edit_請輸入帳號車資.getText().toString().trim()));
                            // The button stays disabled until the reply is handled on the main
                            // thread.
                            btn_扣抵.setEnabled(false);
                            // send to sever
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The drop address is turned into text on this worker thread,
                                    // together with the request it is sent in.
                                    DropAddress = CTManager.Shared().parseLocation(CTManager.Shared().CT_DropAddress); //轉化為地址文字
                                    MGExchangeRequest mgExchange = new MGExchangeRequest();
                                    mgExchange.ExchangePoint = 扣抵點數;
                                    mgExchange.TaxiFare = 車資;
                                    mgExchange.DropAddress = DropAddress;
                                    mgExchange.DriverID = DriverID;
                                    String str_mgExchange = CTManager.Shared().SendMessage(mgExchange);
                                    // The raw response is kept in CTManager. The processing dialog
                                    // later resends it and stores the reply in its place.
                                    CTManager.Shared().setMGExchange_reSend(str_mgExchange);
                                    MGExchangeResponse myMGExchangeResponse = new Gson().fromJson(CTManager.Shared().getMGExchange_reSend(), MGExchangeResponse.class);
                                    isSending=false;
                                    //▶️ Main Thread
                                    Handler mainHandler = new Handler(MGExchangeActivity.this.getMainLooper());
                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            btn_扣抵.setEnabled(true);
                                            // IsAuth decides between result handling and the
                                            // OneAlertdialog exit. IsProcessing then chooses the
                                            // retry dialog, and IsSuccess chooses the title of the
                                            // final notice.
                                            if (myMGExchangeResponse.IsAuth) {
                                                // ▶️驗證成功
                                                if (myMGExchangeResponse.IsProcessing) { //▶️處理中
                                                    showMGExchangeResultDialog();
                                                } else { //▶️處理完成
                                                    if (myMGExchangeResponse.IsSuccess) {
                                                        showNoticeDialog("扣抵成功", myMGExchangeResponse.Reason);
                                                    } else { //▶️處理失敗
                                                        showNoticeDialog("扣抵失敗", myMGExchangeResponse.Reason);
                                                    }
                                                }
                                            } else { //▶️ 驗證失敗
                                                String title = "提示";
                                                String message = myMGExchangeResponse.Reason;
                                                String btn_txt = "確定";
                                                OneAlertdialog oneAlertdialog = new OneAlertdialog();
                                                oneAlertdialog.show_Finish(CTManager.Shared().currentContext, title, message, btn_txt);
                                            }
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            }).start();
                        } else {
                            isSending = false;
                            text_扣抵.setError("請先輸入車資再進行選取扣抵金額!謝謝!");
                        }
                    }else{
                        isSending = false;
                        Log.e("--", CTManager.Shared().lastLocation + "=null");
                    }
                }
                break;
            case R.id.text_end: // 返回
                CTManager.Shared().getReturnBtn(MGExchangeActivity.this);
                break;
            case R.id.edit_扣抵: // 展開選單
                // The picker opens only after a fare has been accepted and while it is still in
                // the field.
                if (車資 > 0 && edit_請輸入帳號車資.getText().toString().trim().length() > 0) {
                    text_扣抵.setError(null);
                    // The fare is handed to CTManager again here, before the picker opens.
                    CTManager.Shared().setTaxiFare(Integer.valueOf(edit_請輸入帳號車資.getText().toString().trim()));
                    listViewDialog();
                } else {
                    text_扣抵.setError("請先輸入車資再進行選取扣抵金額!謝謝!");
                }
                break;
        }
    }

    /**
     * 更新自動選擇扣抵值
     */
    void 更新扣抵結果() {
        // With 點數 120 and 扣抵點數 85 the balance line shows "120-85點". With 扣抵點數 0 the plain balance
        // shows and the result line is hidden.
        if (扣抵點數>0) {
            tv_點數.setText("目前剩餘點數 : " + 點數 + "-" + 扣抵點數 + "點");
            tv_扣抵結果.setVisibility(View.VISIBLE);
        }else{
            tv_點數.setText("目前剩餘點數 : " + 點數 );
            tv_扣抵結果.setVisibility(View.GONE);
        }
        // The cash still owed is 車資 minus 扣抵點數. For example, 85 − 40 leaves 45 to pay the driver,
        // and equal values show the no-cash message instead.
        if(車資==扣抵點數){
            tv_扣抵結果.setText("4.扣抵完成後無須再支付司機現金");
        }else {
            tv_扣抵結果.setText("4.扣抵完成後請再支付司機現金" + (車資 - 扣抵點數) + "元");
        }
        // The chosen amount is mirrored into the deduction field, whether it came from the fare
        // logic or from the picker.
        edit_扣抵.setText("" + 扣抵點數);
    }

    /**
     * 顯示Normal Dialog
     */
    public void showNoticeDialog(String title, String message) {
        // Only one dialog is kept in alertDialog, so a dialog that is still open is closed before
        // it is replaced.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming the notice also closes this activity, ending the exchange flow.
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        // The message and title views exist only after show(), so they are styled afterwards.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, 25, 0, 0);
        messageText.setTextSize(16);
        int titleDividerId = getResources().getIdentifier("alertTitle", "id", "android");
        // titleDividerId must be 0 if not found
        TextView titleTextView = (TextView)alertDialog.findViewById(titleDividerId);
        // getIdentifier may give no usable id, in which case no title view is found and the title
        // keeps its default layout.
        if(titleTextView != null) {
            titleTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 顯示扣抵結果詢問Dialog
     */
    public void showMGExchangeResultDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Each confirmation resends and shows this dialog again while the server still reports
        // processing, so the user stays in this loop until a final or failed answer arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("扣抵處理中");
        builder.setMessage("扣抵處理中!請按確認重新取得結果!");
        builder.setCancelable(false);
        builder.setNegativeButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //send exchange
                dialog.dismiss();
                // The resend is a network call, so it runs on a worker thread. The reply is parsed
                // and handled in two main-thread passes posted one after the other.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Resends the stored response string through SendMessage. Its reply
                        // replaces the stored value read back below; a failed resend ("") keeps
                        // the old one.
                        String reply = CTManager.Shared().SendMessage(CTManager.Shared().getMGExchange_reSend());
                        if (!reply.equals("")) CTManager.Shared().setMGExchange_reSend(reply);
                        //▶️ Main Thread
                        Handler mainHandler = new Handler(MGExchangeActivity.this.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Parses whatever is now stored, which is the new reply or, after
                                // an empty one, the previous value.
                                MGExchangeResponse myMGExchangeResponse = new Gson().fromJson(CTManager.Shared().getMGExchange_reSend(), MGExchangeResponse.class);
                                //▶️ Main Thread
                                Handler mainHandler = new Handler(MGExchangeActivity.this.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // This follows the same order as the first send: IsAuth,
                                        // then IsProcessing. A finished exchange shows its Reason
                                        // as both title and message.
                                        if (myMGExchangeResponse.IsAuth) {
                                            // ▶️驗證成功
                                            if (myMGExchangeResponse.IsProcessing) { //▶️處理中
                                                /**
                                                 * shotDialog For
                                                 * 扣抵處理中-請再次確認結果
                                                 */
                                                showMGExchangeResultDialog();
                                            } else { //▶️處理完成
                                                /**
                                                 * shotDialog For
                                                 * 結果提示
                                                 */
                                                showNoticeDialog(myMGExchangeResponse.Reason, myMGExchangeResponse.Reason);
                                            }
                                        } else { //▶️ 驗證失敗
                                            String title = "提示";
                                            String message = myMGExchangeResponse.Reason;
                                            String btn_txt = "確定";
                                            OneAlertdialog oneAlertdialog = new OneAlertdialog();
                                            oneAlertdialog.show_Finish(CTManager.Shared().currentContext, title, message, btn_txt);
                                        }
                                    }
                                };
                                mainHandler.post(myRunnable);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }).start();

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, 25, 0, 0);
        messageText.setTextSize(16);
        int titleDividerId = getResources().getIdentifier("alertTitle", "id", "android");
        // titleDividerId must be 0 if not found
        TextView titleTextView = (TextView)alertDialog.findViewById(titleDividerId);
        if(titleTextView != null) {
            titleTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 加入ListView
     */
    void listViewDialog() {
        /**
         * Set Popup
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The list view comes from the inflated layout and is kept in the public listView field.
        View view = LayoutInflater.from(this).inflate(R.layout.mg_listview_dialog, null);
        listView = view.findViewById(R.id.mg_listview);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle("選擇扣抵點數");
        // The cancel button has no action of its own. The AlertDialog button closes the dialog,
        // and 扣抵點數 keeps its value.
        builder.setNegativeButton("取消選擇", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        List<String> namelist = new ArrayList<String>();
        // With no balance or no accepted fare the dialog is never built or shown.
        if (點數 > 0 && 車資 > 0) {
            // Offers multiples of 5 up to 最大值 that are also within 點數 and 車資. With 點數 42, 車資 85
            // and 最大值 100 that gives 5 to 40, eight entries. A balance below 5 gives an empty
            // list, but the dialog still opens.
            for (int i = 5; i <= 最大值; i += 5) {
                if (i <= 點數&&i<=車資) {
                    namelist.add("扣抵"+i + "元");
                }
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.listview_editaddress_text, R.id.list_content, namelist);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String 扣抵TEXT = namelist.get(position);
                    // The amount is recovered by stripping the text around the number in the
                    // chosen label, so the label format and this parsing must change together.
                    String result = 扣抵TEXT.replace("扣抵", "").replace("元", "");
                    扣抵點數 = Integer.valueOf(result);
                    更新扣抵結果();
                    alertDialog.dismiss();
                }
            });
            // The picker replaces the stored dialog, which lets the item click above dismiss it
            // through alertDialog.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the keyboard opens. The result line is shown again by 更新扣抵結果 once a deduction
     * above 0 is set.
     */
    void hideDeductionResult() {
        tv_扣抵結果.setVisibility(View.GONE);
    }
}
