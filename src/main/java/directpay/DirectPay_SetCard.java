/*
 * Collects a card in the SDK's form, asks the SDK for a prime, then sends that prime with the
 * stored login token to the server on a background task. The progress dialog spans the whole
 * chain: shown before getPrime, and closed by onFailure or by the task's result.
 */
package directpay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.PostResponses;
import com.velvevo.calltaxi.R;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.api.TPDCardInfo;
import tech.velreto.tpdirect.api.TPDForm;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.model.TPDStatus;

/**
 * Add-card screen: the card typed into the TPDForm is turned into a prime by the SDK, and the
 * prime is bound to the member's account (BindCreditCardV20). On success the screen closes.
 */
public class DirectPay_SetCard extends AppCompatActivity implements TPDTokenSuccessCallback, TPDTokenFailureCallback {

    SharedPreferences sp;
    ProgressDialog dialog;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directpay_setcard);
        context = this;
        // This is the same preferences file where MainActivity stores the login Token sent with
        // the bind request.
        sp = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.tpd_setcard_wait));
        // Not cancelable, so the user cannot submit again while a prime or bind request is in
        // flight.
        dialog.setCancelable(false);
        TPDCard tpdCard = TPDCard.setup((TPDForm) findViewById(R.id.tpd_form)).onSuccessCallback(this).onFailureCallback(this);
        findViewById(R.id.btn_setcard_submit).setOnClickListener(v -> {
            // getPrime does nothing until every field of the form is valid.
            if (!TPDStatus.getInstance().isCanGetPrime()) {
                Toast.makeText(context, R.string.tpd_setcard_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.show();
            tpdCard.getPrime();
        });
    }

    @Override
    public void onSuccess(String prime, TPDCardInfo cardInfo) {
        // The dialog stays up here; BindCardTask dismisses it once the server answers.
        new BindCardTask().execute(prime);
    }

    @Override
    public void onFailure(int status, String message) {
        dialog.dismiss();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public class BindCardTask extends AsyncTask<String, Void, String> {
        /**
         * A new parser per task, since each submit creates a new task.
         */
        PostResponses postResponses = new PostResponses();

        @Override
        protected String doInBackground(String... primes) {
            return new PostRequest().BindCreditCardV20(sp.getString("Token", ""), primes[0]);
        }

        @Override
        protected void onPostExecute(String answer) {
            super.onPostExecute(answer);
            dialog.dismiss();
            // A null answer means no server reply; the screen stays open so the card can be sent
            // again.
            if (answer == null) {
                Toast.makeText(context, R.string.tpd_setcard_error, Toast.LENGTH_LONG).show();
                return;
            }
            postResponses.BindCreditCardV20(answer);
            if (postResponses.isSuccess()) {
                Toast.makeText(context, R.string.tpd_setcard_success, Toast.LENGTH_LONG).show();
                // Closing returns to the screen below, such as the map after the first binding in
                // MainActivity.
                finish();
            } else {
                // A rejected bind shows the server's reason and leaves the screen open for another
                // try; the button only closes the alert.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.tpd_setcard_failed)
                        .setMessage(postResponses.getReason())
                        .setPositiveButton(R.string.tpd_setcard_submit, null)
                        .show();
            }
        }
    }
}
