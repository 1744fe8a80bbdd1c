package directpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velvevo.calltaxi.JobTestBase;
import com.velvevo.calltaxi.MainActivity;
import com.velvevo.calltaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 41: a card typed into the add-card screen that the first-card prompt opens is bound to the account. */
@RunWith(RobolectricTestRunner.class)
public class DirectPay_SetCardTest extends JobTestBase {

    @Test
    public void typedCardIsBound() {
        MainActivity main = logIn("0987654321", "pass5678");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "請輸入卡號完成首次綁定".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).trim()));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("4111111111111111");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DirectPay_SetCard form = Robolectric.buildActivity(DirectPay_SetCard.class, started(main, DirectPay_SetCard.class))
                .setup().get();

        int[] ids = {tech.velreto.tpdirect.R.id.tpdCardEditText1, tech.velreto.tpdirect.R.id.tpdCardEditText2,
                tech.velreto.tpdirect.R.id.tpdCardEditText3, tech.velreto.tpdirect.R.id.tpdCardEditText4,
                tech.velreto.tpdirect.R.id.tpdMonthEditText, tech.velreto.tpdirect.R.id.tpdYearEditText,
                tech.velreto.tpdirect.R.id.tpdCCVEditText};
        String[] typed = {"3530", "1113", "3330", "0000", "12", "30", "123"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(typed[i]);
        }
        form.findViewById(R.id.btn_setcard_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals(2, server.cards.get("0987654321").size());
        assertEquals("0000", server.cards.get("0987654321").get(1).get("LastFour"));
        assertTrue(server.primes.size() > 0);
    }
}
