/*
 * Runs the app's shared setup (card SDK, activity tracking, network service, permissions, GPS
 * prompt), then logs in either from the button or, unless the intent carries NOAUTO, automatically
 * with the stored account and encrypted password. LoginTask saves the session in "CONFIG" and
 * CTManager, then passes a fixed chain of gates: forced update, phone verification, news notice,
 * first card binding, and finally MapActivity. Registration runs in its own task from a toggled
 * panel; both paths validate input with checkInput and encrypt the password with crypt before
 * sending.
 */
package com.velvevo.calltaxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ModelResponse.LoginResponse;
import directpay.DirectPay_SetCard;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;

/**
 * The launcher and login screen. After a login it stays under MapActivity, whose logout is only
 * finish(); OneAlertdialog.show_Finish brings it back with NOAUTO when the session has expired.
 */
public class MainActivity extends MainUtils {
    /**
     * Static and set to this activity in onCreate, so it is replaced whenever the activity is
     * recreated.
     */
    public static Context context;
    EditText edit_account, edit_password, edit_lastname, edit_firstname, edit_company;
    View layout_register;
    /**
     * One progress dialog is shared by LoginTask and RegisterTask, shown before the request and
     * dismissed when the result arrives.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
        editor = sp.edit();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        // The card SDK is initialised at launch, before any screen that uses TPDCard can be
        // opened.
        TPDSetup.initInstance(getApplicationContext(), 9007, getString(R.string.tpd_app_key), TPDServerType.Sandbox);
        // 記錄開啟的畫面, 逾時登出時由 ExitAllActivity 全部關閉
        getApplication().unregisterActivityLifecycleCallbacks(ExitAllActivity.getInstance());
        // Paired with the unregister just above so that a recreated MainActivity leaves the single
        // instance registered only once; registered twice, it would receive each callback twice
        // and add every activity to its list twice.
        getApplication().registerActivityLifecycleCallbacks(ExitAllActivity.getInstance());
        startService(new Intent(this, NetworkInfo.class));
        CTManager.requestPermission(this, "請允許定位、相機、電話、聯絡人與麥克風權限", 100, CTManager.Shared().permissions);
        requestPermissions();
        if (!isGPSEnabled(this)) {
            showImproveGPS(this);
        }

        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("請稍後...");
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_lastname = (EditText) findViewById(R.id.edit_lastname);
        edit_firstname = (EditText) findViewById(R.id.edit_firstname);
        edit_company = (EditText) findViewById(R.id.edit_company);
        layout_register = findViewById(R.id.layout_register);
        // Prefills the account from the last successful login.
        edit_account.setText(sp.getString("LoginID", ""));
        ((RadioGroup) findViewById(R.id.radio_gender)).setOnCheckedChangeListener(listener);
        TextView tv_userule = (TextView) findViewById(R.id.tv_userule);
        tv_userule.setText(readRawFile());
        tv_userule.setMovementMethod(new ScrollingMovementMethod());

        findViewById(R.id.btn_login).setOnClickListener(v -> {
            if (checkInput()) {
                // The password is encrypted before LoginTask gets it, which is the same form
                // LoginTask stores for auto-login.
                new LoginTask(readAccount(edit_account), crypt(readPassword(edit_password))).execute();
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(v -> layout_register.setVisibility(
                layout_register.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.btn_register_send).setOnClickListener(v -> {
            if (checkInput()) {
                new RegisterTask().execute();
            }
        });
        findViewById(R.id.btn_call_customer).setOnClickListener(v -> callCustomer());

        // 自動登入 (登出或逾時回到此畫面時帶 NOAUTO=true)
        if (!getIntent().getBooleanExtra("NOAUTO", false) && !sp.getString("CryptedPassword", "").equals("")) {
            // The stored password is already encrypted, so it is passed as it is instead of going
            // through crypt.
            new LoginTask(sp.getString("LoginID", ""), sp.getString("CryptedPassword", "")).execute();
        }
    }

    // 密碼以 AES 加密 (Utils 的 key, MainUtils 的 IV) 後送出
    static String crypt(String password) {
        // Any exception is printed and turns into an empty string, which callers pass on like any
        // other result.
        try {
            return Encrypt(password, Utils.getKeyAES());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    boolean checkInput() {
        String account = readAccount(edit_account);
        // The account is checked before the password, so only the first problem is reported.
        if (account.length() < 2 || !isMobileNumber(account)) {
            showMessage("請輸入正確的手機號碼");
            return false;
        }
        if (readPassword(edit_password).equals("")) {
            showMessage("請輸入密碼");
            return false;
        }
        return true;
    }

    void showMessage(String message) {
        OneAlertdialog.show_Normal_NoTitle_NoticeDialog(this, message, "確定");
    }

    void startMap() {
        startActivity(new Intent(this, MapActivity.class));
    }

    class LoginTask extends AsyncTask<Integer, Void, LoginResponse> {
        String account, cryptedPassword;

        LoginTask(String account, String cryptedPassword) {
            this.account = account;
            this.cryptedPassword = cryptedPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected LoginResponse doInBackground(Integer... params) {
            // Fetched once so the same device token goes to the login and, after a successful
            // login, to UpdateDeviceTokenV20 with the new session token.
            String deviceToken = getDeviceToken();
            String data = new PostRequest().LoginJsonV20(account, getAppVersion(MainActivity.this), cryptedPassword,
                    getDeviceModel(), deviceToken, getOSVersion(), Platform(), "");
            // A null reply becomes a null result, which onPostExecute reports as a network
            // failure.
            if (data == null) {
                return null;
            }
            LoginResponse response = new Gson().fromJson(data, LoginResponse.class);
            if (response.IsSuccess) {
                new PostRequest().UpdateDeviceTokenV20(response.Token, deviceToken);
            }
            return response;
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            super.onPostExecute(response);
            dialog.dismiss();
            if (response == null) {
                showMessage("連線中斷，請檢查網路");
                return;
            }
            if (!response.IsSuccess) {
                showMessage(response.Reason);
                return;
            }
            // Credentials and session values are saved before any of the checks below, so the next
            // launch can auto-login even when this one stops at an update or verification step.
            editor.putString("LoginID", account).putString("CryptedPassword", cryptedPassword)
                    .putString("Token", response.Token).putBoolean("HasCurrentCall", response.HasCurrentCall)
                    .putString("TaxiService", response.TaxiService).putString("ClassFeeUrl", response.ClassFeeUrl)
                    .putBoolean("IsShowVideo119", response.IsShowVideo119).apply();
            CTManager.Shared().CallCenterTel = response.CallCenterTel;
            CTManager.Shared().TaipeiPTOTel = response.TaipeiPTOTel;
            CTManager.Shared().setMiraTixEnable(response.IsMiraTixEnable);
            CTManager.Shared().setMiraTixDisableDescription(response.MiraTixDisableDescription);
            CTManager.Shared().setMiraTixSiteUrl(response.MiraTixSiteUrl);

            // The update dialog cannot be cancelled and its only button opens the store page, so
            // this login does not go on to the map.
            if (response.MustUpdate) {
                new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Holo_Light_Panel)
                        .setMessage("請更新至最新版本").setCancelable(false)
                        .setPositiveButton("更新", (d, i) -> startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())))).show();
                return;
            }
            // An unverified phone stops here with ListAlertDialog instead of the map.
            if (!response.HasPhoneVerify) {
                ListAlertDialog();
                return;
            }
            if (response.NewsID != 0) {
                toast.setText("有新消息，請至選單查看");
                toast.show();
            }
            if (!response.HasCardFirstBinding) { // 尚未首次綁卡
                // The entered number goes to CardFirstBindingTask with this login's token;
                // skipping goes straight to the map.
                final EditText edit_card = new EditText(MainActivity.this);
                edit_card.setInputType(InputType.TYPE_CLASS_NUMBER);
                new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Holo_Light_Panel)
                        .setMessage("請輸入卡號完成首次綁定").setView(edit_card).setCancelable(false)
                        .setPositiveButton("綁定", (d, i) ->
                                new CardFirstBindingTask(response.Token, edit_card.getText().toString()).execute())
                        .setNegativeButton("略過", (d, i) -> startMap()).show();
                return;
            }
            startMap();
        }
    }

    class CardFirstBindingTask extends AsyncTask<Integer, Void, String> {
        String token, cardNumber;

        CardFirstBindingTask(String token, String cardNumber) {
            this.token = token;
            this.cardNumber = cardNumber;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return new PostRequest().CardFirstBindingV20(token, cardNumber);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data == null) {
                showMessage("連線中斷，請檢查網路");
                return;
            }
            PostResponses postResponses = new PostResponses();
            postResponses.CardFirstBindingV20(data);
            if (!postResponses.isSuccess()) {
                showMessage(postResponses.getReason());
                return;
            }
            // Started before the add-card screen so that screen sits above the map in the back
            // stack.
            startMap();
            // 接著新增信用卡, 完成後回到地圖
            startActivity(new Intent(MainActivity.this, DirectPay_SetCard.class));
        }
    }

    class RegisterTask extends AsyncTask<Integer, Void, String> {
        /**
         * Inputs are read and the password encrypted when the task is created on the UI thread,
         * after checkInput has passed.
         */
        String account = readAccount(edit_account), cryptedPassword = crypt(readPassword(edit_password));
        String lastName = edit_lastname.getText().toString(), firstName = edit_firstname.getText().toString();
        String companyName = edit_company.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return new PostRequest().RegisterMemberJsonV20(account, companyName, cryptedPassword, firstName, gender, lastName);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            dialog.dismiss();
            if (data == null) {
                showMessage("連線中斷，請檢查網路");
                return;
            }
            PostResponses postResponses = new PostResponses();
            postResponses.RegisterMemberJsonV20(data);
            // The server's reason is shown whether registration succeeded or not; only success
            // hides the panel.
            showMessage(postResponses.getReason());
            if (postResponses.isSuccess()) {
                layout_register.setVisibility(View.GONE);
            }
        }
    }
}
