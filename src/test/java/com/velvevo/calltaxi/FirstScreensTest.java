package com.velvevo.calltaxi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's first screens as a user meets them: the login screen from the launcher, then, logged in
 * as 0912345678 at Taipei City Hall, the map with the cars nearby. Prints what each screen shows.
 * Run: mvn -B test -Dtest=FirstScreensTest
 */
@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest extends JobTestBase {

    @Test
    public void loginScreenThenMapWithNearbyCars() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = logIn("0912345678", "test1234");
        System.out.println("== Login screen (MainActivity) ==");
        print(main.findViewById(android.R.id.content));

        MapActivity map = open(main, MapActivity.class);
        waitFor(() -> { // the device reports its place until the app has made it the pickup
            moveTo(map, 25.037531, 121.563782);
            return text(map.findViewById(R.id.editaddresshere)).length() > 0;
        });
        waitFor(() -> { // the map's refresh timer: fetch the cars near the fix, then draw them
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return MapActivity.mMap.getMarkers().stream().anyMatch(m -> "1001".equals(m.getTitle())); // the one taxi (class T) within 1500 m
        });

        System.out.println("== Map screen (MapActivity) ==");
        System.out.println("pickup (editaddresshere): " + text(map.findViewById(R.id.editaddresshere)));
        System.out.println("car classes: " + text(map.findViewById(R.id.carclass0)) + " | " + text(map.findViewById(R.id.carclass2)));
        System.out.println("call button: " + text(map.findViewById(R.id.text_call)).replace("\n", ""));
        System.out.println("filter / liked drivers buttons: " + MapActivity.imageTextButton2.getText().toString().replace("\n", "")
                + " | " + MapActivity.imageTextButton3.getText().toString().replace("\n", ""));
        for (Marker marker : MapActivity.mMap.getMarkers()) {
            System.out.println("marker: " + marker.getTitle() + " at " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
    }

    /** Every visible text, button and field of a screen, with its id. */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            String shown = (tv.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0 ? tv.getText().toString().replaceAll(".", "*")
                    : tv.getText().length() > 60 ? tv.getText().subSequence(0, 60) + "..." : tv.getText().toString();
            System.out.println(view.getClass().getSimpleName() + " " + id + ": " + shown
                    + (tv.getHint() != null ? " (hint: " + tv.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
