package directpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.velvevo.calltaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;

/** Job 41: a card typed into the add-card screen is bound to the member's account. */
@RunWith(RobolectricTestRunner.class)
public class DirectPay_SetCardTest {

    @Test
    public void typedCardIsBound() throws Exception {
        StandInServer standIn = StandInServer.start(0);
        System.setProperty("calltaxi.server", standIn.url());
        try {
            standIn.tokens.put("token-41", "0912345678");
            int before = standIn.cards.get("0912345678") == null ? 0 : standIn.cards.get("0912345678").size();
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putString("Token", "token-41").commit();
            TPDSetup.initInstance(app, 9007, app.getString(R.string.tpd_app_key), TPDServerType.Sandbox);
            ActivityController<DirectPay_SetCard> controller = Robolectric.buildActivity(DirectPay_SetCard.class).setup();
            DirectPay_SetCard activity = controller.get();
            int[] ids = {tech.velreto.tpdirect.R.id.tpdCardEditText1, tech.velreto.tpdirect.R.id.tpdCardEditText2,
                    tech.velreto.tpdirect.R.id.tpdCardEditText3, tech.velreto.tpdirect.R.id.tpdCardEditText4,
                    tech.velreto.tpdirect.R.id.tpdMonthEditText, tech.velreto.tpdirect.R.id.tpdYearEditText,
                    tech.velreto.tpdirect.R.id.tpdCCVEditText};
            String[] typed = {"3530", "1113", "3330", "0000", "12", "30", "123"};
            for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(typed[i]);
            activity.findViewById(R.id.btn_setcard_submit).performClick();
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertEquals(before + 1, standIn.cards.get("0912345678").size());
        } finally {
            System.clearProperty("calltaxi.server");
            standIn.stop();
        }
    }
}
