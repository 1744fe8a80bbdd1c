/*
 * Drives the map's call-a-taxi flow through its widgets and checks both the screen and what the
 * fake server received. callTo and pick are the shared steps: callTo taps the call button, enters
 * a destination and waits until an estimate is shown, while pick opens one of the call dialog's
 * lists and clicks an entry by its text. The tests then read the JSON body the server last got for
 * a request name (server.lastBody) and the jobs it dispatched (server.calls). Every test starts
 * from a logged-in map, and all but the last at a fixed position, so a pickup address exists.
 */
package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10 and 11: call a taxi from the call dialog, and its fare estimate. */
@RunWith(RobolectricTestRunner.class)
public class CallTaxiJobsTest extends JobTestBase {

    /** 我要叫車, then the destination typed in the call dialog; waits for it to reopen with the estimate. */
    static void callTo(MapActivity map, String address) {
        // Each step waits for the next view because it is not there right after the tap that
        // brings it up.
        map.findViewById(R.id.btn_call).performClick();
        waitFor(() -> view(R.id.edit_address_off) != null);
        // Giving the destination field focus is what brings up edit_address_edit, and the next
        // wait depends on that.
        view(R.id.edit_address_off).requestFocus();
        waitFor(() -> view(R.id.edit_address_edit) != null);
        ((EditText) view(R.id.edit_address_edit)).setText(address);
        view(R.id.btn_gps).performClick();
        // The wait needs the '預估車資 : 約' prefix, which only a computed estimate shows; an
        // unplaceable destination shows another text, so callTo would never return for one.
        waitFor(() -> view(R.id.tv_fare) != null && text(R.id.tv_fare).startsWith("預估車資 : 約"));
        // the call button takes taps again 2 s after the dialog opened
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens a list of the call dialog and picks the entry with this text. */
    static void pick(int opener, int listId, String text) {
        view(opener).performClick();
        waitFor(() -> view(listId) != null);
        ListView list = view(listId);
        // Entries are matched by toString, so the text must equal an entry exactly; the first
        // match is clicked, and a text that is not listed fails the test with an AssertionError
        // naming it.
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (text.equals(list.getItemAtPosition(k).toString())) {
                // The row view is built fresh from the adapter, and the index k is passed as both
                // position and id.
                list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
                return;
            }
        throw new AssertionError(text + " not offered");
    }

    @Test
    public void job11_fareEstimateAfterTheDestination() throws Exception {
        callTo(logInToMapAt(25.0352, 121.5655), "台北車站");
        // lastBody is keyed by request name, so this parses only the latest fare request.
        JSONObject sent = new JSONObject(server.lastBody.get("TaxiFareCalculatorAdv"));
        assertEquals("台北車站", sent.getString("EndAddress"));
        assertEquals("台北市信義區信義路五段7號", sent.getString("StartAddress"));
        assertEquals(25.0352, sent.getDouble("StartAddressLat"), 1e-9);
        assertEquals(25.047759, sent.getDouble("EndAddressLat"), 1e-9);
        // 5076 m from the pickup: 85 for the first 1250 m, 5 for each 200 m more, 20 more at night
        int hour = Integer.parseInt(sent.getString("TimeString").substring(0, 2));
        assertEquals("預估車資 : 約" + (hour >= 23 || hour < 6 ? 205 : 185) + "元", text(R.id.tv_fare));
        assertEquals("預估里程 : 約5 公里", text(R.id.tv_distance));
        assertEquals("預估車程 : 約10分鐘", text(R.id.tv_duration));
        assertEquals("台北車站", text(R.id.edit_address_off));
    }

    @Test
    public void job11_anUnknownDestinationGetsNoEstimateFromTheLastOne() throws Exception {
        callTo(logInToMapAt(25.0352, 121.5655), "台北車站");
        view(R.id.edit_address_off).requestFocus();
        waitFor(() -> view(R.id.edit_address_edit) != null);
        ((EditText) view(R.id.edit_address_edit)).setText("火星基地");
        view(R.id.btn_gps).performClick();
        waitFor(() -> view(R.id.tv_fare) != null && text(R.id.edit_address_off).equals("火星基地")
                && text(R.id.tv_fare).startsWith("預估車資 : "));
        JSONObject sent = new JSONObject(server.lastBody.get("TaxiFareCalculatorAdv"));
        assertEquals("火星基地", sent.getString("EndAddress"));
        // An address the server cannot place is sent with latitude 0.
        assertEquals(0, sent.getDouble("EndAddressLat"), 0);
        assertEquals("預估車資 : 無法估算車資，請確認上下車地址", text(R.id.tv_fare));
    }

    @Test
    public void job10_callWithDestinationPayServicesModelAndNotes() throws Exception {
        MapActivity map = logInToMapAt(25.0352, 121.5655);
        map.findViewById(R.id.carclass2).performClick();   // 多元通用, which offers the car models
        callTo(map, "台北車站");

        pick(R.id.tv_calltaxi_set, R.id.set_listview, "支付寶");
        // Confirms the service choice with the latest alert dialog's positive button; the wait
        // then needs both the chosen service in demand and a filled tv_payway.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> view(R.id.demand) != null && text(R.id.demand).equals("支付寶") && text(R.id.tv_payway).length() > 0);

        pick(R.id.payway_set, R.id.history_listview_dialog, "MenGo卡扣抵");
        waitFor(() -> text(R.id.tv_payway).equals("MenGo卡扣抵"));
        // Choosing this pay type sends an MGHasBinding request; only the request's name is
        // checked.
        assertTrue(server.lastBody.containsKey("MGHasBinding"));

        pick(R.id.tv_calltaxi_set_model, R.id.history_listview_dialog, "七人座");
        assertEquals("車型 : 七人座", text(R.id.car_model));
        ((EditText) view(R.id.edit_proposal)).setText("兩大一小");
        ((EditText) view(R.id.edit_memo)).setText("便利商店前");
        view(R.id.down_complete).performClick();

        waitFor(() -> view(R.id.text_result) != null);
        assertEquals("派車成功", text(R.id.text_result));
        JSONObject sent = new JSONObject(server.lastBody.get("CallTaxiJsonV20"));
        assertEquals("台北市信義區信義路五段7號", sent.getString("StartAddress"));
        assertEquals(25.0352, sent.getDouble("Lat"), 1e-9);
        assertEquals("台北車站", sent.getString("EndAddress"));
        assertEquals("MenGo卡扣抵", sent.getString("PayType"));
        assertEquals("支付寶", sent.getString("TaxiService"));
        assertEquals("七人座", sent.getString("CarModel"));
        // Class "C" follows from picking carclass2 before the call.
        assertEquals("C", sent.getString("Class"));
        assertEquals("兩大一小", sent.getString("SpecialNotice"));
        assertEquals("便利商店前", sent.getString("AddressMemo"));
        // the nearest 多元通用 car with 支付寶 and seven seats is 2002
        Map<String, Object> job = server.calls.get(0);
        // The ETA is read from the server's job record, so the result text is compared with it
        // instead of a fixed number.
        assertEquals("2002", job.get("CallNo"));
        assertEquals("派車成功\n車號:2002\n車牌:DEF-4567\n將於" + job.get("ETA") + "分鐘左右抵您所定的位置", text(R.id.text_reason));
    }

    @Test
    public void callingWithoutAPickupIsRefused() {
        MapActivity map = logInToMap();   // no location permission, so no pickup address
        map.findViewById(R.id.btn_call).performClick();
        // Matching the title makes sure the dialog waited on is this prompt and not an earlier
        // alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請點選【取得定位】\n取得您的定位後 再嘗試叫車\n若還是無法定位自動取得地址\n請自行輸入地址",
                shadowOf(refused).getMessage().toString());
        assertEquals("取得定位", refused.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // No call request was sent and no job was dispatched.
        assertFalse(server.lastBody.containsKey("CallTaxiJsonV20"));
        assertTrue(server.calls.isEmpty());
    }
}
