/*
 * Robolectric tests for the liked-drivers list, the favourite-address book, the call history and
 * the route replay, each run for one logged-in member against JobTestBase's fake server. Most
 * tests open their screen from the map's drawer through openFromDrawer. The history tests first
 * place two calls through PostRequest in callTwice, so the history holds one served call and one
 * with no car. Assertions read both the screens' adapters and the records the server stored
 * (likes, address books, calls), so they check what was sent as well as what is shown.
 */
package activity_intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velvevo.calltaxi.JobTestBase;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.PostRequest;
import com.velvevo.calltaxi.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Jobs 19-23: liked drivers, favourite addresses, call history and its route. */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest extends JobTestBase {
    /**
     * JUnit makes a new instance for each test, so this is null at the start of every test.
     */
    MapActivity map;

    /** Logs in, picks the drawer item on the map and builds the screen it starts. */
    private <T extends Activity> T openFromDrawer(int item, Class<T> screen) {
        // The first call in a test logs in; later calls reuse the same map. openHistory sets map
        // itself, so no second login happens.
        if (map == null) map = logInToMap();
        drawer(map, item);
        return open(map, screen);
    }

    /**
     * The member's favourite addresses as the fake server holds them, keyed by the login id.
     */
    private List<Map<String, Object>> book() {
        return server.addressBooks.get("0912345678");
    }

    /**
     * The row's view is built straight from the adapter, so a row can be read without the list
     * being laid out.
     */
    private String text(ListView list, int row, int id) {
        return text(list.getAdapter().getView(row, null, list).findViewById(id));
    }

    /**
     * Two calls in this session by the app's request class: one served, followed twice (a track)
     * and finished; one with no car.
     */
    private void callTwice() {
        // The calls go through the request class with the token saved at login, not through the
        // map's interface.
        String token = MapActivity.sp.getString("Token", "");
        PostRequest post = new PostRequest();
        post.CallTaxiJsonV20(token, "門口", "", "c1", "", "台北車站", 25.037531, 121.563782, "門口", "現金", "Android", "",
                "台北市信義區市府路1號", "", "T", "不拘");
        post.CurrentCallV20(token, new JSONArray());
        post.CurrentCallV20(token, new JSONArray());
        // Dismissing needs the JobID the server assigned to the first call, read back from
        // server.calls.
        post.DismissCurrentCallV20(token, "", (String) server.calls.get(0).get("JobID"), 3);
        post.CallTaxiJsonV20(token, "", "", "c2", "", "", 25.037531, 121.563782, "", "現金", "Android", "",
                "台北市信義區市府路1號", "", "X", "不拘");
    }

    /** Job 22's screen after callTwice, with the served call as its one row. */
    private History_callTaxi openHistory() {
        map = logInToMap();
        callTwice();
        // The map was already set just above, so openFromDrawer does not log in again.
        History_callTaxi history = openFromDrawer(R.id.nav_record, History_callTaxi.class);
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        // At first only the served call is listed; the call with no car appears after a refresh,
        // as historyListsThisSessionsCalls checks.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return history;
    }

    @Test
    public void likeListShownAndAnEntryDeleted() {
        LikeDislikeDriverList likes = openFromDrawer(R.id.nav_like, LikeDislikeDriverList.class);
        ListView list = (ListView) likes.findViewById(R.id.like_dislike_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("王大明"));

        // Tapping a row asks for confirmation, and the positive button deletes the entry both on
        // screen and on the server.
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.likes.get("0912345678").isEmpty());

        // the session has expired and the user leaves the list before it arrives: it closes quietly
        server.tokens.clear();
        // With the tokens cleared, the server rejects the new list request. Building the screen
        // with create() only and finishing it at once leaves that request in flight on a finished
        // screen. The test passes if the progress dialog closes without a crash.
        drawer(map, R.id.nav_like);
        LikeDislikeDriverList left = Robolectric.buildActivity(LikeDislikeDriverList.class, started(map, LikeDislikeDriverList.class)).create().get();
        left.finish();
        waitFor(() -> !left.dialog.isShowing());
    }

    @Test
    public void favouritesListedAddedEditedDeletedAndCalledFrom() {
        CRUDAddressBook screen = openFromDrawer(R.id.nav_usually, CRUDAddressBook.class);
        ListView list = (ListView) screen.findViewById(R.id.addressbook_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("台北市信義區市府路1號"));

        // waitForView waits until the add dialog's fields exist before text is typed into them.
        screen.findViewById(R.id.btn_addressbook_add).performClick();
        ((EditText) waitForView(R.id.edit_addressbook_address)).setText("台北市中正區北平西路3號");
        ((EditText) view(R.id.edit_addressbook_memo)).setText("東三門");
        ((EditText) view(R.id.edit_addressbook_destination)).setText("松山機場");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The new entry is stored second, with a latitude that must match the value for the typed
        // address to within 1e-6.
        assertEquals(25.047759, (Double) book().get(1).get("Lat"), 1e-6);

        // In the row menu, item 1 edits the entry, item 2 deletes it and item 0 calls a taxi from
        // it.
        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) waitForView(R.id.edit_addressbook_memo)).setText("計程車招呼站");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "計程車招呼站".equals(book().get(1).get("AddressMemo")));

        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // After the first row is deleted, the entry added in this test is the only one left, both
        // on the server and on screen.
        waitFor(() -> book().size() == 1 && list.getAdapter().getCount() == 1);

        // 叫車 on a favourite's row: the map it returns to opens the call dialog
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        open(screen, MapActivity.class);
        // These three fields of the call dialog are filled from the favourite's address, memo and
        // destination.
        assertEquals("台北市中正區北平西路3號", text(waitForView(R.id.tv_address_on)));
        assertEquals("計程車招呼站", text(R.id.edit_memo));
        assertEquals("松山機場", text(R.id.edit_address_off));
    }

    @Test
    public void favouriteWithoutAddressRefused() {
        CRUDAddressBook screen = openFromDrawer(R.id.nav_usually, CRUDAddressBook.class);
        ListView list = (ListView) screen.findViewById(R.id.addressbook_listview);
        waitFor(() -> list.getAdapter() != null);
        screen.findViewById(R.id.btn_addressbook_add).performClick();
        ((EditText) waitForView(R.id.edit_addressbook_memo)).setText("東三門");
        // With the address left empty, a toast is shown and the book keeps its single entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "請輸入地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, book().size());
        // The last address-book request sent was the list read, so no create request reached the
        // server.
        assertTrue(server.lastBody.get("CRUDAddressBookJsonV20").contains("Read"));
    }

    // Job 21: 新增常用地址 on a history row, then 叫車 on it and 新增常用地址 in the call dialog it opens.
    @Test
    public void favouriteAddedFromAHistoryRowAndFromTheCallDialog() {
        History_callTaxi history = openHistory();
        ListView rows = (ListView) history.findViewById(R.id.history_listview);
        shadowOf(rows).performItemClick(0);
        shadowOf((ListView) waitForView(R.id.history_listview_dialog)).performItemClick(1);   // 新增常用地址(含備註)
        // The test waits for the entry on the server and for the success dialog, because either
        // one can happen first.
        waitFor(() -> book().size() == 2 && "新增成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("門口", book().get(1).get("AddressMemo"));

        // populateItems lays out the list's rows, so getChildAt(0) returns a real row view.
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.img_history).performClick();   // the row's button: no 3 s wait after a tap
        shadowOf((ListView) waitForView(R.id.history_listview_dialog)).performItemClick(0);   // 叫車
        open(history, MapActivity.class);
        ((EditText) waitForView(R.id.edit_memo)).setText("側門");
        // The call dialog's favourite button saves the memo typed there, together with the call's
        // address and coordinates, as a third entry.
        waitForView(R.id.adv_favorite_address).performClick();
        waitFor(() -> book().size() == 3);
        assertEquals("側門", book().get(2).get("AddressMemo"));
        assertEquals("台北市信義區市府路1號", book().get(2).get("Address"));
        assertEquals(25.037531, (Double) book().get(2).get("Lat"), 1e-6);
    }

    @Test
    public void historyListsThisSessionsCalls() {
        History_callTaxi history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        assertEquals("車號 : 1001(ABC-1234)", text(list, 0, R.id.car_number));
        assertEquals("地址 : 台北市信義區市府路1號（備註 : 門口）", text(list, 0, R.id.call_address));
        assertEquals("狀態 : 有車(載客成功)", text(list, 0, R.id.car_status));

        // After the refresh, both calls are listed, and the newer one with no car comes first.
        history.findViewById(R.id.tv_refresh).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("狀態 : 沒有車", text(list, 0, R.id.car_status));
    }

    @Test
    public void rideRouteReplayed() {
        History_callTaxi history = openHistory();
        shadowOf((ListView) history.findViewById(R.id.history_listview)).performItemClick(0);
        // Item 3 of the row menu opens the route screen.
        shadowOf((ListView) waitForView(R.id.history_listview_dialog)).performItemClick(3);
        History_Locus locus = open(history, History_Locus.class);
        GoogleMap[] replay = new GoogleMap[1];
        ((SupportMapFragment) locus.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> replay[0] = m);
        waitFor(() -> replay[0] != null && !replay[0].getPolylines().isEmpty());
        List<?> locusSent = (List<?>) server.calls.get(0).get("Locus");
        // The drawn route has one point for each locus point the server stored with the first
        // call.
        assertEquals(locusSent.size(), replay[0].getPolylines().get(0).getPoints().size());
        assertEquals("1001行車軌跡", text(locus.findViewById(R.id.history_callno)));
    }

    // The route's seek bar moved before the map has reported ready: the count follows it and nothing crashes.
    @Test
    public void routeSeekBarMovedBeforeTheMapIsReady() {
        History_callTaxi history = openHistory();
        shadowOf((ListView) history.findViewById(R.id.history_listview)).performItemClick(0);
        shadowOf((ListView) waitForView(R.id.history_listview_dialog)).performItemClick(3);
        // The screen is only created and not resumed, so the map has not yet reported ready when
        // the seek bar moves.
        History_Locus locus = Robolectric.buildActivity(History_Locus.class, started(history, History_Locus.class)).create().get();
        locus.seekBar.setProgress(1);
        // The count label shows the progress plus one, so progress 1 shows "2".
        assertEquals("2", text(locus.findViewById(R.id.seekbar_tv1)));
    }
}
