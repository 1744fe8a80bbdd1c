/*
 * Sends one push with a notification part and a data part through the messaging service while no
 * activity is current. It expects two notifications, ids 0 and 1, each opening MapActivity when
 * tapped. After login, it checks that the UpdateDeviceTokenV20 request matches the stored token
 * and the login's DeviceToken.
 */
package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends JobTestBase {

    @Test
    public void pushesShowNotificationsThatOpenTheMapAndTheTokenReachesTheServer() throws Exception {
        // A message with a notification and a data payload, as the push service hands it over, while
        // no screen of the app is open (the push starts the app's process)
        CTManager.Shared().currentContext = null;
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle push = new Bundle();
        // With gcm.n.e set to "1", RemoteMessage treats the gcm.n.* keys as its notification part,
        // so gcm.n.body becomes the notification body, while the unprefixed "body" stays in the
        // data map.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.body", "司機即將抵達");
        push.putString("body", "明日08:00共乘");
        service.onMessageReceived(new RemoteMessage(push));
        // Idling the main looper runs the work the service posted there, so both notifications
        // exist before the manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Id 0 should hold the notification part's text, and id 1 the data part under the 共乘預約提醒
        // title.
        Notification notice = shadowOf(manager).getNotification(0), carpool = shadowOf(manager).getNotification(1);
        assertEquals("司機即將抵達", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("共乘預約提醒", carpool.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明日08:00共乘", carpool.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        for (Notification n : new Notification[]{notice, carpool}) {
            ShadowPendingIntent tap = shadowOf(n.contentIntent);
            assertTrue(tap.isActivityIntent());
            assertEquals(MapActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        }

        // The device token reaches the server at login
        logInToMap();
        // lastBody keeps the last request body per endpoint name, here the one sent during
        // logInToMap.
        JSONObject update = new JSONObject(server.lastBody.get("UpdateDeviceTokenV20"));
        assertEquals(MainUtils.sp.getString("Token", ""), update.getString("Token"));
        assertEquals(new JSONObject(server.lastBody.get("LoginJsonV20")).getString("DeviceToken"),
                update.getString("DeviceToken"));
    }
}
