/*
 * Robolectric tests for paying part of a taxi fare with MenGo points and for the MenGo card menu.
 * They drive the app's own screens and check both the on-screen text and what JobTestBase's server
 * recorded. scanDriverForPoints takes a run through login, the payment-method list and a camera
 * scan into MGExchangeActivity, and both job36 tests start from it; job37 seeds the server's
 * records itself before logging in. The camera text travels in a JVM-wide system property that
 * clearCamera removes after every test, and CTManager.Shared() is a singleton whose binding flag
 * job37 follows through unbind and rebind.
 */
package miratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Display;
import android.widget.EditText;
import android.widget.ListView;

import com.velvevo.calltaxi.CTManager;
import com.velvevo.calltaxi.JobTestBase;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.R;
import com.velvevo.calltaxi.ZBarCamera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Jobs 36 and 37: paying part of the fare with MenGo points, and the MenGo card menu. */
@RunWith(RobolectricTestRunner.class)
public class MenGoJobsTest extends JobTestBase {

    /**
     * System properties outlive a test, so without this a later test would still see the driver
     * code set in scanDriverForPoints.
     */
    @After
    public void clearCamera() {
        System.clearProperty("calltaxi.camera.text");
    }

    /** Logs in at Taipei City Hall, picks 按我支付 → MenGo卡扣抵, scans the driver's code; returns the exchange screen. */
    MGExchangeActivity scanDriverForPoints() {
        // The permission is granted before anything runs, since the scan goes through the
        // ZBarCamera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapActivity map = logInToMapAt(25.037531, 121.563782);
        map.findViewById(R.id.btn_sell).performClick();
        // This is the list shown after btn_sell is clicked; the loop below looks for the payment
        // method in it by its text.
        ListView methods = view(R.id.history_listview_dialog);
        // Every item whose text matches is clicked; if none matches, nothing is clicked and the
        // flow stops short of the exchange screen.
        for (int k = 0; k < methods.getCount(); k++) {
            if ("MenGo卡扣抵".equals(methods.getItemAtPosition(k))) methods.performItemClick(null, k, k);
        }
        // The camera text is set before ZBarCamera is built, so it is already in place when that
        // screen starts.
        System.setProperty("calltaxi.camera.text", "RIDEAPP-DRIVER-101");
        ActivityController<ZBarCamera> camera = Robolectric.buildActivity(ZBarCamera.class, started(map, ZBarCamera.class)).setup();
        // This gives the camera screen window focus, as a screen in front of the user would have.
        camera.windowFocusChanged(true);
        MGExchangeActivity exchange = open(camera.get(), MGExchangeActivity.class);
        // The wait ends only once the exchange screen shows the card's 200 points, so callers
        // start from a loaded balance.
        waitFor(() -> exchange.tv_點數.getText().toString().equals("目前剩餘點數 : 200"));
        return exchange;
    }

    /** The soft keyboard opening or closing: the window's visible height shrinks or grows. */
    static void keyboard(Activity screen, boolean open) {
        Display display = screen.getWindowManager().getDefaultDisplay();
        // Opening takes 300 px off the display height and closing adds them back, so an open call
        // must be paired with a close call or the height stays changed for the rest of the test.
        shadowOf(display).setHeight(display.getHeight() + (open ? -300 : 300));
        ((ShadowViewRootImpl) Shadow.extract(screen.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        screen.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast means any dialog that is not an AlertDialog throws ClassCastException here.
     */
    static String title(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    // Job 36; 扣抵 with no fare typed is refused before anything is sent.
    @Test
    public void job36_pointsPayPartOfTheFare() {
        MGExchangeActivity exchange = scanDriverForPoints();
        assertEquals("司機 : 王大明(ABC-1234)", exchange.tv_司機.getText().toString());
        assertEquals("卡號 : MG0001", exchange.tv_卡號.getText().toString());
        exchange.btn_扣抵.performClick();
        // The refusal shows as an error on the deduction field, and the next assert checks that no
        // MGExchange request reached the server.
        assertEquals("請先輸入車資再進行選取扣抵金額!謝謝!", String.valueOf(exchange.text_扣抵.getError()));
        assertFalse(server.lastBody.containsKey("MGExchange"));

        keyboard(exchange, true);
        exchange.edit_請輸入帳號車資.setText("100");
        keyboard(exchange, false);
        // With a fare of 100, the screen fills in 85 points and leaves 100 - 85 = 15 to be paid in
        // cash.
        assertEquals("85", exchange.edit_扣抵.getText().toString());
        assertEquals("4.扣抵完成後請再支付司機現金15元", exchange.tv_扣抵結果.getText().toString());
        exchange.btn_扣抵.performClick();
        // The success dialog comes only after the server replies, so the test waits until it is
        // showing before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("扣抵成功", title(done));
        // The balance was 200, so deducting 85 leaves 200 - 85 = 115.
        assertEquals("扣抵85點，剩餘115點", shadowOf(done).getMessage().toString());
        // The first record stored for the logged-in member's phone number is the deduction just
        // made.
        Map<String, Object> record = server.mgRecords.get("0912345678").get(0);
        assertEquals(85, ((Number) record.get("ExchangePoint")).intValue());
        assertEquals(100, ((Number) record.get("TaxiFare")).intValue());
        assertEquals("101", record.get("DriverID"));
        assertEquals("扣抵成功", record.get("ExchangeResult"));
        assertEquals("台北市信義區市府路1號", record.get("DropAddress"));
        // The negative button closes the dialog, and the wait confirms that the exchange screen
        // finishes.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(exchange::isFinishing);
    }

    // A fare typed and then cleared: the deduction list is refused as with no fare.
    @Test
    public void job36_clearedFareRefusesTheDeductionList() {
        MGExchangeActivity exchange = scanDriverForPoints();
        keyboard(exchange, true);
        exchange.edit_請輸入帳號車資.setText("100");
        keyboard(exchange, false);
        keyboard(exchange, true);
        exchange.edit_請輸入帳號車資.setText("");
        keyboard(exchange, false);
        exchange.edit_扣抵.performClick();
        assertEquals("請先輸入車資再進行選取扣抵金額!謝謝!", String.valueOf(exchange.text_扣抵.getError()));
    }

    @Test
    public void job37_menGoCardMenu() {
        // A LinkedHashMap keeps the fields in insertion order, and the values match the parts of
        // the list line expected below.
        Map<String, Object> past = new LinkedHashMap<>();
        past.put("ExchangeDTString", "2024/06/01 10:00:00");
        past.put("ExchangePoint", 50);
        past.put("ExchangeResult", "扣抵成功");
        past.put("TaxiFare", 100);
        past.put("VID", "ABC-1234");
        List<Map<String, Object>> records = new ArrayList<>();
        records.add(past);
        // The record is seeded before login so that the menu finds it when it loads.
        server.mgRecords.put("0912345678", records);
        MapActivity map = logInToMap();
        drawer(map, R.id.men_go);
        MiraTixManager menu = open(map, MiraTixManager.class);
        waitFor(() -> menu.listView.getAdapter() != null);
        assertEquals("卡號 : MG0001", menu.tv_card.getText().toString());
        assertEquals("目前剩餘點數 : 200", menu.tv_points.getText().toString());
        // Each history line is the time and result on one line, then the plate, the fare in 元 and
        // the points in 點 on the next.
        assertEquals("2024/06/01 10:00:00  扣抵成功\n車牌 : ABC-1234  車資 : 100元  扣抵 : 50點", menu.listView.getItemAtPosition(0));
        assertTrue(CTManager.Shared().isBinding());

        menu.findViewById(R.id.btn_mg_unbinding).performClick();
        // The positive button confirms the unbinding; the screen's card text then changes and the
        // member loses MGCardNo on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> menu.tv_card.getText().toString().equals("尚未綁定Men GO卡"));
        assertFalse(server.members.get("0912345678").containsKey("MGCardNo"));
        assertFalse(CTManager.Shared().isBinding());

        ((EditText) menu.findViewById(R.id.edit_mg_cardno)).setText("MG0002");
        ((EditText) menu.findViewById(R.id.edit_mg_identity)).setText("B223456789");
        menu.findViewById(R.id.btn_mg_binding).performClick();
        // Binding the second card is done once its balance of 50 is shown, and the dialog, card
        // text and server record are checked after that.
        waitFor(() -> menu.tv_points.getText().toString().equals("目前剩餘點數 : 50"));
        assertEquals("綁定成功", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("卡號 : MG0002", menu.tv_card.getText().toString());
        assertEquals("MG0002", server.members.get("0912345678").get("MGCardNo"));
        assertTrue(CTManager.Shared().isBinding());
    }
}
