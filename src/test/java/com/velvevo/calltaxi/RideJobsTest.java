/*
 * Follows a taxi call from sending to its end through MapActivity and the dialogs it shows. Each
 * check is compared with the server's recorded calls, drivers, ratings and request bodies. The
 * helpers chain: atPickup logs in at a fixed GPS point, and callATaxi opens the call dialog and
 * sends. toOrderPanel confirms the result and waits for the last call's CallNo on the order panel.
 * untilDismissable advances the clock to the next poll. Dialog lookups scan Robolectric's
 * shown-dialog list from newest to oldest and take only dialogs still showing.
 */
package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12–18: a ride from the call to its end, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest extends JobTestBase {

    /** Logs in and lets GPS place the pickup within reach of both taxis (T) of the stand-in. */
    MapActivity atPickup() {
        return logInToMapAt(25.0400, 121.5580);
    }

    /** The call dialog's 叫車 (down_complete), then the result dialog. */
    static void sendCall() {
        view(R.id.down_complete).performClick();
        // resultText is null until a dialog holding text_result exists, so this waits on the reply
        // rather than a fixed delay.
        waitFor(() -> resultText() != null);
    }

    /** Calls as a user does: 我要叫車, then 叫車 in the call dialog. */
    MapActivity callATaxi() {
        MapActivity map = atPickup();
        map.findViewById(R.id.btn_call).performClick();
        // The call dialog may not be up as soon as btn_call returns, so down_complete is waited
        // for before sendCall clicks it.
        waitFor(() -> view(R.id.down_complete) != null);
        sendCall();
        return map;
    }

    /** 確定 on the result dialog, then the order panel fills in from the polls of the last call. */
    void toOrderPanel(MapActivity map) {
        withView(R.id.text_result).findViewById(R.id.btn_call).performClick();
        // The last recorded call is used, so after a re-call the expected label is the new CallNo,
        // not the first one's.
        String callNo = "車號 : " + server.calls.get(server.calls.size() - 1).get("CallNo");
        waitFor(() -> text(map, R.id.menu_carno).equals(callNo));
    }

    /** The next poll, once the driver's status lets the ride be ended (CanDismiss). */
    static void untilDismissable(MapActivity map, int item) {
        // One second of main-looper time lets the next scheduled poll fire; the item becomes
        // visible once a poll reports the ride can be ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> map.findViewById(item).getVisibility() == View.VISIBLE);
    }

    static Dialog showing(Predicate<Dialog> p) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Going from the end finds the newest dialog first, and dismissed dialogs are skipped, so
        // an older dialog sharing the same view ids is never returned.
        for (int k = all.size() - 1; k >= 0; k--)
            if (all.get(k).isShowing() && p.test(all.get(k))) return all.get(k);
        // Returns null when no showing dialog matches, which conditions such as withMessage(...)
        // != null depend on.
        return null;
    }

    static Dialog withView(int id) {
        return showing(d -> d.findViewById(id) != null);
    }

    static AlertDialog withMessage(String message) {
        return (AlertDialog) showing(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(message));
    }

    static String resultText() {
        // Returns null, not empty text, while the result dialog is absent; callers test for null
        // to wait for it.
        return view(R.id.text_result) == null ? null : text(R.id.text_result);
    }

    static String text(MapActivity map, int id) {
        return text(map.findViewById(id));
    }

    Map<String, Object> driver(Object id) {
        // get() throws if no driver has this ID. equals compares boxed types, so driver(101L)
        // matches only when the stored ID is a Long.
        return server.drivers.stream().filter(d -> d.get("ID").equals(id)).findFirst().get();
    }

    @Test
    public void job12_recoverAPendingResultAfterARestart() {
        MapActivity before = atPickup();
        // The call goes out and the app is closed before its reply is handled.
        before.new CallTaxiSelect(before, "").new CallTaxiTask(before, "", "T", "不拘").doInBackground();
        // Read before the restart so the later CheckCallResultJsonV20 body can be matched to this
        // client.
        String clientId = MainUtils.sp.getString("ClientID", "");
        // Restart: the launcher logs in by itself, and the reply says HasCurrentCall.
        MapActivity map = open(launch(), MapActivity.class);
        assertTrue(MainUtils.sp.getBoolean("HasCurrentCall", false));
        // Confirming the pending-result prompt is what leads to the CheckCallResultJsonV20 request
        // checked below.
        withMessage("尚有叫車任務未取得結果").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> resultText() != null);
        assertEquals("派車成功", resultText());
        Map<String, Object> call = server.calls.get(0);
        // The reason text joins the recorded CallNo and VehicleID with a newline; contains allows
        // other text around them.
        assertTrue(text(R.id.text_reason).contains("車號:" + call.get("CallNo") + "\n車牌:" + call.get("VehicleID")));
        assertTrue(server.lastBody.get("CheckCallResultJsonV20").contains("\"ClientID\":\"" + clientId + "\""));
        // and the ride is followed from there
        withView(R.id.text_result).findViewById(R.id.btn_call).performClick();
        // One second of looper time lets the first poll run after the result dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> text(map, R.id.menu_carno).equals("車號 : " + call.get("CallNo")));
    }

    @Test
    public void job12_aCallThatNeverReachedTheServerHasNoResult() {
        MapActivity before = atPickup();
        // The app is closed as the call is pressed, before its request goes out.
        before.new CallTaxiSelect(before, "").new CallTaxiTask(before, "", "T", "不拘");
        open(launch(), MapActivity.class);
        withMessage("尚有叫車任務未取得結果").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> resultText() != null);
        assertEquals("派車失敗", resultText());
        assertEquals("查無叫車結果", text(R.id.text_reason));
        // Checked after the failed result is read, so a dialog_s left open behind the result
        // dialog fails the test.
        assertFalse(MapUtils.dialog_s.isShowing());
    }

    @Test
    public void job13_aCallTheServerNoLongerHasIsReportedFailed() {
        MapActivity map = callATaxi();
        toOrderPanel(map);
        // Polls may read server.calls from another thread, so the write is made under the server's
        // lock.
        synchronized (server) {
            server.calls.get(0).put("Step", 5);   // the dispatch centre ends the job
        }
        // Eight seconds of looper time covers the polls that follow the change; the waitFor below
        // allows for a reply that lands later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // text_reason may not exist yet, so the lookup is null-guarded before its text is read.
        waitFor(() -> "派車異常，請重新叫車".equals(view(R.id.text_reason) == null ? null : text(R.id.text_reason)));
        assertEquals("派車失敗", resultText());
        // A default of true makes a missing key fail just as a stored true does.
        assertFalse(MainUtils.sp.getBoolean("isCalling", true));
    }

    @Test
    public void job13_followTheAssignedDriver() {
        MapActivity map = callATaxi();
        toOrderPanel(map);
        Map<String, Object> call = server.calls.get(0);
        // The first poll after toOrderPanel reports 已抵達; the next one, reached through
        // untilDismissable, moves it to 載客.
        assertEquals("狀態 : 已抵達", text(map, R.id.menu_status));
        assertTrue(text(map, R.id.menu_distance).matches("距離 : \\d+公尺"));
        assertTrue(text(map, R.id.menu_eta).matches("預計到達 : \\d\\d:\\d\\d"));
        // The thumbnail request carries DriverID as an unquoted number, unlike the quoted JobID in
        // the CurrentCallV20 body.
        assertTrue(server.lastBody.get("DriverThumbnailV20").contains("\"DriverID\":" + call.get("DriverID")));
        assertNotNull(((BitmapDrawable) ((ImageView) map.findViewById(R.id.img_item_btn)).getDrawable()).getBitmap());
        // The next poll asks for this job, moves the driver's pin and shows its info window.
        untilDismissable(map, R.id.item_complete);
        assertEquals("狀態 : 載客", text(map, R.id.menu_status));
        assertTrue(server.lastBody.get("CurrentCallV20").contains("\"JobIDList\":[\"" + call.get("JobID") + "\"]"));
        Marker pin = MapActivity.mMap.getMarkers().get(0);
        assertTrue(pin.isInfoWindowShown());
        View window = MapActivity.mMap.getInfoWindowAdapter().getInfoContents(pin);
        assertEquals("車號 : " + call.get("CallNo"), text(window.findViewById(R.id.info_title)));
        // Either status is accepted, as the window may be built from the earlier or the later
        // poll.
        assertTrue(text(window.findViewById(R.id.info_snippet)).matches("狀態 : (已抵達|載客)"));
        map.findViewById(R.id.menu_driver_place).performClick();
        Map<String, Object> driver = driver(call.get("DriverID"));
        // After menu_driver_place, the camera target must equal the driver's stored Lat and Lng
        // within 1e-9; the cast assumes the server stores them as Double.
        assertEquals((double) driver.get("Lat"), MapActivity.mMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals((double) driver.get("Lng"), MapActivity.mMap.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void job14_driverDetails() {
        MapActivity map = callATaxi();
        toOrderPanel(map);
        Map<String, Object> driver = driver(server.calls.get(0).get("DriverID"));
        map.findViewById(R.id.car_info).performClick();
        waitFor(() -> view(R.id.tvName) != null);
        assertEquals(driver.get("Name"), text(R.id.tvName));
        assertEquals(driver.get("CallNo"), text(R.id.tvCallno));
        assertEquals(driver.get("VehicleID"), text(R.id.tvVehicleID));
        assertEquals(driver.get("CarModel"), text(R.id.tvCarModel));
        // Counts rather than contents are compared: one row per stored comment, and one per entry
        // of server.data "services".
        assertEquals(((List<?>) driver.get("Comments")).size(), ((ListView) view(R.id.lv_talk)).getAdapter().getCount());
        assertEquals(((List<?>) server.data.get("services")).size(), ((ListView) view(R.id.lv_service)).getAdapter().getCount());
        assertNotNull(((BitmapDrawable) ((ImageView) view(R.id.img_1)).getDrawable()).getBitmap());
        assertTrue(server.lastBody.get("DriverInfoV20").contains("\"DriverID\":" + driver.get("ID")));
    }

    @Test
    public void job15_cancelTheCall() {
        MapActivity map = callATaxi();
        toOrderPanel(map);
        Map<String, Object> call = server.calls.get(0);
        assertEquals("取消用車", text(map, R.id.menu_cancelcar));
        map.findViewById(R.id.menu_linercancel).performClick();
        // The confirm text names the CallNo of the recorded call.
        assertEquals("確定要取消車號" + call.get("CallNo"), text(R.id.calltaxi_show_car_num));
        view(R.id.btn_ok).performClick();
        waitFor(() -> withMessage("已取消叫車") != null);
        // The cancel body quotes JobID as a string. The server then marks the call Step 5, read
        // through Number since its boxed type may vary.
        assertTrue(server.lastBody.get("CancelCallV20").contains("\"JobID\":\"" + call.get("JobID") + "\""));
        assertEquals(5L, ((Number) call.get("Step")).longValue());
        assertFalse(MainUtils.sp.getBoolean("isCalling", true));
        withMessage("已取消叫車").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Flags are compared by equality, so CLEAR_TOP must be the only flag on the relaunch
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(map, MapActivity.class).getFlags());
    }

    @Test
    public void job16_didNotBoardCallAgainThenDelete() {
        MapActivity map = atPickup();
        map.findViewById(R.id.carclass2).performClick();   // 多元通用
        map.findViewById(R.id.btn_call).performClick();
        waitFor(() -> view(R.id.down_complete) != null);
        sendCall();
        toOrderPanel(map);
        untilDismissable(map, R.id.item_nocar);
        map.findViewById(R.id.item_nocar).performClick();
        ((ListView) view(R.id.listview_nogeton)).performItemClick(null, 0, 0);   // 重新叫車
        // Both conditions are needed: the re-call must be the server's second call and its result
        // dialog must be shown.
        waitFor(() -> server.calls.size() == 2 && resultText() != null);
        assertEquals("派車成功", resultText());
        // Choosing carclass2 before the first call carries into the re-call as Class "C".
        assertTrue(server.lastBody.get("CallTaxiJsonV20").contains("\"Class\":\"C\""));
        assertEquals(server.calls.get(1).get("JobID"), MainUtils.sp.getString("JobID", ""));
        toOrderPanel(map);
        untilDismissable(map, R.id.item_nocar);
        map.findViewById(R.id.item_nocar).performClick();
        // Cleared so the null checks below see only requests made after the delete choice.
        server.lastBody.clear();
        ((ListView) view(R.id.listview_nogeton)).performItemClick(null, 1, 1);   // 刪除叫車單
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(map, MapActivity.class).getFlags());
        assertEquals("", MainUtils.sp.getString("JobID", "x"));
        assertFalse(MainUtils.sp.getBoolean("isCalling", true));
        // Deleting clears the order on the device only; neither a cancel nor a dismiss request is
        // sent.
        assertNull(server.lastBody.get("CancelCallV20"));
        assertNull(server.lastBody.get("DismissCurrentCallV20"));
    }

    @Test
    public void job17_finishAndRateTheDriver() {
        MapActivity map = callATaxi();
        toOrderPanel(map);
        Map<String, Object> call = server.calls.get(0);
        untilDismissable(map, R.id.item_complete);
        map.findViewById(R.id.item_complete).performClick();
        // The rating dialog's button shares the btn_call id with the result dialog's, so it is
        // clicked through this dialog's own view.
        Dialog rating = withView(R.id.text_content2);
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.text_content2)).setText("準時又親切");
        rating.findViewById(R.id.btn_call).performClick();
        waitFor(() -> withMessage("上傳成功") != null);
        // Exactly one rating must be recorded, holding the job's JobID, the four stars as a double
        // and the typed comment.
        assertEquals(1, server.ratings.size());
        assertEquals(call.get("JobID"), server.ratings.get(0).get("JobID"));
        assertEquals(4.0, (double) server.ratings.get(0).get("Rating"), 0);
        assertEquals("準時又親切", server.ratings.get(0).get("Comment"));
        withMessage("上傳成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(map, MapActivity.class);
        // The default "x" separates an emptied JobID from a missing key.
        assertEquals("", MainUtils.sp.getString("JobID", "x"));
    }

    @Test
    public void job18_likedDriversNearbyAndADesignatedCall() {
        MapActivity map = atPickup();
        map.findViewById(R.id.menubar3).performClick();
        ListView list = view(R.id.menuber_like_listview);
        // Both the adapter and a count of one are waited for, since the list fills in after the
        // click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Map<String, Object> liked = driver(101L);
        assertEquals("1輛", text(R.id.tv_measure));
        // The row is built straight from the adapter with no convertView, so its texts and image
        // come from the adapter's own binding.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(liked.get("CallNo") + "(" + liked.get("VehicleID") + ")", text(row.findViewById(R.id.like_callno)));
        assertEquals(liked.get("Name"), text(row.findViewById(R.id.like_name)));
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_menuber_driver)).getDrawable()).getBitmap());
        list.performItemClick(row, 0, 0);
        ((ListView) view(R.id.history_listview_dialog)).performItemClick(null, 2, 2);   // 指定叫車
        waitFor(() -> view(R.id.down_complete) != null);
        assertEquals("指定司機:\n" + liked.get("CallNo"), text(R.id.adv_favorite_car));
        sendCall();
        assertEquals("派車成功", resultText());
        // A designated call sends the liked driver's CallNo as DesignationCallNo, and the server
        // assigns that same driver.
        assertTrue(server.lastBody.get("CallTaxiJsonV20").contains("\"DesignationCallNo\":\"" + liked.get("CallNo") + "\""));
        assertEquals(liked.get("ID"), server.calls.get(0).get("DriverID"));
        // The call's StartAddress must equal the address field shown on the map.
        assertEquals(text(map, R.id.editaddresshere), server.calls.get(0).get("StartAddress"));
    }
}
