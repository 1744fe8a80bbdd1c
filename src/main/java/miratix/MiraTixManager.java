/*
 * Shows whether a points card is bound to the account, with its remaining points and exchange
 * records, and lets the user bind a card by card number and identity number or remove the binding.
 * Each server exchange runs on a new background thread: a request object goes through
 * CTManager.Shared().SendMessage, Gson parses the JSON reply, and the result is posted back with
 * runOnUiThread. load() runs once at creation and again after each successful bind or unbind,
 * through showResult, so the screen is redrawn from the server's answer. A reply with IsAuth false
 * is never displayed; it raises a dialog that finishes the screen.
 */
package miratix;

import ModelRequest.MGBindingRequest;
import ModelRequest.MGBonusRequest;
import ModelRequest.MGExchangeRecordsRequest;
import ModelRequest.MGHasBindingRequest;
import ModelRequest.MGRemoveBindingRequest;

import ModelResponse.CTResponse;
import ModelResponse.MGBindingResponse;
import ModelResponse.MGBonusResponse;
import ModelResponse.MGExchangeRecord;
import ModelResponse.MGExchangeRecordsResponse;
import ModelResponse.MGHasBindingResponse;
import ModelResponse.MGRemoveBindingResponse;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.calltaxi.CTActivity;
import com.velvevo.calltaxi.CTManager;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * MenGo card menu: shows whether a card is bound, its points and exchange records; binds a card or
 * removes the binding. Every MG request opens CTManager's one shared connection in its
 * constructor, so the requests of one worker thread are made and sent one after another.
 */
public class MiraTixManager extends CTActivity {
    /**
     * Assigned in onCreate before load() is first called, and read only inside load's UI-thread
     * callback.
     */
    TextView tv_card, tv_points;
    /**
     * layout_binding holds the bind form and layout_bound the bound card's details; load makes
     * exactly one of them visible.
     */
    View layout_binding, layout_bound;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miratix_manager);
        tv_card = (TextView) findViewById(R.id.tv_mg_card);
        tv_points = (TextView) findViewById(R.id.tv_mg_points);
        layout_binding = findViewById(R.id.layout_mg_binding);
        layout_bound = findViewById(R.id.layout_mg_bound);
        EditText edit_cardNo = (EditText) findViewById(R.id.edit_mg_cardno);
        EditText edit_identity = (EditText) findViewById(R.id.edit_mg_identity);
        listView = (ListView) findViewById(R.id.mg_records_listview);
        CTManager.Shared().getReturnBtn(MiraTixManager.this);
        // The two fields are captured by the lambda and read at click time; if either trimmed
        // value is empty, a toast is shown and no request is sent.
        findViewById(R.id.btn_mg_binding).setOnClickListener(v -> {
            final String cardNo = edit_cardNo.getText().toString().trim();
            final String identity = edit_identity.getText().toString().trim();
            if (cardNo.length() == 0 || identity.length() == 0) {
                Toast.makeText(this, "請輸入卡號及身分證字號", Toast.LENGTH_SHORT).show();
                return;
            }
            // SendMessage and the parsing run on this worker thread, and only showResult's UI work
            // is posted back to the main thread.
            new Thread(() -> {
                MGBindingRequest request = new MGBindingRequest();
                request.CardNo = cardNo;
                request.Identity = identity;
                final MGBindingResponse response = new Gson().fromJson(CTManager.Shared().SendMessage(request), MGBindingResponse.class);
                runOnUiThread(() -> showResult("綁定", response));
            }).start();
        });
        // Removal needs confirmation first; the cancel button's null listener only dismisses the
        // dialog.
        findViewById(R.id.btn_mg_unbinding).setOnClickListener(v ->
                new AlertDialog.Builder(this)
                        .setTitle("解除綁定")
                        .setMessage("確定要解除Men GO卡綁定?")
                        .setPositiveButton("確定", (d, which) -> new Thread(() -> {
                            final MGRemoveBindingResponse response = new Gson().fromJson(
                                    CTManager.Shared().SendMessage(new MGRemoveBindingRequest()), MGRemoveBindingResponse.class);
                            runOnUiThread(() -> showResult("解除綁定", response));
                        }).start())
                        .setNegativeButton("取消", null)
                        .show());
        load();
    }

    /** Asks for the binding; when bound, also for the points and the exchange records. */
    void load() {
        // Up to three requests run in order on one thread: the binding check first, then points
        // and records only when the account is authorised and bound, so an unbound account costs
        // one request.
        new Thread(() -> {
            final String result = CTManager.Shared().SendMessage(new MGHasBindingRequest());
            final MGHasBindingResponse hasBinding = new Gson().fromJson(result, MGHasBindingResponse.class);
            MGBonusResponse bonus = null;
            MGExchangeRecordsResponse records = null;
            if (hasBinding.IsAuth && hasBinding.IsSuccess) {
                bonus = new Gson().fromJson(CTManager.Shared().SendMessage(new MGBonusRequest()), MGBonusResponse.class);
                records = new Gson().fromJson(CTManager.Shared().SendMessage(new MGExchangeRecordsRequest()), MGExchangeRecordsResponse.class);
            }
            // bonus and records are reassigned above, so they are copied to final locals before
            // the lambda captures them.
            final MGBonusResponse finalBonus = bonus;
            final MGExchangeRecordsResponse finalRecords = records;
            runOnUiThread(() -> {
                // For an unauthorised reply, only the finish dialog is shown; the binding flag and
                // stored reply in CTManager stay as they were.
                if (!hasBinding.IsAuth) {
                    new OneAlertdialog().show_Finish(MiraTixManager.this, "提示", hasBinding.Reason, "確定");
                    return;
                }
                // The map's pay way check (isBinding) and MGExchangeActivity (card number and
                // limit) read the binding from here.
                CTManager.Shared().setBinding(hasBinding.IsSuccess);
                // The whole JSON reply is passed on as well as the flag, so later readers can take
                // fields such as the card number from it.
                CTManager.Shared().setStr_HasBinding(result);
                layout_binding.setVisibility(hasBinding.IsSuccess ? View.GONE : View.VISIBLE);
                layout_bound.setVisibility(hasBinding.IsSuccess ? View.VISIBLE : View.GONE);
                if (!hasBinding.IsSuccess) {
                    tv_card.setText("尚未綁定Men GO卡");
                    tv_points.setText("");
                    return;
                }
                tv_card.setText("卡號 : " + hasBinding.CardNo);
                // finalBonus and finalRecords were requested because reaching this line needs
                // IsAuth and IsSuccess both true, which is the same test that guarded the two
                // requests.
                tv_points.setText("目前剩餘點數 : " + finalBonus.BonusPoint);
                List<String> rows = new ArrayList<>();
                // A null Records list leaves rows empty, so the list shows no entries.
                if (finalRecords.Records != null) {
                    for (MGExchangeRecord r : finalRecords.Records) {
                        // Each row has two lines, for example "2024/01/02 12:00  成功" and then "車牌
                        // : ABC-1234  車資 : 250元  扣抵 : 50點": the plate, the fare in yuan and the
                        // points deducted.
                        rows.add(r.ExchangeDTString + "  " + r.ExchangeResult + "\n車牌 : " + r.VID
                                + "  車資 : " + r.TaxiFare + "元  扣抵 : " + r.ExchangePoint + "點");
                    }
                }
                // Each load builds a new adapter, replacing the previous list.
                listView.setAdapter(new ArrayAdapter<>(MiraTixManager.this, android.R.layout.simple_list_item_1, rows));
            });
        }).start();
    }

    /** Reply of a binding or unbinding; on success the screen reloads the binding state. */
    void showResult(String title, CTResponse response) {
        // Both callers post this to the UI thread. An unauthorised reply ends the screen the same
        // way load does.
        if (!response.IsAuth) {
            new OneAlertdialog().show_Finish(MiraTixManager.this, "提示", response.Reason, "確定");
            return;
        }
        // The title gets a success or failure suffix, for example "綁定" becomes "綁定成功", and the
        // server's Reason is the message.
        OneAlertdialog.showNoticeDialog(MiraTixManager.this, title + (response.IsSuccess ? "成功" : "失敗"), response.Reason, "確定", "");
        // Only a success reloads, which swaps between the bind form and the bound card's details;
        // after a failure the form stays as it was.
        if (response.IsSuccess) {
            load();
        }
    }
}
