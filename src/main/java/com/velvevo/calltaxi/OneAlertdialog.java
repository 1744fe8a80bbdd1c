/*
 * Builds the app's alert dialogs in the Holo light panel style, then centres the title and
 * restyles the message once each dialog is on screen. A static noticeDialog is shared by
 * showNoticeDialog and show_Finish; each cancels whatever it holds before storing and showing its
 * own. The other dialogs live in instance fields or locals. History_ListAlertDialog lists actions
 * on a past taxi call: rebook it on the map, save its address to the address book, or, for VIP
 * users, open its route. The server calls run on worker threads and report back through
 * dialog_addsuccess or show_Finish. Var.notWithPoints is set on rebooking and cleared in
 * onDestroy.
 */
package com.velvevo.calltaxi;

import activity_intent.CRUDAddressBook;
import activity_intent.History_Locus;
import activity_intent.History_callTaxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import directpay.DirectPay_SetCard;

import java.util.ArrayList;

//多次使用的Dialog畫面

public class OneAlertdialog extends AppCompatActivity {

    /**
     * Static, so one reference is shared by every instance and by the static methods; the methods
     * that assign it cancel the previous dialog first, so a new one replaces the old instead of
     * stacking on top of it.
     */
    public static AlertDialog noticeDialog;
    /**
     * safePromptDialog is used only by dialog_safe_prompt. noticeDialog_his holds the history
     * action list so that its row handlers can close it before starting their work.
     */
    AlertDialog safePromptDialog,noticeDialog_his;
    /**
     * Loaded from the CONFIG preferences by History_ListAlertDialog and change_phoneType; the
     * worker threads read the Token from it for each server request.
     */
    public SharedPreferences sp = null;
    Context context;
    SharedPreferences.Editor editor;
    InputMethodManager imm;
    /**
     * reason is written by the worker threads with the reply text from PostResponses, then read
     * when the result dialog is built. CountryCode_Phone holds the last value built by
     * change_phoneType.
     */
    String reason = "", CountryCode_Phone = "";

    /**
     * Shown while rebooking from the history list and dismissed in onDestroy if it is still up.
     */
    ProgressDialog progressDialog;

    /**
     * The single button uses the label in button1_1 and only dismisses the dialog. The dialog
     * cannot be cancelled by tapping outside it or pressing back.
     */
    public static void showNoticeDialog(Context context, String title, String message, String button1_1, String button1_2) {
        if (noticeDialog != null)
            noticeDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(button1_1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();

        // Looked up after show(), because the dialog's views are created only when it is first
        // shown; before that, findViewById would return null here.
        TextView messageText = (TextView) noticeDialog.findViewById(android.R.id.message);
        //三方都要置中
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, 25, 0, 0);
        messageText.setTextSize(16);
        // Finds the platform's own title view by resource name at runtime. The lookup may give no
        // matching view, so the result is null-checked before use.
        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) noticeDialog.findViewById(alertTitleId);
        if (alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
    }

    public static void show_Normal_NoTitle_NoticeDialog(final Context context, String message, String button1_2) {
        // Only a dialog that is currently on screen is cancelled here.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Panel);
        // A leading newline and two spaces on each side push the text down and in from the edges,
        // standing in for the missing title.
        message = "\n  " + message + "  \n";
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(button1_2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Kept in a local rather than the static field, so a later showNoticeDialog or show_Finish
        // does not cancel this dialog.
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();

        TextView messageText = (TextView) noticeDialog.findViewById(android.R.id.message);
        //置下
        messageText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        messageText.setPadding(0, 25, 0, 0);
        messageText.setTextSize(16);
        //字型顏色
        messageText.setTextColor(Color.RED);
    }


    //--------------------------------------電召歷史紀錄ListView對話窗---------------
    public void History_ListAlertDialog(final Context context, final String address, final String bookMemo, final String JobID, boolean VIP, String[] ITEM) {
        // ITEM supplies the rows, and the click handler acts by position: 0 rebooks, 1 saves the
        // address with bookMemo, 2 saves it with an empty memo, and 3 opens the route, but only
        // when VIP is true. Taps on any other row do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Panel);
        // Read through getApplication(), so this method only works on an instance that is running
        // as an activity.
        sp = getApplication().getSharedPreferences("CONFIG", MODE_PRIVATE);
        //讀取設計的dialog
        final View view = getLayoutInflater().inflate(R.layout.history_list_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        ListView history_listview_dialog = (ListView) view.findViewById(R.id.history_listview_dialog);
        //在listview設定adapter
        history_listview_dialog.setAdapter(new ArrayAdapter<String>(this, R.layout.history_list_dialogtext, R.id.tv_history_dialog, ITEM) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the current item from ListView
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.tv_history_dialog);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.his_liner);
                tv.setTextColor(Color.BLUE);
                // The first row (rebook) is drawn red and every other row blue. The colour is set
                // on every call because recycled row views keep whatever colour they last had.
                if (position == 0)
                    tv.setTextColor(Color.RED);
                else {
                    tv.setTextColor(Color.BLUE);
                }

                return view;
            }


        });
        history_listview_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // notWithPoints stops a second tap from starting MapActivity twice. It stays true
                // until onDestroy clears it.
                if (position == 0 && !Var.notWithPoints) {
                    Var.notWithPoints = true;
                    progressDialog = ProgressDialog.show(context,
                            "提示", "請稍等...", true);

                    // Tells MapActivity, through the shared Var flag, that it is being opened to
                    // rebook with the ADDRESS and MEMO extras.
                    Var.isBookBundle = true;
                    Intent it = new Intent();
                    it.setClass(OneAlertdialog.this, MapActivity.class);
                    it.putExtra("ADDRESS", address);
                    it.putExtra("MEMO", bookMemo);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    OneAlertdialog.this.finish();
                    noticeDialog_his.cancel();
                }
                if (position == 1) {
                    // The list is closed before the request starts, so the user sees the result
                    // dialog and not the list.
                    noticeDialog_his.cancel();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PostRequest request = new PostRequest();
                            PostResponses responses = new PostResponses();
                            String json = "";
                            if ("".equals(bookMemo)) {
                                json = request.CRUDAddressBookCreate(sp.getString("Token", ""), "Create", address, "");
                                responses.CRUDAddressBookJsonV20(json);
                            } else {
                                json = request.CRUDAddressBookCreate(sp.getString("Token", ""), "Create", address, bookMemo);
                                responses.CRUDAddressBookJsonV20(json);
                            }

                            reason = responses.getReason();
                            // When authorization fails, show_Finish is posted to the main thread
                            // through a new OneAlertdialog and sends the user back to login. The
                            // result dialog below is still shown either way.
                            if (!responses.isAuth()) {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OneAlertdialog one = new OneAlertdialog();
                                        one.show_Finish(context, "提示", reason, "確定");
                                    }

                                });

                            }
                            // The worker thread gets its own Looper so that dialog_addsuccess can
                            // build and show a dialog on it. Looper.loop then blocks, keeping the
                            // thread alive to handle that dialog's events.
                            Looper.prepare();
                            dialog_addsuccess(context, reason, reason);
                            Looper.loop();
                        }
                    }).start();

                    // Runs at once on the UI thread, without waiting for the server reply started
                    // above.
                    if (noticeDialog != null) {
                        if (noticeDialog.isShowing()) {
                            noticeDialog.cancel();
                        }
                    }
                }
                if (position == 2) {
                    noticeDialog_his.cancel();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PostRequest request = new PostRequest();
                            PostResponses responses = new PostResponses();
                            String json = "";

                            //發送json
                            json = request.CRUDAddressBookCreate(sp.getString("Token", ""), "Create", address, "");

                            responses.CRUDAddressBookJsonV20(json);
                            // Both the title and the message of the result dialog come from this
                            // one reply text.
                            reason = responses.getReason();
                            Looper.prepare();
                            dialog_addsuccess(context, reason, reason);
                            Looper.loop();
                        }
                    }).start();

                    if (noticeDialog != null) {
                        if (noticeDialog.isShowing()) {
                            noticeDialog.cancel();
                        }
                    }
                }
                if (VIP) {
                    // Route lookup is offered only to VIP users; for anyone else, a tap on the
                    // fourth row does nothing.
                    if (position == 3) {

                        noticeDialog_his.cancel();
                        final ArrayList<String> callNo = new ArrayList<String>();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PostRequest request = new PostRequest();
                                // The request runs on the worker thread, and the next screen is
                                // started from that same thread once the reply arrives.
                                String json = request.HistoryLocusV20(sp.getString("Token", ""), JobID);
                                PostResponses responses = new PostResponses();
                                responses.HistoryLocusV20(json);
                                // History_Locus is opened in both branches with CallNo, isSuccess
                                // and Reason. On failure, CallNo holds a fixed placeholder text
                                // and isSuccess is false.
                                if (responses.isSuccess()) {
                                    String CallNo = responses.getCallNo();
                                    Intent it = new Intent();
                                    Bundle b = new Bundle();
                                    it.setClass(OneAlertdialog.this, History_Locus.class);
                                    b.putString("CallNo", CallNo);
                                    b.putBoolean("isSuccess", responses.isSuccess());
                                    b.putString("Reason", responses.getReason());

                                    it.putExtras(b);
                                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(it);
                                    OneAlertdialog.this.finish();
                                } else {
                                    Intent it = new Intent();
                                    it.setClass(OneAlertdialog.this, History_Locus.class);
                                    Bundle b = new Bundle();
                                    b.putString("CallNo", "無資料");
                                    b.putBoolean("isSuccess", false);
                                    b.putString("Reason", responses.getReason());
                                    it.putExtras(b);
                                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(it);
                                    OneAlertdialog.this.finish();
                                }
                            }

                        }).start();
                        if (noticeDialog != null) {
                            if (noticeDialog.isShowing()) {
                                noticeDialog.cancel();
                            }
                        }
                    }
                }
            }
        });
        // The listener is empty because AlertDialog buttons dismiss the dialog on their own; this
        // button just closes the list.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        //建立出現的畫面
        noticeDialog_his = builder.create();
        noticeDialog_his.show();

        // Same runtime lookup of the platform title view as in the other dialogs, here also
        // turning the title black.
        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) noticeDialog_his.findViewById(alertTitleId);
        if (alertTitle != null) {
            alertTitle.setTextColor(Color.BLACK);
            alertTitle.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Callers pass the same reply text as both title and message. When the title contains "尚未綁定",
     * a second button is added that opens DirectPay_SetCard; otherwise only the confirm button is
     * shown.
     */
    public void dialog_addsuccess(final Context context, String title, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Panel);
        // 設置Title的內容
        builder.setTitle(title);
        // 設置顯示的內容
        builder.setMessage(msg);
        builder.setCancelable(false);
        // 設置Negative按鈕資料
        builder.setNegativeButton("確定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (title.contains("尚未綁定")) {
            builder.setPositiveButton("新增", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it = new Intent(context, DirectPay_SetCard.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(it);
                    dialog.dismiss();
                }
            });
        }
        // 建立出現的畫面
        AlertDialog dialog = builder.create();
        dialog.show();
        // 抓取出畫面上的按鈕物件
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negativeButton.setTextColor(Color.parseColor("#33CCFF"));
        positiveButton.setTextColor(Color.parseColor("#FF0000"));

        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) dialog.findViewById(alertTitleId);
        if (alertTitle != null) alertTitle.setGravity(Gravity.CENTER);

        // The message view exists only after show(), so it is restyled at this point and not
        // through the builder.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        //置下
        messageText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        messageText.setPadding(0, 25, 0, 0);
        messageText.setTextSize(16);
    }

    /**
     * Title and message both show reason. Confirming also finishes the activity held in
     * CRUDAddressBook.instance, which must be set by the time the button is pressed.
     */
    public void dialog_NoAddress(final Context context, String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle(reason);
        builder.setMessage(reason);
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                CRUDAddressBook.instance.finish();
            }
        });

        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
        noticeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#33CCFF"));

        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) noticeDialog.findViewById(alertTitleId);
        if (alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
        TextView messageText = (TextView) noticeDialog.findViewById(android.R.id.message);
        //置下
        messageText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        messageText.setTextSize(16);
    }

    /**
     * Clears the rebook guard so the history list works again, and removes the progress dialog,
     * which would otherwise still be tied to this activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Var.notWithPoints = false;
    }

    /**
     * Same as dialog_NoAddress, except that confirming finishes History_callTaxi.instance.
     */
    public void dialog_NoAddress_3(final Context context, String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle(reason);
        builder.setMessage(reason);
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                History_callTaxi.instance.finish();
            }
        });

        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
        noticeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#33CCFF"));

        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) noticeDialog.findViewById(alertTitleId);
        if (alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
        TextView messageText = (TextView) noticeDialog.findViewById(android.R.id.message);
        //置下
        messageText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        messageText.setTextSize(16);
    }

    //=-----------------------------------------
    public void show_Finish(final Context context, String title, String message, String button1) {
        // Ends the session. Confirming opens MainActivity with NOAUTO set and CLEAR_TOP, and then
        // ExitAllActivity.exit() is called.
        if (noticeDialog != null && noticeDialog.isShowing())
            noticeDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Panel);
        //設置對話視窗的標題物件
        builder.setTitle(title);
        //設置對話視窗的內容
        builder.setMessage(message);
        builder.setCancelable(false);
        //設置對話視窗的按鈕
        builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                Intent intent = new Intent();// 切換回登入畫面
                intent.setClass(context, MainActivity.class);
                intent.putExtra("NOAUTO", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

                ExitAllActivity.getInstance().exit();
            }
        });
        // Stored in the static field, so the next call to showNoticeDialog or show_Finish cancels
        // this dialog before showing its own.
        noticeDialog = builder.create();
        // Shown only while this activity is not finishing; a dialog not shown is left as it is.
        if (!isFinishing()) {
            try {
                noticeDialog.show();
            } catch (Exception e) {
            }
        }
        // Styling needs the views of a shown dialog, so it is skipped when show() was not reached
        // or threw.
        if (!noticeDialog.isShowing()) return;
        noticeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"));
        noticeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DB4F0"));

        //取得Dialog上的Message物件
        TextView messageText = (TextView) noticeDialog.findViewById(android.R.id.message);
        messageText.setTextSize(16);
        messageText.setGravity(Gravity.BOTTOM | Gravity.CENTER);

        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) noticeDialog.findViewById(alertTitleId);
        if (alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
    }

    /**
     * Uses its own safePromptDialog, separate from the static shared dialog, so it does not cancel
     * or get cancelled by the others.
     */
    public void dialog_safe_prompt(final Context context, String title, String message) {
        // Any exception from cancelling the old prompt is ignored, so the new prompt is still
        // shown.
        if (safePromptDialog != null && safePromptDialog.isShowing()) {
            try {
                safePromptDialog.cancel();
            } catch (Exception e) {
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Panel);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Stored in the instance field so that the next call on this object can cancel it.
        safePromptDialog = builder.create();
        safePromptDialog.show();
        safePromptDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#33CCFF"));
        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) safePromptDialog.findViewById(alertTitleId);
        if (alertTitle != null) alertTitle.setGravity(Gravity.CENTER);
        TextView messageText = (TextView) safePromptDialog.findViewById(android.R.id.message);
        //三方都要置中
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, 25, 0, 0);
        messageText.setTextSize(16);
    }

    //=----------------------------------------------
    String change_phoneType(final Context context) {
        // Drops the leading 0 of LoginID and prefixes "+886". For example, "0912345678" gives
        // "912345678", then "+886912345678". An empty LoginID throws
        // StringIndexOutOfBoundsException.
        sp = context.getSharedPreferences("CONFIG", MODE_PRIVATE);
        editor = sp.edit();

        Log.d("TPCCForgotSafeCode", sp.getString("LoginID", ""));
        CountryCode_Phone = sp.getString("LoginID", "");
        CountryCode_Phone = CountryCode_Phone.substring(1);
        CountryCode_Phone = "+886" + CountryCode_Phone;
        Log.d("TPCCForgotSafeCode", CountryCode_Phone);
        return CountryCode_Phone;
    }

    String returnMessage() {
        return "";
    }

}
