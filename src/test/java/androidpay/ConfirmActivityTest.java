package androidpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.wallet.MaskedWallet;
import com.velvevo.calltaxi.JobTestBase;
import com.velvevo.calltaxi.MainActivity;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 35: the Android Pay confirmation screen. Nothing in the app starts it: its masked wallet
 * comes only from an Android Pay buy button, which the app never shows. So the screen is opened
 * here with what that button's result carries, after logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest extends JobTestBase {

    /** What the buy button's result opens the screen with: the chosen masked wallet and the fare. */
    private static Intent confirmIntent() {
        MaskedWallet chosen = new MaskedWallet() {
            @Override
            public String getGoogleTransactionId() {
                return "gtx-35";
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        };
        return new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class)
                .putExtra(ConfirmActivity.EXTRA_MASKED_WALLET, chosen)
                .putExtra(ConfirmActivity.EXTRA_ITEMINFO, new ItemInfo("車資", "185", 185000000L, 0L, "TWD", "0"));
    }

    @Test
    public void job35_unpaidAndroidPayEndsCancelled() {
        started(logIn("0912345678", "test1234"), MapActivity.class);
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, confirmIntent()).setup().get();
        confirm.findViewById(R.id.btn_androidpay_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wallet answers cancelled: the progress dialog came and went, the screen stays.
        assertTrue(ShadowDialog.getShownDialogs().contains(confirm.mProgressDialog));
        assertFalse(confirm.mProgressDialog.isShowing());
        assertFalse(confirm.isFinishing());
        assertFalse(server.lastBody.containsKey("AndroidPayWithPaymentToken"));
        assertNull(server.trades.get("0912345678"));
    }

    // Turning the phone on the confirmation screen keeps the position the map staged for the payment.
    @Test
    public void job35_stagedPaymentKeptWhenTheScreenIsRecreated() {
        logInToMapAt(25.037531, 121.563782);
        String staged = MainActivity.sp.getString("androidPay_Lat", "0.0");
        assertNotEquals("0.0", staged);
        Robolectric.buildActivity(ConfirmActivity.class, confirmIntent()).setup().recreate();
        assertEquals(staged, MainActivity.sp.getString("androidPay_Lat", "0.0"));
    }
}
