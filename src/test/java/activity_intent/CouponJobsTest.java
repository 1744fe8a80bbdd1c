package activity_intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvevo.calltaxi.JobTestBase;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 24-27: coupon lists, exchanging a code, the referrer, recommending the app. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest extends JobTestBase {
    MapActivity map;

    /** Logs in and opens 我的優惠管理 from the drawer, with its first list loaded. */
    private CouponActivity openCoupons() {
        CouponActivity.dialog_c = null;     // static: an earlier test's screen may have left one
        map = logInToMap();
        drawer(map, R.id.nav_preferential);
        CouponActivity coupons = open(map, CouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
        waitFor(() -> list.getAdapter() != null && !coupons.dialog.isShowing());
        return coupons;
    }

    private static String text(ListView list, int row, int id) {
        return text(list.getAdapter().getView(row, null, list).findViewById(id));
    }

    /** The exchange tab's dialog, with the field filled in and the button pressed. */
    private static void exchangeDialog(CouponActivity coupons, int field, String input, int button) {
        coupons.findViewById(R.id.coupon_exchange).performClick();
        ((EditText) CouponActivity.dialog_c.findViewById(field)).setText(input);
        CouponActivity.dialog_c.findViewById(button).performClick();
    }

    /** The text of the share sheet's message. */
    private static String shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void unusedThenUsedOrExpiredCouponsListed() {
        CouponActivity coupons = openCoupons();
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新會員禮", text(list, 0, R.id.coupon_title));
        assertEquals("優惠券NT$50", text(list, 0, R.id.coupon_msg));
        assertEquals(100, (int) coupons.LowestAmount[0]);

        ListAdapter unused = list.getAdapter();
        coupons.findViewById(R.id.coupon_false).performClick();
        waitFor(() -> list.getAdapter() != unused && !coupons.dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("春季活動", text(list, 0, R.id.coupon_title));
        assertTrue(coupons.IsExpired[0]);
        assertEquals("已兌換/過期優惠券", text(coupons.findViewById(R.id.coupon_title)));
        assertTrue(server.lastBody.get("CouponListV20").contains("\"Valid\":false"));
    }

    /** How many notices shown so far carry this message. */
    private static long notices(String message) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    @Test
    public void couponCodeExchanged() {
        CouponActivity coupons = openCoupons();
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
        // While the server has not answered, the list is not reloaded without the new coupon.
        synchronized (server) {
            exchangeDialog(coupons, R.id.edit_exchange, "ride30", R.id.exchange_btn);
            assertFalse(coupons.dialog.isShowing());
        }
        waitFor(() -> shown().equals("兌換成功：30元乘車券"));
        List<Map<String, Object>> mine = server.coupons.get("0912345678");
        assertEquals(3L, ((Number) mine.get(mine.size() - 1).get("ID")).longValue());
        // The reply is shown by the screen's main thread, and the list it goes back to holds the new coupon.
        assertSame(Looper.getMainLooper(), ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().getHandler().getLooper());
        waitFor(() -> !coupons.dialog.isShowing());
        assertEquals(2, list.getAdapter().getCount());
    }

    // After the login expired, the exchange's reply and the list reloaded after it ask to log in again; nothing crashes.
    @Test
    public void couponCodeExchangedAfterTheLoginExpired() {
        CouponActivity coupons = openCoupons();
        server.tokens.clear();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            exchangeDialog(coupons, R.id.edit_exchange, "ride30", R.id.exchange_btn);
            waitFor(() -> !crashes.isEmpty() || notices("登入逾時，請重新登入") == 2);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void referrerEntered() {
        CouponActivity coupons = openCoupons();
        exchangeDialog(coupons, R.id.coupon_phone, "0987654321", R.id.btn_coupon_send);
        waitFor(() -> shown().equals("推薦人設定成功"));
        assertEquals("0987654321", server.members.get("0912345678").get("Recommender"));
    }

    @Test
    public void shareCarriesTheMembersLoginId() {
        CouponActivity coupons = openCoupons();
        drawer(map, R.id.nav_recommend);
        assertTrue(shared(map).contains("0912345678"));

        coupons.findViewById(R.id.coupon_exchange).performClick();
        CouponActivity.dialog_c.findViewById(R.id.btn_recommend).performClick();
        assertTrue(shared(coupons).contains("0912345678"));
    }
}
