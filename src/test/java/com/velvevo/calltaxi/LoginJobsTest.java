package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import directpay.DirectPay_SetCard;

/** Jobs 1-4, 41 and 51: log in, register, phone verification, first card and the card form, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends JobTestBase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // Job 1: a wrong password shows the server's reason; the right one stores the session and opens
    // the map; the next start logs in by itself.
    @Test
    public void logInThenAutoLogin() {
        MainActivity main = logIn("0912345678", "wrong");
        waitFor(() -> shown().equals("帳號或密碼錯誤"));
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).contains("MapActivity"));
        }

        type(main, R.id.edit_password, "test1234");
        main.findViewById(R.id.btn_login).performClick();
        started(main, MapActivity.class);
        assertEquals(server.tokens.keySet().iterator().next(), MainActivity.sp.getString("Token", ""));
        assertEquals("0912345678", MainActivity.sp.getString("LoginID", ""));
        assertFalse(MainActivity.sp.getBoolean("HasCurrentCall", true));
        assertEquals("0225505555", CTManager.Shared().CallCenterTel);
        assertEquals("1999", CTManager.Shared().TaipeiPTOTel);

        MainActivity restarted = launch(); // nothing typed: the saved account logs in
        started(restarted, MapActivity.class);
        assertEquals(2, server.tokens.size());
    }

    // Job 2
    @Test
    public void registerMember() {
        MainActivity main = launch();
        type(main, R.id.edit_account, "0911222333");
        type(main, R.id.edit_password, "abcd1234");
        main.findViewById(R.id.btn_register).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_register).getVisibility());
        type(main, R.id.edit_lastname, "林");
        type(main, R.id.edit_firstname, "志明");
        type(main, R.id.edit_company, "範例公司");
        main.findViewById(R.id.woman).performClick();
        main.findViewById(R.id.btn_register_send).performClick();

        waitFor(() -> shown().equals("註冊成功，請輸入簡訊認證碼"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_register).getVisibility());
        Map<String, Object> member = server.members.get("0911222333");
        assertEquals("林", member.get("LastName"));
        assertEquals("志明", member.get("FirstName"));
        assertEquals("範例公司", member.get("CompanyName"));
        assertEquals("女", member.get("Gender"));
        assertEquals(MainActivity.crypt("abcd1234"), member.get("CryptedPassword"));
    }

    // Job 3: a member whose phone is not verified gets the verification list at login.
    @Test
    public void phoneVerification() {
        server.members.get("0987654321").put("PhoneVerified", false);
        MainUtils.noticeDialog_ListAlertDialog = null;
        MainActivity main = logIn("0987654321", "pass5678");
        waitFor(() -> MainUtils.noticeDialog_ListAlertDialog != null && MainUtils.noticeDialog_ListAlertDialog.isShowing());
        androidx.appcompat.app.AlertDialog list = MainUtils.noticeDialog_ListAlertDialog;
        assertEquals("0987654321", ((EditText) list.findViewById(R.id.edit_phonenumber)).getText().toString());
        ((EditText) list.findViewById(R.id.edit_ccode)).setText("7788");
        ListView items = (ListView) list.findViewById(R.id.listView);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1); // 進行認證

        waitFor(() -> shown().equals("認證成功"));
        assertFalse(list.isShowing());
        assertEquals(Boolean.TRUE, server.members.get("0987654321").get("PhoneVerified"));
        assertTrue(server.lastBody.get("GoCertificateJsonV20").contains("\"CCode\":\"7788\""));
        main.findViewById(R.id.btn_login).performClick(); // verified: login goes on (to the first-card prompt)
        waitFor(() -> shown().equals("請輸入卡號完成首次綁定"));
    }

    // Jobs 4 and 41: a member without a card is asked for the first one at login; the card form
    // that follows binds another.
    @Test
    public void firstCardAtLoginThenTheCardForm() {
        MainActivity main = logIn("0987654321", "pass5678");
        waitFor(() -> shown().equals("請輸入卡號完成首次綁定"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("4111111111111111");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 綁定
        DirectPay_SetCard form = open(main, DirectPay_SetCard.class); // the card form, on top of the map (newest first)
        started(main, MapActivity.class);
        List<Map<String, Object>> cards = server.cards.get("0987654321");
        assertEquals("1111", cards.get(0).get("LastFour"));
        assertEquals("VISA", cards.get(0).get("Type"));
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg.contains("4111111111111111")); // not in the device log

        int[] ids = {tech.velreto.tpdirect.R.id.tpdCardEditText1, tech.velreto.tpdirect.R.id.tpdCardEditText2,
                tech.velreto.tpdirect.R.id.tpdCardEditText3, tech.velreto.tpdirect.R.id.tpdCardEditText4,
                tech.velreto.tpdirect.R.id.tpdMonthEditText, tech.velreto.tpdirect.R.id.tpdYearEditText,
                tech.velreto.tpdirect.R.id.tpdCCVEditText};
        String[] typed = {"3530", "1113", "3330", "0000", "12", "30", "123"};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], typed[i]);
        }
        form.findViewById(R.id.btn_setcard_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals(2, cards.size());
        assertEquals("0000", cards.get(1).get("LastFour")); // bound by the prime the SDK got for it
    }

    // Job 51: 登出 from the menu and by Back leaves the login screen; an expired session returns
    // to it without logging in again, closing the map.
    @Test
    public void logOutAndExpiredSession() {
        MainActivity main = logIn("0912345678", "test1234");
        Intent toMap = started(main, MapActivity.class);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        drawer(map, R.id.nav_logout);
        assertTrue(map.isFinishing());
        assertFalse(main.isFinishing());

        MapActivity map2 = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        map2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("按確定後登出", shown());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 是
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map2.isFinishing());

        server.tokens.clear(); // the session expires
        MapActivity map3 = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        waitFor(() -> shown().equals("登入逾時，請重新登入"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 確定
        Intent back = started(map3, MainActivity.class);
        assertTrue(back.getBooleanExtra("NOAUTO", false));
        assertTrue(map3.isFinishing());
        MainActivity login = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertFalse(login.dialog.isShowing()); // no login started
        assertEquals("0912345678", ((EditText) login.findViewById(R.id.edit_account)).getText().toString());
    }

    // An empty account or password is refused before anything is sent.
    @Test
    public void emptyAccountOrPasswordIsRefused() {
        MainActivity main = logIn("", "test1234");
        assertEquals("請輸入正確的手機號碼", shown());
        type(main, R.id.edit_account, "0912345678");
        type(main, R.id.edit_password, "");
        main.findViewById(R.id.btn_login).performClick();
        assertEquals("請輸入密碼", shown());
        assertNull(server.lastBody.get("LoginJsonV20"));
    }
}
