/*
 * Binds the member to an enterprise account. The bind button checks that the account (trimmed) and
 * the password are non-empty, then BindingTask posts them with the Token and device details. On
 * success it stores the binding flags and GUID in CONFIG and opens QrSigning_achieve. Both the
 * back key and the end text go through onBackPressed, which starts MapActivity instead of only
 * finishing.
 */
package activity_intent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.velvevo.calltaxi.MainUtils;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;

/**
 * 企業電子簽單 binding: binds the member to an enterprise account, then opens QrSigning_achieve.
 * MapActivity finishes itself when it opens this screen, so leaving returns to a new map.
 */
public class QrSigning extends MainUtils {
    SharedPreferences config;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrsigning);
        config = getSharedPreferences("CONFIG", 0);
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");
        EditText edit_account = (EditText) findViewById(R.id.edit_ent_account);
        EditText edit_password = (EditText) findViewById(R.id.edit_ent_password);
        // Routed through the override so the map is started again.
        findViewById(R.id.text_end).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_ent_binding).setOnClickListener(v -> {
            // Only the account is trimmed; a password made of spaces still counts as entered.
            if (edit_account.getText().toString().trim().length() > 0 && edit_password.getText().toString().length() > 0) {
                new BindingTask().execute(edit_account.getText().toString().trim(), edit_password.getText().toString());
            } else {
                Toast.makeText(this, "請輸入企業帳號及密碼", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MapActivity.class);
        // CLEAR_TOP removes any activities above an existing MapActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    class BindingTask extends AsyncTask<String, Void, PostResponses> {
        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected PostResponses doInBackground(String... credentials) {
            // credentials holds the account and then the password, in the order passed to execute.
            String json = new PostRequest().EntBindingJsonV20(config.getString("Token", ""), getAppVersion(QrSigning.this),
                    getDeviceModel(), credentials[0], credentials[1], getOSVersion(), Platform());
            if (json == null) return null;
            PostResponses po = new PostResponses();
            po.EntBindingJsonV20(json);
            return po;
        }

        @Override
        protected void onPostExecute(PostResponses po) {
            dialog.dismiss();
            if (po == null) {
                Toast.makeText(QrSigning.this, "網路異常，請再試一次!", Toast.LENGTH_SHORT).show();
            } else if (!po.isAuth()) {
                // The server rejected the Token; show_Finish shows its reason.
                new OneAlertdialog().show_Finish(QrSigning.this, "提示", po.getReason(), "確定");
            } else if (po.isSuccess()) {
                // The map reads the binding as "isBing" (which screen to open) and as "企業帳號綁定"
                // (whether 企業電子簽單 is offered as a pay way), so both are set.
                config.edit().putBoolean("isBing", true).putBoolean("企業帳號綁定", true)
                        .putString("GUID", po.getGUID()).apply();
                // apply() updates the in-memory preferences at once, so QrSigning_achieve reads
                // the new GUID in its onCreate.
                startActivity(new Intent(QrSigning.this, QrSigning_achieve.class));
                // Finishing means the next screen does not return here; its own back action also
                // goes to the map.
                finish();
            } else {
                // The session is valid but the server refused the binding; its reason is shown.
                OneAlertdialog.showNoticeDialog(QrSigning.this, "綁定失敗", po.getReason(), "確定", "");
            }
        }
    }
}
