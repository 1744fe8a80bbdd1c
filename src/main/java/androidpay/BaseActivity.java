package androidpay;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the Android Pay screens: a progress dialog while the wallet loads, and a message for
 * wallet errors.
 */
public class BaseActivity extends AppCompatActivity {

    ProgressDialog mProgressDialog;

    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("提示");
            mProgressDialog.setMessage("請稍後...");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * errorCode is the wallet's EXTRA_ERROR_CODE, or -1 when no result intent came back.
     */
    protected void handleError(int errorCode) {
        Toast.makeText(this, "發生錯誤請重新嘗試 (" + errorCode + ")", Toast.LENGTH_LONG).show();
    }
}
