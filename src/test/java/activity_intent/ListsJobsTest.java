package activity_intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest extends JobTestBase {
    MapActivity map;

    /** Logs in, picks the drawer item on the map and builds the screen it starts. */
    private <T extends Activity> T openFromDrawer(int item, Class<T> screen) {
        if (map == null) map = logInToMap();
        NavigationView nav = (NavigationView) map.findViewById(R.id.nav_view);
        map.onNavigationItemSelected(nav.getMenu().findItem(item));
        return Robolectric.buildActivity(screen, started(map, screen)).setup().get();
    }

    /** The latest dialog on screen holding the given view. */
    private static <V> V inLatestDialog(int id) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return (V) found[0].findViewById(id);
    }

    private List<Map<String, Object>> book() {
        return server.addressBooks.get("0912345678");
    }

    private String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Two calls in this session by the app's request class: one served, followed twice (a track)
     * and finished; one with no car.
     */
    private void callTwice() {
        String token = MapActivity.sp.getString("Token", "");
        PostRequest post = new PostRequest();
        post.CallTaxiJsonV20(token, "門口", "", "c1", "", "台北車站", 25.037531, 121.563782, "門口", "現金", "Android", "",
                "台北市信義區市府路1號", "", "T", "不拘");
        post.CurrentCallV20(token, new JSONArray());
        post.CurrentCallV20(token, new JSONArray());
        post.DismissCurrentCallV20(token, "", (String) server.calls.get(0).get("JobID"), 3);
        post.CallTaxiJsonV20(token, "", "", "c2", "", "", 25.037531, 121.563782, "", "現金", "Android", "",
                "台北市信義區市府路1號", "", "X", "不拘");
    }

    /** Job 22's screen with the served call as its one row; opened after callTwice. */
    private History_callTaxi openHistory() {
        History_callTaxi history = openFromDrawer(R.id.nav_record, History_callTaxi.class);
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return history;
    }

    /** 叫車 on a favourite's row: the map it returns to, built from that intent, opens the call dialog. */
    private Intent callFrom(CRUDAddressBook screen, int row) {
        shadowOf((ListView) screen.findViewById(R.id.addressbook_listview)).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent back = started(screen, MapActivity.class);
        Robolectric.buildActivity(MapActivity.class, back).setup();
        return back;
    }

    @Test
    public void likeListShownAndAnEntryDeleted() {
        LikeDislikeDriverList likes = openFromDrawer(R.id.nav_like, LikeDislikeDriverList.class);
        ListView list = (ListView) likes.findViewById(R.id.like_dislike_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("王大明"));

        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.likes.get("0912345678").isEmpty());
    }

    @Test
    public void favouritesListedAddedEditedDeletedAndCalledFrom() {
        CRUDAddressBook screen = openFromDrawer(R.id.nav_usually, CRUDAddressBook.class);
        ListView list = (ListView) screen.findViewById(R.id.addressbook_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("台北市信義區市府路1號"));

        screen.findViewById(R.id.btn_addressbook_add).performClick();
        ((EditText) inLatestDialog(R.id.edit_addressbook_address)).setText("台北市中正區北平西路3號");
        ((EditText) inLatestDialog(R.id.edit_addressbook_memo)).setText("東三門");
        ((EditText) inLatestDialog(R.id.edit_addressbook_destination)).setText("松山機場");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(25.047759, (Double) book().get(1).get("Lat"), 1e-6);

        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) inLatestDialog(R.id.edit_addressbook_memo)).setText("計程車招呼站");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "計程車招呼站".equals(book().get(1).get("AddressMemo")));

        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> book().size() == 1 && list.getAdapter().getCount() == 1);

        Intent back = callFrom(screen, 0);
        assertEquals("計程車招呼站", back.getStringExtra("MEMO"));
        EditText memo = inLatestDialog(R.id.edit_memo);
        assertEquals("台北市中正區北平西路3號", ((TextView) inLatestDialog(R.id.tv_address_on)).getText().toString());
        assertEquals("計程車招呼站", memo.getText().toString());
        assertEquals("松山機場", ((EditText) inLatestDialog(R.id.edit_address_off)).getText().toString());
    }

    @Test
    public void favouriteWithoutAddressRefused() {
        CRUDAddressBook screen = openFromDrawer(R.id.nav_usually, CRUDAddressBook.class);
        ListView list = (ListView) screen.findViewById(R.id.addressbook_listview);
        waitFor(() -> list.getAdapter() != null);
        screen.findViewById(R.id.btn_addressbook_add).performClick();
        ((EditText) inLatestDialog(R.id.edit_addressbook_memo)).setText("東三門");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "請輸入地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, book().size());
        assertTrue(server.lastBody.get("CRUDAddressBookJsonV20").contains("Read"));
    }

    @Test
    public void favouriteAddedFromAHistoryRow() {
        map = logInToMap();
        callTwice();
        History_callTaxi history = openHistory();
        shadowOf((ListView) history.findViewById(R.id.history_listview)).performItemClick(0);
        shadowOf((ListView) inLatestDialog(R.id.history_listview_dialog)).performItemClick(1);
        waitFor(() -> book().size() == 2);
        waitFor(() -> "新增成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("門口", book().get(1).get("AddressMemo"));
    }

    @Test
    public void favouriteAddedFromTheCallDialog() {
        CRUDAddressBook screen = openFromDrawer(R.id.nav_usually, CRUDAddressBook.class);
        ListView list = (ListView) screen.findViewById(R.id.addressbook_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        callFrom(screen, 0);
        ((EditText) inLatestDialog(R.id.edit_memo)).setText("側門");
        ((View) inLatestDialog(R.id.adv_favorite_address)).performClick();
        waitFor(() -> book().size() == 2);
        waitFor(() -> "新增成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("側門", book().get(1).get("AddressMemo"));
        assertEquals("台北車站", book().get(1).get("Destination"));
        assertEquals(25.037531, (Double) book().get(1).get("Lat"), 1e-6);
    }

    @Test
    public void historyListsThisSessionsCalls() {
        map = logInToMap();
        callTwice();
        History_callTaxi history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        assertEquals("車號 : 1001(ABC-1234)", text(list, 0, R.id.car_number));
        assertEquals("地址 : 台北市信義區市府路1號（備註 : 門口）", text(list, 0, R.id.call_address));
        assertEquals("狀態 : 有車(載客成功)", text(list, 0, R.id.car_status));

        history.findViewById(R.id.tv_refresh).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("狀態 : 沒有車", text(list, 0, R.id.car_status));
    }

    @Test
    public void rideRouteReplayed() {
        map = logInToMap();
        callTwice();
        History_callTaxi history = openHistory();
        shadowOf((ListView) history.findViewById(R.id.history_listview)).performItemClick(0);
        shadowOf((ListView) inLatestDialog(R.id.history_listview_dialog)).performItemClick(3);
        History_Locus locus = Robolectric.buildActivity(History_Locus.class, started(history, History_Locus.class)).setup().get();
        GoogleMap[] replay = new GoogleMap[1];
        ((SupportMapFragment) locus.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> replay[0] = m);
        waitFor(() -> replay[0] != null && !replay[0].getPolylines().isEmpty());
        List<?> locusSent = (List<?>) server.calls.get(0).get("Locus");
        assertEquals(locusSent.size(), replay[0].getPolylines().get(0).getPoints().size());
        assertEquals("1001行車軌跡", ((TextView) locus.findViewById(R.id.history_callno)).getText().toString());
    }
}
