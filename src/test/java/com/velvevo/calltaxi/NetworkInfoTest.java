/*
 * Checks that a trade report that fails during an outage is kept and later resent. Login starts
 * the NetworkInfo service, which the test then creates by hand. With no active network, the report
 * is sent to an address it cannot reach. The connectivity broadcast then shows the disconnect
 * toast and starts the login screen, while the report stays in prefs under "TaPayTrade". After the
 * network returns, a second broadcast must carry the report to the server and empty that key.
 */
package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 42: a trade report that could not be sent is resent by the NetworkInfo service once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest extends JobTestBase {

    @Test
    public void job42_pendingTradeResentWhenTheNetworkReturns() {
        Application app = RuntimeEnvironment.getApplication();
        started(logIn("0912345678", "test1234"), MapActivity.class);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NetworkInfo.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a service start, so the service is built and started here with
        // flags 0 and start id 1.
        Robolectric.buildService(NetworkInfo.class, service).create().startCommand(0, 1);

        // Offline: the trade report fails and is kept.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Points the app at port 1 on localhost, so the report cannot reach the in-process server.
        System.setProperty("calltaxi.server", "http://localhost:1");
        new PostRequest().TapPayTradeV20(MainActivity.sp.getString("Token", ""), 135, 0, false, "25.0375", "121.5637",
                "手機綁定刷卡", "王大明", 185, "T9001");
        // The URL is restored before the broadcast so that the resend goes to the in-process
        // server.
        System.setProperty("calltaxi.server", server.url());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("連線中斷，請檢查網路", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainActivity.sp.getString("TaPayTrade", "").isEmpty());

        // The network returns: the kept trade reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The default "?" keeps a missing key from passing as an emptied one.
        waitFor(() -> server.trades.containsKey("0912345678") && MainActivity.sp.getString("TaPayTrade", "?").isEmpty());
        Map<String, Object> trade = server.trades.get("0912345678").get(0);
        assertEquals("T9001", trade.get("TradeRecord"));
        assertEquals(135, ((Number) trade.get("Amount")).intValue());
        assertEquals(185, ((Number) trade.get("TaxiFare")).intValue());
        assertEquals("手機綁定刷卡", trade.get("PayType"));
        assertEquals("王大明", trade.get("MerchantName"));
    }
}
