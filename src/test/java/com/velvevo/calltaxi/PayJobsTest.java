/*
 * Pays a driver through the map's 按我支付 button. menu() opens the list of pay methods, pick()
 * chooses one and waits for the pay dialog, and enterCode() looks up the driver. Each test then
 * reads the dialog's fields and the member's trades kept by the server. Dialog views are found
 * with view() and text(), which search the newest showing dialog first, so each step waits for the
 * view it needs before reading it. The map intent is kept so that later map screens in a test
 * reuse one login. The static PaymentsClient.paid flag and the camera system property are reset
 * after each test.
 */
package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.wallet.PaymentsClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import directpay.CardJobsTest;
import directpay.DirectPay_SetCard;

/** Jobs 28–34: paying the driver from the map's pay button (按我支付). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardJobsTest.DeviceResourceNames.class)
public class PayJobsTest extends JobTestBase {
    /**
     * Holds the intent of the map start that follows login. JUnit makes a new instance for each
     * test, so each test logs in at most once.
     */
    private Intent toMap;

    /** The phone plays the app's sounds (the coin sound of a payment). */
    @Before
    public void soundsPlay() {
        // Gives every data source an empty MediaInfo, so that any sound the app loads can be
        // prepared and played under ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void resetStandIns() {
        // Both are static, process-wide state that would otherwise carry into the next test.
        PaymentsClient.paid = false;
        System.clearProperty("calltaxi.camera.text");
    }

    /** A phone with the LINE app, the phone-state permission granted, as LINE Pay needs. */
    private static void installLine() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 230;
        // Registers the package with the shadow package manager, so the app finds it installed and
        // its menu offers LINE Pay.
        shadowOf(app.getPackageManager()).installPackage(line);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Logs in as 0912345678 and opens the map the login starts (again on each call). */
    private MapActivity openMap() {
        // The first call logs in and keeps the intent. Later calls build a fresh MapActivity from
        // that intent without sending another login request.
        if (toMap == null) {
            toMap = started(logIn("0912345678", "test1234"), MapActivity.class);
        }
        return Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
    }

    /** Whether the newest notice on screen has this title. */
    private static boolean notice(String title) {
        // Checks that the title view exists first, since text(int) on a missing view would throw.
        return view(androidx.appcompat.R.id.alertTitle) != null && text(androidx.appcompat.R.id.alertTitle).equals(title);
    }

    /** The pay methods the pay menu lists. */
    private static List<String> menu(MapActivity map) {
        // Each call taps the pay button again and so opens a new menu dialog. The items are
        // returned in list order, each as its toString().
        map.findViewById(R.id.btn_sell).performClick();
        ListView lv = view(R.id.history_listview_dialog);
        List<String> items = new ArrayList<>();
        for (int k = 0; k < lv.getCount(); k++) items.add(lv.getItemAtPosition(k).toString());
        return items;
    }

    /** Opens the pay menu and picks a method; returns the pay dialog's title. */
    private static String pick(MapActivity map, String method) {
        // The method's index in the menu is used as both the position and the id of the click.
        int k = menu(map).indexOf(method);
        ((ListView) view(R.id.history_listview_dialog)).performItemClick(null, k, k);
        // The payment-code field appears once the pay dialog is on screen.
        waitFor(() -> view(R.id.androidpay_code) != null);
        return text(R.id.tv_pay_title);
    }

    /** Types the driver's 4-digit code in the pay dialog and confirms; the code dialog closes on the driver found. */
    private static void enterCode(String code) {
        view(R.id.androidpay_code).performClick();
        waitFor(() -> view(R.id.edit_code) != null);
        ((EditText) view(R.id.edit_code)).setText(code);
        view(R.id.btn_sure).performClick();
        // The code dialog closes once the driver is found. A wrong code keeps it open, as
        // job29_aWrongPaymentCodeIsToldToTheUser shows.
        waitFor(() -> view(R.id.edit_code) == null);
    }

    /**
     * Returns null until the member has a trade, a case that emptyOrOverlongFareIsRefused allows
     * for.
     */
    private List<Map<String, Object>> trades() {
        return server.trades.get("0912345678");
    }

    @Test
    public void job28_payMenuListsTheMethodsTheSettingsEnable() {
        installLine();
        MapActivity map = openMap();
        // The Google Pay readiness answer arrives asynchronously. Waiting for its key lets the
        // menu below reflect that answer.
        waitFor(() -> MainUtils.sp.contains("GooglePay"));
        // LINE installed: LINE Pay; Google Pay not ready (the stand-in answers unpaid): none; no company bound.
        assertEquals(Arrays.asList("LINE Pay", "手機綁定刷卡", "MenGo卡扣抵"), menu(map));
        // The default is true, so a missing key fails here instead of passing.
        assertFalse(MainUtils.sp.getBoolean("GooglePay", true));
    }

    @Test
    public void job29_driverFoundByPaymentCode() {
        MapActivity map = openMap();
        assertEquals("手機綁定刷卡", pick(map, "手機綁定刷卡"));
        enterCode("1234");
        // The stored card's number is shown after the driver lookup. Waiting for it lets every
        // field below be read.
        waitFor(() -> !text(R.id.tv_信用卡卡號).isEmpty());
        // getShownDialogs keeps the dialogs shown earlier in the test, so this holds even after
        // the progress dialog was dismissed.
        assertTrue(ShadowDialog.getShownDialogs().contains(map.mProgressDialog)); // shown while the code is looked up
        assertEquals("王大明(ABC-1234)", text(R.id.tv_司機資訊));
        assertEquals("1234", text(R.id.tv_輸入四位數代碼));
        String fare = text(R.id.tv_輸入車資金額);
        // The fare is only bounded below. With no coupon applied, the final amount must equal it.
        assertTrue(Integer.parseInt(fare) >= 85);
        assertEquals(fare, text(R.id.tv_確認最後實付金額));
        assertEquals("424242******4242", text(R.id.tv_信用卡卡號));
        assertEquals("Stand-in Bank", text(R.id.tv_信用卡銀行));
        assertTrue(server.lastBody.get("GetPaymentCode").contains("1234"));
        // Finding the driver also fetched the coupons and the card list.
        assertTrue(server.lastBody.containsKey("ExchangeableCouponV20") && server.lastBody.containsKey("CTCardListV20"));
        assertEquals("101", MainUtils.sp.getString("AndroidPay_DriverID", ""));
        // With no card stored, the user is asked to add one; 新增 opens the card form.
        server.cards.get("0912345678").clear();
        // Opens the menu again on the same map. With no card stored, the lookup ends in the
        // 尚未設定信用卡 notice, whose positive button starts the card form.
        pick(map, "手機綁定刷卡");
        enterCode("1234");
        waitFor(() -> shown().equals("尚未設定信用卡"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(map, DirectPay_SetCard.class);
    }

    @Test
    public void job30_driverFoundByScanningTheQrCode() {
        // The scanning screen yields this text as its result, and the app then sends it in
        // GetDriverInfoWithCQRCode.
        System.setProperty("calltaxi.camera.text", "RIDEAPP-DRIVER-101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapActivity map = openMap();
        pick(map, "手機綁定刷卡");
        view(R.id.liner_zarbar).performClick();
        // The scan is started for a result. The test builds that screen itself from the recorded
        // intent.
        ShadowActivity.IntentForResult scan = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(ZBarCamera.class.getName(), scan.intent.getComponent().getClassName());
        ActivityController<ZBarCamera> camera = Robolectric.buildActivity(ZBarCamera.class, scan.intent).setup();
        camera.pause().resume(); // another screen shows briefly before the camera's window has focus
        camera.windowFocusChanged(true);
        waitFor(() -> camera.get().isFinishing());
        // Hands the camera's result code and intent back to the map as its activity result.
        shadowOf(map).receiveResult(scan.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        // After a scan, the fare dialog opens instead of the code dialog. The fare typed there,
        // 255, becomes both the fare and the final amount.
        waitFor(() -> view(R.id.edit_setfare) != null);
        assertTrue(server.lastBody.get("GetDriverInfoWithCQRCode").contains("RIDEAPP-DRIVER-101"));
        assertEquals("王大明(ABC-1234)", text(R.id.tv_司機資訊));
        ((EditText) view(R.id.edit_setfare)).setText("255");
        view(R.id.btn_sure).performClick();
        waitFor(() -> view(R.id.edit_setfare) == null);
        assertEquals("255", text(R.id.tv_輸入車資金額));
        assertEquals("255", text(R.id.tv_確認最後實付金額));
        assertEquals("101", MainUtils.sp.getString("AndroidPay_DriverID", ""));
        // 手機綁定刷卡 pays with the stored card.
        waitFor(() -> !text(R.id.tv_信用卡卡號).isEmpty());
        // Pays with the card shown, so the trade must carry the token of the member's first stored
        // card.
        view(R.id.tv_進行付款).performClick();
        waitFor(() -> notice("付款成功"));
        assertEquals(server.cards.get("0912345678").get(0).get("CardToken"), trades().get(trades().size() - 1).get("CardToken"));
    }

    @Test
    public void job31_couponLowersTheAmount() {
        MapActivity map = openMap();
        pick(map, "手機綁定刷卡");
        enterCode("1234");
        // Reads the fare from the lookup before the coupon applies. For example, a fare of 185
        // becomes 135 after the 50-unit coupon.
        int fare = Integer.parseInt(text(R.id.tv_輸入車資金額));
        view(R.id.linear_使用優惠券折扣).performClick();
        waitFor(() -> view(R.id.edit_code_listview) != null);
        ListView coupons = (ListView) view(R.id.edit_code_listview);
        assertEquals("50元乘車券", coupons.getItemAtPosition(1).toString());
        coupons.performItemClick(null, 1, 1);
        shadowOf(coupons).populateItems();   // the rows are laid out again
        assertEquals(1, coupons.getCheckedItemPosition());
        // Confirming closes the coupon list and stores the coupon id 1 in prefs, where the default
        // read back is 0.
        view(R.id.btn_sure).performClick();
        waitFor(() -> view(R.id.edit_code_listview) == null);
        assertEquals(String.valueOf(fare - 50), text(R.id.tv_確認最後實付金額));
        assertEquals("50元乘車券", text(R.id.tv_使用優惠券折扣));
        assertEquals(1, MainUtils.sp.getInt("AndroidPay_CouponID", 0));
        // The coupon request carries the session token from prefs, and the default "?" keeps a
        // missing token from matching.
        assertTrue(server.lastBody.get("ExchangeableCouponV20").contains(MainUtils.sp.getString("Token", "?")));
    }

    @Test
    public void job29_aWrongPaymentCodeIsToldToTheUser() {
        MapActivity map = openMap();
        pick(map, "手機綁定刷卡");
        view(R.id.androidpay_code).performClick();
        waitFor(() -> view(R.id.edit_code) != null);
        ((EditText) view(R.id.edit_code)).setText("0000");
        // The server does not know 0000 as a code, so the toast shows and the code dialog stays
        // open for another try.
        view(R.id.btn_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("付款碼錯誤"));
        assertTrue(view(R.id.edit_code).isShown());
    }

    @Test
    public void job32_googlePay() {
        // Makes the Google Pay readiness check answer ready.
        PaymentsClient.paid = true;
        openMap();
        waitFor(() -> MainUtils.sp.getBoolean("GooglePay", false));
        // The ready answer comes after the menu is built: the next opening of the map offers it.
        MapActivity map = openMap();
        assertEquals("GooglePay", pick(map, "GooglePay"));
        enterCode("1234");
        String fare = text(R.id.tv_確認最後實付金額);
        view(R.id.tv_進行付款).performClick();
        waitFor(() -> notice("付款成功"));
        Map<String, Object> trade = trades().get(trades().size() - 1);
        assertEquals("GooglePay", trade.get("PayType"));
        assertEquals(Integer.parseInt(fare), ((Number) trade.get("Amount")).intValue());
        assertEquals("101", String.valueOf(trade.get("MerchantID")));
        String prime = (String) trade.get("Prime");
        // The trade's prime must start with "pay_" and be marked used by the server, and the same
        // prime must have been sent in AndroidPayWithPrime.
        assertTrue(prime.startsWith("pay_") && server.primes.get(prime).containsKey("used"));
        assertTrue(server.lastBody.get("AndroidPayWithPrime").contains(prime));
    }

    @Test
    public void job33_linePay() throws Exception {
        installLine();
        MapActivity map = openMap();
        assertEquals("LINE Pay", pick(map, "LINE Pay"));
        enterCode("1234");
        view(R.id.img_linepay).performClick();
        Intent[] page = new Intent[1];
        // Tapping the LINE Pay image starts an ACTION_VIEW for the payment page. The loop skips
        // any other start recorded before it.
        waitFor(() -> (page[0] = shadowOf(map).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(page[0].getAction()));
        assertTrue(page[0].getDataString().startsWith(server.url() + "/linepay/pay"));
        assertTrue(server.lastBody.get("LinePayWithPrime").contains("\"MerchantID\":\"101\""));
        // What the browser gets from the payment page: a redirect back to the app.
        HttpURLConnection c = (HttpURLConnection) new URL(page[0].getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the link back into the
        // app, can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String back = c.getHeaderField("Location");
        c.disconnect();
        assertTrue(back.startsWith("rideapp://tech.velreto?status=0"));
        // A return link whose checksum was altered is refused with a message.
        Robolectric.buildActivity(MapActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(back.replace("cs=", "cs=0")))).setup();
        // Prefixing a 0 to the cs value breaks the checksum of the return link.
        assertTrue(ShadowToast.showedToast("Invalid data for parsing Line Pay Result."));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(back));
        // The manifest routes the return link to MapActivity, so the screen built with it is the
        // one a browser would open.
        assertEquals(MapActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(MapActivity.class, view).setup();
        waitFor(() -> notice("付款成功"));
        Map<String, Object> trade = trades().get(trades().size() - 1);
        assertEquals("LINE Pay", trade.get("PayType"));
        assertEquals("交易成功", trade.get("Result"));
        // A payment that did not go through returns without bank_transaction_id: it is told as failed.
        String q = "status=-1&rec_trade_id=" + trade.get("RecTradeId");
        // Signs the failure query with HMAC-SHA256 under the prime's cs_key and appends the result
        // as lowercase hex, two digits per byte. The link then passes the checksum, so only its
        // status decides the outcome.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(((String) server.primes.get(trade.get("Prime")).get("cs_key")).getBytes(), "HmacSHA256"));
        StringBuilder cs = new StringBuilder();
        for (byte x : mac.doFinal(q.getBytes())) cs.append(String.format("%02x", x));
        Robolectric.buildActivity(MapActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://tech.velreto?" + q + "&cs=" + cs))).setup();
        waitFor(() -> notice("付款失敗"));
    }

    // LINE Pay tapped with the phone offline: no prime, so the loading dialog goes and the reason is shown.
    @Test
    public void job33_linePayWithoutAPrimeSaysWhy() {
        installLine();
        MapActivity map = openMap();
        pick(map, "LINE Pay");
        enterCode("1234");
        // The network is cut after the driver is found, so only the LINE Pay step runs offline.
        shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(R.id.img_linepay).performClick();
        assertTrue(ShadowToast.showedToast("Internet Unavailable"));
        // The latest dialog, the loading one, must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(server.lastBody.containsKey("LinePayWithPrime"));
    }

    // 切換 in the pay dialog (Change_Card) lists the stored cards; the one picked pays.
    @Test
    public void job34_payWithAStoredCardPickedFromTheList() {
        // Adds a second stored card, so the switch list holds two rows.
        server.cards.get("0912345678").add(CardJobsTest.jcbCard());
        MapActivity map = openMap();
        pick(map, "手機綁定刷卡");
        enterCode("1234");
        waitFor(() -> !text(R.id.tv_信用卡卡號).isEmpty());
        view(R.id.tv_切換).performClick();
        ListView cards = view(R.id.directcard_list);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        // The list has no child rows until it is laid out. populateItems creates them, so
        // getChildAt(1) returns the second row.
        shadowOf(cards).populateItems();
        assertEquals("353011******0000", text(cards.getChildAt(1).findViewById(R.id.tv_card_num)));
        // Picking row 1 replaces the shown card number and bank with those of that card.
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        waitFor(() -> "353011******0000".equals(text(R.id.tv_信用卡卡號)));
        assertEquals("JCB Bank", text(R.id.tv_信用卡銀行));
        String fare = text(R.id.tv_確認最後實付金額);
        view(R.id.tv_進行付款).performClick();
        waitFor(() -> notice("付款成功"));
        Map<String, Object> trade = trades().get(trades().size() - 1);
        assertEquals("手機綁定刷卡", trade.get("PayType"));
        assertEquals("ct-jcb", trade.get("CardToken"));
        assertEquals(Integer.parseInt(fare), ((Number) trade.get("Amount")).intValue());
        // The success notice's message names the trade's record number.
        assertEquals("單號" + trade.get("TradeRecord"), text(android.R.id.message));
    }

    @Test
    public void emptyOrOverlongFareIsRefused() {
        MapActivity map = openMap();
        pick(map, "手機綁定刷卡");
        // 修正 opens the fare dialog, and confirming it while it is empty is refused.
        view(R.id.tv_修正).performClick();
        waitFor(() -> view(R.id.edit_setfare) != null);
        view(R.id.btn_sure).performClick();
        waitFor(() -> notice("金額錯誤"));
        assertEquals("請輸入金額或低於最低車資0", text(android.R.id.message));
        assertTrue(view(R.id.edit_setfare).isShown());
        // Nothing was charged: the member has no trade list, or it is empty.
        assertTrue(trades() == null || trades().isEmpty());
        // an over-long number is refused the same way
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) view(R.id.edit_setfare)).setText("12345678901");
        // An 11-digit fare is refused with the same notice, and the fare dialog stays open for
        // correction.
        view(R.id.btn_sure).performClick();
        waitFor(() -> notice("金額錯誤"));
        assertTrue(view(R.id.edit_setfare).isShown());
    }
}
