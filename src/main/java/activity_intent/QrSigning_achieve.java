/*
 * Every server step runs in EsbTask, chosen by the step string. Init runs from onCreate, QR after
 * a scan result, Upload after upload() checks the form, and Unbinding after confirmation. A
 * successful Init stores its reply in init, which upload(), Upload and the QR step read for field
 * rules. A successful QR stores the slip in esb, which Upload reads for the driver and pickup.
 * Upload therefore relies on a successful Init and QR having run first. Unbinding, and Init when
 * the server reports the GUID expired, clear the stored binding through unbound().
 */
package activity_intent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.calltaxi.CTManager;
import com.velvevo.calltaxi.MainUtils;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.OneAlertdialog;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;
import com.velvevo.calltaxi.ZBarCamera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 企業電子簽單 once bound: loads the enterprise settings (EntInit), scans the driver's QR code,
 * fills in the slip from GetESBInfoByQRCode and uploads it (CTUploadESB); also unbinds.
 * Opened with HotKeyTo=true from the pay menu, it goes straight to the scan.
 */
public class QrSigning_achieve extends MainUtils {
    /**
     * Request code matched in onActivityResult.
     */
    static final int REQUEST_SCAN = 1;
    SharedPreferences config;
    /**
     * Read once here from the value saved at binding; empty when none is stored.
     */
    String GUID;
    PostResponses init, esb;        // EntInit reply; the scanned slip
    TextView tv_user, tv_range, tv_driver;
    EditText edit_cause, edit_extra, edit_pickup_dt, edit_pickup_memo, edit_drop_address, edit_drop_memo, edit_amount;
    Button btn_scan;
    View layout_slip;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrsigning_achieve);
        config = getSharedPreferences("CONFIG", 0);
        GUID = config.getString("GUID", "");
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");
        tv_user = (TextView) findViewById(R.id.tv_esb_user);
        tv_range = (TextView) findViewById(R.id.tv_esb_range);
        tv_driver = (TextView) findViewById(R.id.tv_esb_driver);
        edit_cause = (EditText) findViewById(R.id.edit_esb_cause);
        edit_extra = (EditText) findViewById(R.id.edit_esb_extra);
        edit_pickup_dt = (EditText) findViewById(R.id.edit_esb_pickup_dt);
        edit_pickup_memo = (EditText) findViewById(R.id.edit_esb_pickup_memo);
        edit_drop_address = (EditText) findViewById(R.id.edit_esb_drop_address);
        edit_drop_memo = (EditText) findViewById(R.id.edit_esb_drop_memo);
        edit_amount = (EditText) findViewById(R.id.edit_esb_amount);
        layout_slip = findViewById(R.id.layout_esb_slip);
        btn_scan = (Button) findViewById(R.id.btn_esb_scan);
        // onActivityResult expects the scanner to return RESULT_OK with the code under GetESB_QR.
        btn_scan.setOnClickListener(v -> startActivityForResult(
                new Intent(this, ZBarCamera.class).putExtra("TradeType", "電子簽單"), REQUEST_SCAN));
        findViewById(R.id.btn_esb_upload).setOnClickListener(v -> upload());
        findViewById(R.id.btn_esb_unbinding).setOnClickListener(v ->
                new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Panel)
                        .setTitle("解除企業帳號綁定")
                        .setMessage("確定要解除綁定?")
                        .setPositiveButton("確定", (d, which) -> new EsbTask("Unbinding").execute())
                        .setNegativeButton("取消", null)
                        .show());
        findViewById(R.id.text_end).setOnClickListener(v -> onBackPressed());
        // The drop-off address is looked up from the last fix while the user scans.
        CTManager.Shared().getDropAddress(CTManager.Shared().lastLocation);
        // Enterprise settings load first, since the scan button and the form rules depend on them.
        new EsbTask("Init").execute();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing result intent starts no request.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            new EsbTask("QR").execute(data.getStringExtra("GetESB_QR"));
        }
    }

    void upload() {
        // Checked in order, and only the first failing field gets an error. The cause is required
        // only when Init says so, the extra field only when it is shown and required, and the fare
        // always.
        if (init.isCauseRequired() && edit_cause.getText().toString().trim().length() == 0) {
            edit_cause.setError("請輸入事由");
        } else if (init.isShowExtraField() && init.isExtraFieldRequired() && edit_extra.getText().toString().trim().length() == 0) {
            edit_extra.setError("請輸入" + init.getExtraFieldPrompt());
        } else if (edit_amount.getText().toString().trim().length() == 0) {
            // The fare is only checked for non-blank here; Upload parses it as an integer.
            edit_amount.setError("請輸入車資");
        } else {
            new EsbTask("Upload").execute();
        }
    }

    void unbound() {
        // Clears both flags that QrSigning sets and removes the stored GUID.
        config.edit().putBoolean("isBing", false).putBoolean("企業帳號綁定", false).remove("GUID").apply();
    }

    class EsbTask extends AsyncTask<String, Void, PostResponses> {
        final String step;
        /**
         * Filled on the background thread in the QR step and applied on the UI thread.
         */
        String dropAddress = "";

        EsbTask(String step) {
            this.step = step;
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected PostResponses doInBackground(String... qr) {
            PostRequest post = new PostRequest();
            PostResponses po = new PostResponses();
            String token = config.getString("Token", "");
            String json;
            if ("Init".equals(step)) {
                json = post.EntInitJsonV20(token, GUID);
                // When json is null, po stays unparsed; the return below turns that into null.
                if (json != null) po.EntInitJsonV20(json);
            } else if ("QR".equals(step)) {
                json = post.GetESBInfoByQRCodeV20(token, GUID, qr[0]);
                if (json != null) po.GetESBInfoByQRCodeV20(json);
                // Read after the QR request, on the background thread. onPostExecute applies it
                // only when the drop-off field is still empty.
                dropAddress = CTManager.Shared().parseLocation(CTManager.Shared().CT_DropAddress);
            } else if ("Upload".equals(step)) {
                // The replies to the cause and extra-field updates are not checked; only the
                // CTUploadESB reply decides the outcome.
                post.EntOneTimeCauseUpdate(token, edit_cause.getText().toString(), GUID);
                if (init.isShowExtraField()) {
                    post.EntExtraFieldUpdateV20(token, edit_extra.getText().toString(), GUID);
                }
                Location drop = CTManager.Shared().lastLocation;
                // Drop-off coordinates come from the last fix, 0.0 each when there is none. The
                // upload time is the current time formatted as yyyy/MM/dd HH:mm. Pickup address
                // and coordinates come from the scanned slip; pickup memo and time come from the
                // form.
                json = post.CTUploadESB(Integer.valueOf(edit_amount.getText().toString().trim()), esb.getESBDriverID(),
                        edit_drop_address.getText().toString(), edit_drop_memo.getText().toString(),
                        new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(new Date()),
                        drop != null ? drop.getLatitude() : 0.0, drop != null ? drop.getLongitude() : 0.0, GUID,
                        esb.getPickupAddress(), edit_pickup_memo.getText().toString(), edit_pickup_dt.getText().toString(),
                        esb.getPickupLat(), esb.getPickupLng());
                if (json != null) po.CTUploadESB(json);
            } else {
                // Any step that is not Init, QR or Upload unbinds.
                json = post.EntUnbindingJsonV20(token, getAppVersion(QrSigning_achieve.this), getDeviceModel(), getOSVersion(), Platform());
                if (json != null) po.EntUnbindingJsonV20(json);
            }
            // null signals no reply, so onPostExecute shows the network toast instead of reading
            // po.
            return json == null ? null : po;
        }

        @Override
        protected void onPostExecute(PostResponses po) {
            // Branches run in order: no reply, rejected session, expired GUID on Init, any other
            // failure, then success per step.
            dialog.dismiss();
            if (po == null) {
                Toast.makeText(QrSigning_achieve.this, "網路異常，請再試一次!", Toast.LENGTH_SHORT).show();
            } else if (!po.isAuth()) {
                new OneAlertdialog().show_Finish(QrSigning_achieve.this, "提示", po.getReason(), "確定");
            } else if ("Init".equals(step) && po.isGUIDExpired()) {
                unbound();
                new AlertDialog.Builder(QrSigning_achieve.this, android.R.style.Theme_Holo_Light_Panel)
                        .setTitle("提示").setMessage("企業帳號綁定已失效，請重新綁定").setCancelable(false)
                        .setPositiveButton("確定", (d, which) -> {
                            startActivity(new Intent(QrSigning_achieve.this, QrSigning.class));
                            finish();
                        }).show();
            } else if (!po.isSuccess()) {
                OneAlertdialog.showNoticeDialog(QrSigning_achieve.this, "提示", po.getReason(), "確定", "");
            } else if ("Init".equals(step)) {
                // Kept for upload(), for the extra field in Upload and for isPickupDTFixed in the
                // QR step.
                init = po;
                tv_user.setText("使用者 : " + po.getUserName());
                tv_range.setText("簽單有效時段 : " + po.getESBValidTimeRange());
                edit_cause.setText(po.getUserOneTimeCause());
                edit_cause.setHint(po.isCauseRequired() ? "事由(必填)" : "事由");
                edit_extra.setVisibility(po.isShowExtraField() ? View.VISIBLE : View.GONE);
                edit_extra.setHint(po.getExtraFieldPrompt() + (po.isExtraFieldRequired() ? "(必填)" : ""));
                edit_extra.setText(po.getExtraField());
                // Scanning is enabled only when the enterprise settings allow QR codes.
                btn_scan.setEnabled(po.isQRCodeScan());
                if (po.isQRCodeScan() && getIntent().getBooleanExtra("HotKeyTo", false)) {
                    // HotKeyTo opens the scanner only after the settings have loaded and allow
                    // scanning.
                    btn_scan.performClick();
                }
            } else if ("QR".equals(step)) {
                esb = po;
                // The slip form appears only after a scan succeeds.
                layout_slip.setVisibility(View.VISIBLE);
                tv_driver.setText("司機 : " + po.getName() + "(" + po.getVehicleID() + ")\n車號 : " + po.getCallNo()
                        + "\n上車地址 : " + po.getPickupAddress());
                edit_pickup_dt.setText(po.getPickupDTString());
                // The pickup time stays editable unless the enterprise settings fix it.
                edit_pickup_dt.setEnabled(!init.isPickupDTFixed());
                // A drop-off address the user already typed is not overwritten.
                if (edit_drop_address.getText().toString().length() == 0) edit_drop_address.setText(dropAddress);
            } else if ("Upload".equals(step)) {
                new AlertDialog.Builder(QrSigning_achieve.this, android.R.style.Theme_Holo_Light_Panel)
                        .setTitle("上傳成功").setMessage(po.getReason()).setCancelable(false)
                        .setPositiveButton("確定", (d, which) -> {
                            // The screen stays open unless the server's reply asks to go back to
                            // the map.
                            if (po.isBackToMain()) onBackPressed();
                        }).show();
            } else {
                // Successful unbinding clears the stored binding and returns to the map.
                unbound();
                Toast.makeText(QrSigning_achieve.this, po.getReason(), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    }
}
