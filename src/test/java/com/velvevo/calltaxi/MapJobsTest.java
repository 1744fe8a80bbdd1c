/*
 * Logs in at a simulated GPS fix and checks what the map screen shows and sends: the pickup
 * address, typed suggestions and landmarks, the car class, the drawn nearby cars, and the service
 * and distance filters. Assertions read the markers of the static MapActivity.mMap, the screen's
 * views and dialogs, and server.lastBody, which holds the last body the server got for each
 * request name or path. Car markers change only on the app's 8 s refresh, so a test that changes
 * what should be drawn calls refreshed() before it counts markers.
 */
package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-9 on the map screen: locate me, type the pickup, car class, nearby cars, filters. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends JobTestBase {

    /**
     * Returns the first marker with this title, such as "我的位置" or a driver number like "1001". It
     * returns null when no such marker is drawn yet, so callers that race the drawing check for
     * null first.
     */
    static Marker pin(String title) {
        for (Marker m : MapActivity.mMap.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    /**
     * Counts the markers that use this drawable as their icon. It returns zero when none do, which
     * job 7 uses to show that a class's cars were removed.
     */
    static int pins(int icon) {
        int n = 0;
        for (Marker m : MapActivity.mMap.getMarkers()) if (m.getIcon().getResourceId() == icon) n++;
        return n;
    }

    /** Waits until the car fetches on the app's own threads have ended and what they posted has run. */
    static void fetchesEnded() {
        // Any thread with a stack frame of a nested or anonymous class of MapUtils or MapActivity
        // counts as a fetch still running. The idle main looper means that whatever those threads
        // posted back has run. A thread of such a class that never ends keeps this wait going
        // until waitFor times out.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(frame -> frame.getClassName().matches("com\\.velvevo\\.calltaxi\\.Map(Utils|Activity)\\$.*"))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * The next 8 s refresh draws the cars of the fetches that ended before it. Its own fetches wait
     * at the server until it has drawn, as a device's network keeps them out of that instant.
     */
    void refreshed() {
        // Earlier fetches must finish first, or this refresh would draw older results.
        fetchesEnded();
        synchronized (server) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        }
        // The refresh's own fetches go on once the monitor is released. Waiting for them here
        // leaves their results ready for the next refreshed() call, which job 9 relies on.
        fetchesEnded();
    }

    /**
     * lastBody keeps the query URL-encoded, so it is decoded as UTF-8 before it is compared with
     * readable text like "input=信義區&".
     */
    String query(String path) throws Exception {
        return URLDecoder.decode(server.lastBody.get(path), "UTF-8");
    }

    @Test
    public void job5_locateMeMakesTheDevicePositionThePickup() throws Exception {
        MapActivity map = logInToMapAt(25.0480, 121.5170);
        EditText pickup = map.findViewById(R.id.editaddresshere);
        assertEquals("台北市中正區北平西路3號", pickup.getText().toString());

        // the user walks to Taipei 101 and presses the locate button
        moveTo(map, 25.0340, 121.5645);
        map.findViewById(R.id.img_gps).performClick();
        waitFor(() -> pickup.getText().toString().equals("台北市信義區信義路五段7號"));
        Marker me = pin("我的位置");
        assertEquals(25.0340, me.getPosition().latitude, 1e-9);
        assertEquals(121.5645, me.getPosition().longitude, 1e-9);
        assertEquals(25.0340, MapActivity.mMap.getCameraPosition().target.latitude, 1e-9);
        // Coordinates are sent with six decimals, so 25.0340 goes out as "25.034000". startsWith
        // lets other parameters follow latlng.
        assertTrue(query("/maps/api/geocode/json").startsWith("latlng=25.034000,121.564500"));
    }

    @Test
    public void job6_typedPickupWithSuggestionsAndLandmarks() throws Exception {
        MapActivity map = logInToMapAt(25.0352, 121.5655);
        EditText pickup = map.findViewById(R.id.editaddresshere);
        // Focusing the pickup field opens a dialog with an address box and a suggestion list. The
        // test waits for that list's adapter before it types.
        pickup.requestFocus();
        waitFor(() -> view(R.id.edit_address_listview) != null && ((ListView) view(R.id.edit_address_listview)).getAdapter() != null);
        ListView suggestions = view(R.id.edit_address_listview);
        ((EditText) view(R.id.edit_address_edit)).setText("信義區");
        waitFor(() -> suggestions.getAdapter().getCount() == 3);
        assertEquals("台北市信義區信義路五段7號", suggestions.getItemAtPosition(0));
        assertEquals("台北市信義區市府路1號", suggestions.getItemAtPosition(1));
        assertTrue(query("/maps/api/place/autocomplete/json").startsWith("input=信義區&"));

        // "信義區" is no exact address, so the landmarks around the pickup are listed
        view(R.id.btn_gps).performClick();
        // This list belongs to the map screen, not to a dialog, so view() would not find it.
        ListView places = map.findViewById(R.id.listView_place);
        waitFor(() -> places.getVisibility() == View.VISIBLE && places.getAdapter() != null && places.getAdapter().getCount() == 3);
        assertEquals("國父紀念館", ((Map<?, ?>) places.getItemAtPosition(2)).get("TITLE"));
        places.performItemClick(null, 2, 2);
        // pin() is checked for null first because the marker may not be placed yet.
        waitFor(() -> pickup.getText().toString().equals("台北市信義區仁愛路四段505號") && pin("我的位置") != null
                && pin("我的位置").getPosition().latitude == 25.040255);
        assertEquals("國父紀念館", ((EditText) map.findViewById(R.id.editmemo)).getText().toString());
        assertEquals("25.040255", MapUtils.sp.getString("叫車緯度", ""));
    }

    @Test
    public void job7_carClassChoosesWhichCarsAreShown() {
        MapActivity map = logInToMapAt(25.0352, 121.5655);
        map.findViewById(R.id.carclass2).performClick();
        // The class tap shows its toast at once, but its cars are drawn only by a later refresh.
        refreshed();
        waitFor(() -> "【多元通用】".equals(ShadowToast.getTextOfLatestToast()) && pins(R.drawable.cpin) == 2);
        assertTrue(server.lastBody.get("NearbyDriverInfoV20").contains("\"Class\":\"C\""));

        map.findViewById(R.id.carclass0).performClick();
        refreshed();
        waitFor(() -> "【一般計程車】".equals(ShadowToast.getTextOfLatestToast()) && pins(R.drawable.cpin) == 0
                && pin("1001") != null);
        assertTrue(server.lastBody.get("NearbyDriverInfoV20").contains("\"Class\":\"T\""));
    }

    @Test
    public void job8_nearbyCarsAreDrawnAndRefreshed() {
        MapActivity map = logInToMapAt(25.0352, 121.5655);
        TextView cars = map.findViewById(R.id.menubar2), liked = map.findViewById(R.id.menubar3);
        // every 8 s the app fetches the cars around the pickup and draws what it fetched last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first fetch sets both counters to "(1)": one car nearby, and that car is also liked.
        waitFor(() -> cars.getText().toString().endsWith("(1)"));
        assertTrue(liked.getText().toString().endsWith("(1)"));
        refreshed();
        // Driver 1001 is drawn with carlikepin, so no plain carpin marker exists yet.
        assertEquals(R.drawable.carlikepin, pin("1001").getIcon().getResourceId());
        assertEquals(0, pins(R.drawable.carpin));

        // driver 1002 drives up to the pickup
        synchronized (server) {
            // Both coordinates change under the server's monitor, the same lock refreshed() holds.
            // Code synchronized on the server therefore never sees only one of them moved.
            server.drivers.get(1).put("Lat", 25.0345);
            server.drivers.get(1).put("Lng", 121.5650);
        }
        // One more refresh period lets a fetch see the moved driver and raise the count to "(2)".
        // The next refreshed() call draws that driver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> cars.getText().toString().endsWith("(2)"));
        refreshed();
        assertEquals(1, pins(R.drawable.carpin));
        assertEquals(25.0345, MapActivity.mMap.getMarkers().stream()
                .filter(m -> m.getIcon().getResourceId() == R.drawable.carpin).findFirst().get().getPosition().latitude, 1e-9);
    }

    @Test
    public void job9_serviceFiltersAndRadiusChooseTheCars() {
        MapActivity map = logInToMapAt(25.0350, 121.5590);   // driver 1001 is 700 m away
        // Tapping the car count opens the filter drawer nav_view2, whose tv_filter_car shows the
        // number of cars as "1輛".
        map.findViewById(R.id.menubar2).performClick();
        NavigationView filters = map.findViewById(R.id.nav_view2);
        TextView count = filters.findViewById(R.id.tv_filter_car);
        waitFor(() -> count.getText().toString().equals("1輛"));

        // Clearing the old body makes the next wait pass only on a request sent after the filter
        // tap.
        server.lastBody.remove("NearbyDriverInfoV20");
        filters.getMenu().performIdentifierAction(R.id.line_pay, 0);
        waitFor(() -> server.lastBody.containsKey("NearbyDriverInfoV20"));
        assertTrue(server.lastBody.get("NearbyDriverInfoV20").contains("\"FilteredServiceList\":[\"LINE Pay\"]"));
        assertTrue(((CheckBox) filters.findViewById(R.id.checkBox9)).isChecked());
        waitFor(() -> count.getText().toString().equals("1輛"));
        // the filter holds for another class too: of the two 多元通用 cars only 2002 takes LINE Pay
        map.findViewById(R.id.carclass2).performClick();
        refreshed();
        waitFor(() -> pins(R.drawable.cpin) == 1);
        // and so does every later refresh, which draws what the one before it fetched
        refreshed();
        // The count is still one after a second refresh, so the later fetch kept the filter too.
        assertEquals(1, pins(R.drawable.cpin));

        ((Spinner) map.findViewById(R.id.sp_distance)).setSelection(0, false);   // 500公尺
        // Position 0 of sp_distance is the 500 m radius, and the count then drops to "0輛".
        waitFor(() -> count.getText().toString().equals("0輛"));
        String body = server.lastBody.get("NearbyDriverInfoV20");
        // The body is passed as the failure message. The new radius and the kept filter must
        // travel in the same request.
        assertTrue(body, body.contains("\"Distance\":500") && body.contains("\"FilteredServiceList\":[\"LINE Pay\"]"));
    }
}
