/*
 * One Robolectric test runs the company e-sign slip flow end to end against JobTestBase's fake
 * server. It binds the company account, scans a driver code through the camera screen, with the
 * scanned text supplied by a system property, then fills in and uploads the slip. It then checks
 * the server's trade and company records, the saved GUID and the return to the map. The @After
 * hook clears the property so that no later test's scan reads this value.
 */
package activity_intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.velvevo.calltaxi.JobTestBase;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.R;
import com.velvevo.calltaxi.ZBarCamera;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 38: 企業電子簽單 — bind the company account, scan the driver's code, upload the signed slip. */
@RunWith(RobolectricTestRunner.class)
public class ESignJobTest extends JobTestBase {

    @After
    public void clearCamera() {
        System.clearProperty("calltaxi.camera.text");
    }

    @Test
    public void job38_bindScanAndUploadTheSlip() {
        // CAMERA is granted to the application before any screen opens, because the scan step
        // starts the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapActivity map = logInToMap();
        drawer(map, R.id.nav_qrSigning);
        QrSigning bind = open(map, QrSigning.class);
        ((EditText) bind.findViewById(R.id.edit_ent_account)).setText("ent001");
        ((EditText) bind.findViewById(R.id.edit_ent_password)).setText("ent1234");
        bind.findViewById(R.id.btn_ent_binding).performClick();
        // A successful bind starts the slip screen, and open builds it from that started intent.
        QrSigning_achieve slip = open(bind, QrSigning_achieve.class);
        waitFor(() -> text(slip.findViewById(R.id.tv_esb_user)).equals("使用者 : 王小明"));
        assertEquals("簽單有效時段 : 08:00-22:00", text(slip.findViewById(R.id.tv_esb_range)));
        assertEquals("專案代號", ((EditText) slip.findViewById(R.id.edit_esb_extra)).getHint().toString());
        Map<String, Object> ent = (Map<String, Object>) server.members.get("0912345678").get("Ent");
        // The company GUID the server recorded at binding must equal the one kept in the CONFIG
        // preferences.
        assertEquals(ent.get("GUID"), map.getSharedPreferences("CONFIG", 0).getString("GUID", ""));

        // The camera screen reports this text as the scanned code.
        System.setProperty("calltaxi.camera.text", "RIDEAPP-DRIVER-102");
        slip.findViewById(R.id.btn_esb_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(slip).getNextStartedActivityForResult();
        // The camera screen is built from the intent the slip screen started. Window focus is then
        // given to it, and the test waits until it finishes itself.
        ActivityController<ZBarCamera> camera = Robolectric.buildActivity(ZBarCamera.class, scan.intent).setup();
        camera.windowFocusChanged(true);
        waitFor(() -> camera.get().isFinishing());
        // Its result code and intent are handed to the slip screen explicitly, because separately
        // built Robolectric activities do not deliver results to one another.
        shadowOf(slip).receiveResult(scan.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        waitFor(() -> slip.findViewById(R.id.layout_esb_slip).getVisibility() == View.VISIBLE);
        // startsWith is used because more lines follow the driver and car number in that text.
        assertTrue(text(slip.findViewById(R.id.tv_esb_driver)).startsWith("司機 : 李小華(BCD-2345)\n車號 : 1002"));

        ((EditText) slip.findViewById(R.id.edit_esb_cause)).setText("拜訪客戶");
        ((EditText) slip.findViewById(R.id.edit_esb_extra)).setText("P-77");
        ((EditText) slip.findViewById(R.id.edit_esb_drop_address)).setText("台北車站");
        ((EditText) slip.findViewById(R.id.edit_esb_amount)).setText("250");
        slip.findViewById(R.id.btn_esb_upload).performClick();
        // The latest dialog is null until a dialog has been shown, hence the null check before
        // reading its title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "上傳成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        List<Map<String, Object>> trades = server.trades.get("0912345678");
        Map<String, Object> trade = trades.get(trades.size() - 1);
        // The message must carry the trade number the server assigned, so it is compared with the
        // last trade stored for the member.
        assertEquals("簽單上傳成功，單號" + trade.get("TradeRecord"), shadowOf(done).getMessage().toString());
        assertEquals("企業電子簽單", trade.get("PayType"));
        assertEquals(250, ((Number) trade.get("Amount")).intValue());
        // The driver id comes from the trailing number of the scanned text.
        assertEquals("102", trade.get("DriverID"));
        assertEquals("台北車站", trade.get("DropAddress"));
        assertEquals("拜訪客戶", ent.get("Cause"));
        assertEquals("P-77", ent.get("ExtraField"));
        // Confirming the success dialog must start the map screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(slip, MapActivity.class);
    }
}
