/*
 * Checks two payment screens against the server's per-member lists of trades and cards. job39
 * seeds one trade, opens DirectPayTradeList from the drawer and reads each label of its row. job40
 * adds a second card and makes it the default. It then deletes the first card through delete mode
 * and its confirm dialog. An AssetManager shadow is installed for the whole class so resource
 * names with a leading "@" resolve, and rows are read only after populateItems lays out the
 * ListView's children.
 */
package directpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.ListView;

import com.velvevo.calltaxi.ConfigActivity;
import com.velvevo.calltaxi.JobTestBase;
import com.velvevo.calltaxi.MapActivity;
import com.velvevo.calltaxi.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;

/** Jobs 39 and 40: the card trades (信用卡管理), and the card list (set default, remove). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardJobsTest.DeviceResourceNames.class)
public class CardJobsTest extends JobTestBase {

    /**
     * Stands in for the device's resource lookup: Android's getIdentifier accepts "@type/name" (the
     * card rows look up "@drawable/card_visa"), Robolectric's copy of it does not strip the "@".
     */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class DeviceResourceNames extends ShadowArscAssetManager14 {
        @Implementation
        protected static int nativeGetResourceIdentifier(long ptr, String name, String type, String pkg) {
            // Only a leading "@" is removed, so "@drawable/card_visa" becomes
            // "drawable/card_visa", and names without it pass unchanged.
            return ShadowArscAssetManager14.nativeGetResourceIdentifier(ptr, name.replaceFirst("^@", ""), type, pkg);
        }
    }

    /** A second stored card, besides the member's Visa card. */
    public static Map<String, Object> jcbCard() {
        // Stored with IsDefault false, so the member's Visa card stays default until job40
        // switches it; BinCode and LastFour give the masked 353011******0000.
        return entry("BinCode", "353011", "CardKey", "ck-jcb", "CardToken", "ct-jcb", "IsDefault", false, "ID", 2,
                "Issuer", "JCB Bank", "LastFour", "0000", "Type", "JCB");
    }

    static Map<String, Object> entry(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys and values alternate: an odd-length array throws on its last key, a non-String key
        // fails the cast, and LinkedHashMap keeps insertion order.
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /** The list's row at this position as the screen lays it out. */
    static View row(ListView list, int position) {
        // In Robolectric a ListView has no children until populateItems runs, so getChildAt would
        // return null.
        shadowOf(list).populateItems();
        // position is a child index, which matches the adapter position only while every row is
        // laid out from the top.
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    @Test
    public void job39_menuListsTheCardTrades() {
        List<Map<String, Object>> held = new ArrayList<>();
        // Amounts are integers that the row shows with 元; TaxiFare is seeded but not among the
        // checked labels.
        held.add(entry("Amount", 135, "DiscountAmount", 50, "TaxiFare", 185, "MerchantName", "王大明", "Result", "交易成功",
                "TradeRecord", "T1", "TransDateString", "2024/06/01 10:00:00", "PayType", "手機綁定刷卡"));
        server.trades.put("0912345678", held);
        MapActivity map = logInToMap();
        drawer(map, R.id.nav_creditcard);
        DirectPayTradeList trades = open(map, DirectPayTradeList.class);
        // Waits for the adapter to be set and trades.dialog to close before the row is read.
        waitFor(() -> trades.listView.getAdapter() != null && !trades.dialog.isShowing());
        assertEquals(1, trades.listView.getAdapter().getCount());
        View row = row(trades.listView, 0);
        assertEquals("日期 : 2024/06/01 10:00:00", text(row, R.id.tappay_trade_date));
        assertEquals("結果 : 交易成功", text(row, R.id.tappay_trade_result));
        assertEquals("店家 : 王大明", text(row, R.id.tappay_trade_merchant));
        assertEquals("實付 : 135元", text(row, R.id.tappay_trade_amount));
        assertEquals("優惠 : 50元", text(row, R.id.tappay_trade_dis));
        assertEquals("付款種類 : 手機綁定刷卡", text(row, R.id.tappay_trade_payType));
        // The trade request must carry the first token held in server.tokens.
        assertTrue(server.lastBody.get("TapPayTradeListV20").contains(server.tokens.keySet().iterator().next()));
    }

    // Account settings → the card list: make the JCB card the default, then remove the Visa card.
    @Test
    public void job40_cardSetAsDefaultThenAnotherRemoved() {
        // cards is the server's own list, so the assertions below see the server's changes
        // directly.
        List<Map<String, Object>> cards = server.cards.get("0912345678");
        cards.add(jcbCard());
        MapActivity map = logInToMap();
        drawer(map, R.id.nav_account);
        ConfigActivity config = open(map, ConfigActivity.class);
        config.findViewById(R.id.btn_card_list).performClick();
        DirectPayCardList list = open(config, DirectPayCardList.class);
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(list.listView, 0).findViewById(R.id.tv_defaultcard).getVisibility());
        row(list.listView, 1).findViewById(R.id.switch_btn).performClick();
        // The wait needs both the server's flag and the screen's IsDefault array to flip for row
        // 1.
        waitFor(() -> Boolean.TRUE.equals(cards.get(1).get("IsDefault")) && list.IsDefault[1]);
        assertEquals(View.VISIBLE, row(list.listView, 1).findViewById(R.id.tv_defaultcard).getVisibility());
        // Exactly one card shows as default afterwards; the Visa row's label turns INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, row(list.listView, 0).findViewById(R.id.tv_defaultcard).getVisibility());

        list.findViewById(R.id.title_delete).performClick();
        row(list.listView, 0).findViewById(R.id.rel_delete).performClick();
        assertEquals("確定要刪除?", shown());
        // The neutral button is the one that confirms the delete on this dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> list.listView.getAdapter().getCount() == 1);
        // The remaining row shows the JCB card's BinCode, six asterisks, then LastFour.
        assertEquals("353011******0000", text(row(list.listView, 0), R.id.tv_card_num));
        assertEquals(1, cards.size());
        assertEquals("ct-jcb", cards.get(0).get("CardToken"));
    }
}
