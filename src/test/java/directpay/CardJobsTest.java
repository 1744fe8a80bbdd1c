package directpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 39 and 40: the card trades (信用卡管理), the card list, and switching the card a payment uses. */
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
            return ShadowArscAssetManager14.nativeGetResourceIdentifier(ptr, name.replaceFirst("^@", ""), type, pkg);
        }
    }

    static Map<String, Object> entry(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /** The newest showing dialog's view with this id, or null. */
    static View view(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            View v = shown.get(k).isShowing() ? shown.get(k).findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's row at this position as the screen lays it out. */
    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void job39_menuListsTheCardTrades() {
        List<Map<String, Object>> held = new ArrayList<>();
        held.add(entry("Amount", 135, "DiscountAmount", 50, "TaxiFare", 185, "MerchantName", "王大明", "Result", "交易成功",
                "TradeRecord", "T1", "TransDateString", "2024/06/01 10:00:00", "PayType", "手機綁定刷卡"));
        server.trades.put("0912345678", held);
        MapActivity map = logInToMap();
        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_creditcard, 0);
        DirectPayTradeList trades = Robolectric.buildActivity(DirectPayTradeList.class, started(map, DirectPayTradeList.class)).setup().get();
        waitFor(() -> trades.listView.getAdapter() != null && !trades.dialog.isShowing());
        assertEquals(1, trades.listView.getAdapter().getCount());
        View row = row(trades.listView, 0);
        assertEquals("日期 : 2024/06/01 10:00:00", text(row, R.id.tappay_trade_date));
        assertEquals("結果 : 交易成功", text(row, R.id.tappay_trade_result));
        assertEquals("店家 : 王大明", text(row, R.id.tappay_trade_merchant));
        assertEquals("實付 : 135元", text(row, R.id.tappay_trade_amount));
        assertEquals("優惠 : 50元", text(row, R.id.tappay_trade_dis));
        assertEquals("付款種類 : 手機綁定刷卡", text(row, R.id.tappay_trade_payType));
        assertTrue(server.lastBody.get("TapPayTradeListV20").contains(server.tokens.keySet().iterator().next()));
    }

    @Test
    public void job40_cardsSwitchedInThePaymentSetDefaultAndRemoved() {
        List<Map<String, Object>> cards = server.cards.get("0912345678");
        cards.add(entry("BinCode", "353011", "CardKey", "ck-jcb", "CardToken", "ct-jcb", "IsDefault", false, "ID", 2,
                "Issuer", "JCB Bank", "LastFour", "0000", "Type", "JCB"));
        MapActivity map = logInToMap();

        // Paying by stored card, 切換 lists the cards; the one picked pays.
        map.findViewById(R.id.btn_sell).performClick();
        ListView methods = (ListView) view(R.id.history_listview_dialog);
        for (int k = 0; k < methods.getCount(); k++) {
            if ("手機綁定刷卡".equals(methods.getItemAtPosition(k))) methods.performItemClick(null, k, k);
        }
        assertEquals("手機綁定刷卡", ((TextView) view(R.id.tv_pay_title)).getText().toString());
        waitFor(() -> view(R.id.androidpay_code) != null);
        view(R.id.androidpay_code).performClick();
        waitFor(() -> view(R.id.edit_code) != null);
        ((EditText) view(R.id.edit_code)).setText("1234");
        view(R.id.btn_sure).performClick();
        waitFor(() -> view(R.id.edit_code) == null && ((TextView) view(R.id.tv_信用卡卡號)).length() > 0);
        view(R.id.tv_切換).performClick();
        ListView switchList = (ListView) view(R.id.directcard_list);
        waitFor(() -> switchList.getAdapter() != null && switchList.getAdapter().getCount() == 2);
        assertEquals("353011******0000", text(row(switchList, 1), R.id.tv_card_num));
        switchList.performItemClick(row(switchList, 1), 1, 1);
        waitFor(() -> "353011******0000".equals(((TextView) view(R.id.tv_信用卡卡號)).getText().toString()));
        assertEquals("JCB Bank", ((TextView) view(R.id.tv_信用卡銀行)).getText().toString());
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        view(R.id.tv_進行付款).performClick();
        waitFor(() -> server.trades.containsKey("0912345678"));
        assertEquals("ct-jcb", server.trades.get("0912345678").get(0).get("CardToken"));

        // Account settings → the card list: make the JCB card the default, then remove the Visa card.
        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, started(map, ConfigActivity.class)).setup().get();
        config.findViewById(R.id.btn_card_list).performClick();
        DirectPayCardList list = Robolectric.buildActivity(DirectPayCardList.class, started(config, DirectPayCardList.class)).setup().get();
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(list.listView, 0).findViewById(R.id.tv_defaultcard).getVisibility());
        row(list.listView, 1).findViewById(R.id.switch_btn).performClick();
        waitFor(() -> Boolean.TRUE.equals(cards.get(1).get("IsDefault")) && list.IsDefault[1]);
        assertEquals(View.VISIBLE, row(list.listView, 1).findViewById(R.id.tv_defaultcard).getVisibility());
        assertEquals(View.INVISIBLE, row(list.listView, 0).findViewById(R.id.tv_defaultcard).getVisibility());

        list.findViewById(R.id.title_delete).performClick();
        row(list.listView, 0).findViewById(R.id.rel_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\n  確定要刪除?  \n", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> list.listView.getAdapter().getCount() == 1);
        assertEquals("353011******0000", text(row(list.listView, 0), R.id.tv_card_num));
        assertEquals(1, cards.size());
        assertEquals("ct-jcb", cards.get(0).get("CardToken"));
    }
}
