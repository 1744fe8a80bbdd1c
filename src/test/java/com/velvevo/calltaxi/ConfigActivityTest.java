/*
 * Walks the settings screen end to end in one test. It logs in, opens the screen from the map's
 * drawer, and checks the account the fake server holds. It then saves profile changes, changes the
 * password and toggles local settings, waiting each time for the confirmation text shown()
 * returns. Each change is checked where it lands: the server's member record, the "Config2"
 * preferences and MainActivity.sp. Newly built ConfigActivity and MapActivity instances then
 * confirm that the settings persist and that the map reads them.
 */
package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 44: the account and settings screen, opened from the map's menu. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest extends JobTestBase {

    /**
     * Reads a view of the settings screen through the base class's text(View).
     */
    static String text(ConfigActivity c, int id) {
        return text(c.findViewById(id));
    }

    @Test
    public void accountPasswordAndSettings() {
        MapActivity map = logInToMap();
        // At first the map keeps the screen on, which the last check compares against.
        assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        drawer(map, R.id.nav_account);
        ConfigActivity config = open(map, ConfigActivity.class);

        // the account as the server holds it
        waitFor(() -> text(config, R.id.tv_account).equals("0912345678"));
        assertEquals("王", text(config, R.id.edit_lastname));
        assertEquals("小明", text(config, R.id.edit_firstname));
        assertEquals("ming@example.com", text(config, R.id.edit_email));
        assertTrue(((RadioButton) config.findViewById(R.id.man)).isChecked());
        // "Config2" is the private preference file the screen writes the profile and settings
        // into.
        SharedPreferences config2 = config.getSharedPreferences("Config2", Context.MODE_PRIVATE);

        // saved
        ((EditText) config.findViewById(R.id.edit_lastname)).setText("李");
        ((EditText) config.findViewById(R.id.edit_email)).setText("lee@example.com");
        // Gender is chosen by clicking the radio button, and the server stores it as 女.
        config.findViewById(R.id.woman).performClick();
        config.findViewById(R.id.btn_save_account).performClick();
        waitFor(() -> shown().equals("會員資料已更新"));
        Map<String, Object> member = server.members.get("0912345678");
        assertEquals("李", member.get("LastName"));
        assertEquals("女", member.get("Gender"));
        assertEquals("lee@example.com", member.get("Email"));
        assertEquals("李", config2.getString("姓", ""));
        assertEquals("女", config2.getString("性別", ""));

        // password changed: the server and the saved auto-login both take the new one
        ((EditText) config.findViewById(R.id.edit_old_password)).setText("test1234");
        ((EditText) config.findViewById(R.id.edit_new_password)).setText("newpass99");
        config.findViewById(R.id.btn_change_password).performClick();
        waitFor(() -> shown().equals("密碼修改成功"));
        // The server and the saved auto-login both hold the crypt output, not the plain password,
        // and the old-password field is cleared after success.
        assertEquals(MainActivity.crypt("newpass99"), member.get("CryptedPassword"));
        assertEquals(MainActivity.crypt("newpass99"), MainActivity.sp.getString("CryptedPassword", ""));
        assertEquals("", text(config, R.id.edit_old_password));

        // settings other screens read
        ((CheckBox) config.findViewById(R.id.check_quick_call)).performClick();
        ((CheckBox) config.findViewById(R.id.check_acquire)).performClick();
        ((Spinner) config.findViewById(R.id.spinner_record_count)).setSelection(2);
        // Idling lets the spinner's posted selection callback run before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(config2.getBoolean("快速叫車", false));
        assertFalse(config2.getBoolean("isAcquire", true));
        // Selection index 2 is the "20" entry.
        assertEquals("20", config2.getString("叫車紀錄筆數", ""));

        // A fresh screen built without an intent must show the saved choices.
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.check_quick_call)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.check_acquire)).isChecked());
        assertEquals("20", ((Spinner) again.findViewById(R.id.spinner_record_count)).getSelectedItem());
        MapActivity map2 = Robolectric.buildActivity(MapActivity.class).setup().get();
        // After the toggles, a newly built map no longer sets FLAG_KEEP_SCREEN_ON, unlike the map
        // at the start.
        assertEquals(0, map2.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
