/*
 * Loads the member's profile into the form on open, saves edits or changes the password through
 * background tasks, and writes local switches into the "Config2" preferences as soon as they
 * change. Both tasks read their inputs from the views on the UI thread when they are built and
 * send them with the login Token from "CONFIG". Each reply goes through checkResponse before any
 * view is touched, and a successful profile read or save also refreshes the form and caches last
 * name and gender in "Config2".
 */
package com.velvevo.calltaxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import directpay.DirectPayCardList;

/**
 * Account and settings screen. Account info is read and saved with CRUDAccountInfoJsonV20, the
 * password changed with ChangePasswordJsonV20; the settings other screens read live in "Config2".
 */
public class ConfigActivity extends OneAlertdialog {
    /**
     * Static so other screens can read it through this class, but it stays null until this
     * activity's onCreate has run.
     */
    public static SharedPreferences sp2;
    TextView tv_account;
    EditText edit_lastname, edit_firstname, edit_company, edit_email, edit_old_password, edit_new_password;
    RadioGroup radio_gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
        sp2 = getSharedPreferences("Config2", MODE_PRIVATE);
        tv_account = (TextView) findViewById(R.id.tv_account);
        edit_lastname = (EditText) findViewById(R.id.edit_lastname);
        edit_firstname = (EditText) findViewById(R.id.edit_firstname);
        edit_company = (EditText) findViewById(R.id.edit_company);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_old_password = (EditText) findViewById(R.id.edit_old_password);
        edit_new_password = (EditText) findViewById(R.id.edit_new_password);
        radio_gender = (RadioGroup) findViewById(R.id.radio_gender);

        CheckBox check_quick_call = (CheckBox) findViewById(R.id.check_quick_call);
        // Each switch is saved with apply() on every change, so no separate save step exists; the
        // default is false here and true for isAcquire.
        check_quick_call.setChecked(sp2.getBoolean("快速叫車", false));
        check_quick_call.setOnCheckedChangeListener((b, checked) -> sp2.edit().putBoolean("快速叫車", checked).apply());
        CheckBox check_acquire = (CheckBox) findViewById(R.id.check_acquire);
        check_acquire.setChecked(sp2.getBoolean("isAcquire", true));
        check_acquire.setOnCheckedChangeListener((b, checked) -> sp2.edit().putBoolean("isAcquire", checked).apply());
        final String[] counts = getResources().getStringArray(R.array.core_record_counts);
        Spinner spinner_record_count = (Spinner) findViewById(R.id.spinner_record_count);
        // Selects the stored count's position in the array; a missing or unknown value makes
        // indexOf return -1, which Math.max turns into the first entry. E.g. with an array
        // {"5","10","20"} and nothing stored, the default "10" selects position 1.
        spinner_record_count.setSelection(Math.max(0, Arrays.asList(counts).indexOf(sp2.getString("叫車紀錄筆數", "10"))));
        spinner_record_count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the string itself, not the position, so the value other screens read does
                // not depend on the array's order.
                sp2.edit().putString("叫車紀錄筆數", counts[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.btn_save_account).setOnClickListener(v -> new AccountInfoTask("Update").execute());
        findViewById(R.id.btn_change_password).setOnClickListener(v -> {
            // Only emptiness is checked here; any other rule is left to the server's reply.
            if (edit_old_password.getText().toString().equals("") || edit_new_password.getText().toString().equals("")) {
                show_Normal_NoTitle_NoticeDialog(this, "請輸入密碼", "確定");
            } else {
                new ChangePasswordTask().execute();
            }
        });
        findViewById(R.id.btn_card_list).setOnClickListener(v ->
                startActivity(new Intent(this, DirectPayCardList.class)));

        // A Read sends five empty strings and fills the form from the reply.
        new AccountInfoTask("Read").execute();
    }

    // 回應為 null 時提示網路; 未通過會員驗證時回登入畫面. 回傳是否可以繼續處理.
    boolean checkResponse(String data, PostResponses postResponses) {
        // The null check must come first because callers parse only non-null data, so the auth
        // flag of an unparsed response would mean nothing.
        if (data == null) {
            show_Normal_NoTitle_NoticeDialog(this, "連線中斷，請檢查網路", "確定");
            return false;
        }
        if (!postResponses.isAuth()) {
            show_Finish(this, "提示", postResponses.getReason(), "確定");
            return false;
        }
        return true;
    }

    class AccountInfoTask extends AsyncTask<Integer, Void, String> {
        String crud;
        String[] info = {"", "", "", "", ""}; // NewCompanyName, NewEmail, NewFirstName, NewGender, NewLastName

        AccountInfoTask(String crud) {
            this.crud = crud;
            // Values are taken from the views here, on the UI thread, because doInBackground must
            // not touch views; the order matches the arguments of CRUDAccountInfoJsonV20 after the
            // token and crud. Any gender choice other than the woman button, including none, is
            // sent as "男".
            if (crud.equals("Update")) {
                info = new String[]{edit_company.getText().toString(), edit_email.getText().toString(),
                        edit_firstname.getText().toString(),
                        radio_gender.getCheckedRadioButtonId() == R.id.woman ? "女" : "男",
                        edit_lastname.getText().toString()};
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            return new PostRequest().CRUDAccountInfoJsonV20(sp.getString("Token", ""), crud,
                    info[0], info[1], info[2], info[3], info[4]);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            PostResponses postResponses = new PostResponses();
            if (data != null) {
                postResponses.CRUDAccountInfoJsonV20(data);
            }
            if (!checkResponse(data, postResponses)) {
                return;
            }
            // A failure always shows its reason and a save always reports its outcome, while a
            // successful Read stays silent.
            if (!postResponses.isSuccess() || crud.equals("Update")) {
                show_Normal_NoTitle_NoticeDialog(ConfigActivity.this, postResponses.getReason(), "確定");
            }
            if (postResponses.isSuccess()) {
                tv_account.setText(postResponses.getAccount());
                edit_lastname.setText(postResponses.getLastName());
                edit_firstname.setText(postResponses.getFirstName());
                edit_company.setText(postResponses.getCompanyName());
                edit_email.setText(postResponses.getEmail());
                ((RadioButton) findViewById("女".equals(postResponses.getGender()) ? R.id.woman : R.id.man)).setChecked(true);
                // Last name and gender are kept in "Config2" for other screens; the line above
                // checks the man button for any gender other than "女".
                sp2.edit().putString("姓", postResponses.getLastName()).putString("性別", postResponses.getGender()).apply();
            }
        }
    }

    class ChangePasswordTask extends AsyncTask<Integer, Void, String> {
        /**
         * Both passwords are encrypted when the task is built in the click handler, so
         * doInBackground reads no views; crypt gives an empty string if encryption fails.
         */
        String newPassword = MainActivity.crypt(edit_new_password.getText().toString());
        String oldPassword = MainActivity.crypt(edit_old_password.getText().toString());

        @Override
        protected String doInBackground(Integer... params) {
            // The new password is passed before the old one.
            return new PostRequest().ChangePasswordJsonV20(sp.getString("Token", ""), newPassword, oldPassword);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            PostResponses postResponses = new PostResponses();
            if (data != null) {
                postResponses.ChangePasswordJsonV20(data);
            }
            if (!checkResponse(data, postResponses)) {
                return;
            }
            // The reason is shown for success and failure alike.
            show_Normal_NoTitle_NoticeDialog(ConfigActivity.this, postResponses.getReason(), "確定");
            if (postResponses.isSuccess()) {
                // 自動登入用的密碼一併更新
                sp.edit().putString("CryptedPassword", newPassword).apply();
                // The fields are cleared only after success, so a rejected change can be corrected
                // and sent again.
                edit_old_password.setText("");
                edit_new_password.setText("");
            }
        }
    }
}
