package com.velvevo.calltaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;
import tech.velreto.tpdirect.api.TPDSetup;

/** The stand-in server in-process, the app pointed at it, and the user's way in: the launcher. */
public abstract class JobTestBase {
    protected StandInServer server;
    /** The app's AsyncTasks, one after another as on a device, counted so that each test waits for its own. */
    private final ExecutorService serial = Executors.newSingleThreadExecutor();
    private final AtomicInteger tasks = new AtomicInteger();

    /**
     * Each test is a fresh app process: no payment SDK singleton left by an earlier test's
     * application (it would keep writing that application's settings), no tap of an earlier test
     * within the 3 s in which the history rows drop taps, the session flags at their defaults.
     */
    @Before
    public void startServer() throws ReflectiveOperationException {
        Field setup = TPDSetup.class.getDeclaredField("instance"), tap = Utils.class.getDeclaredField("lastClickTime2");
        setup.setAccessible(true);
        setup.set(null, null);
        tap.setAccessible(true);
        tap.setLong(null, 0);
        MapActivity.callingMenu = 0;
        Var.isBookBundle = Var.notWithPoints = Var.isCallcurrect = false;
        Var.isCallBtn = Var.isCallCar = true;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        server = StandInServer.start(0);
        System.setProperty("calltaxi.server", server.url());
    }

    /** What the app still has in hand ends within its test, while the server runs, and leaks into no later test. */
    @After
    public void stopServer() {
        waitFor(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        serial.shutdown();
        server.stop();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app as the launcher starts it. */
    protected MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Logs in from the launcher as a user types it; returns the login screen. */
    protected MainActivity logIn(String account, String password) {
        MainActivity main = launch();
        ((EditText) main.findViewById(R.id.edit_account)).setText(account);
        ((EditText) main.findViewById(R.id.edit_password)).setText(password);
        main.findViewById(R.id.btn_login).performClick();
        return main;
    }

    /** The intent with which one activity starts another of the given class, waiting for it. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The screen of the given class that one activity starts, opened. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** Taps an item of the map's drawer menu. */
    public static void drawer(MapActivity map, int item) {
        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Logs in with the stand-in's first member and opens the map screen it starts. */
    protected MapActivity logInToMap() {
        return open(logIn("0912345678", "test1234"), MapActivity.class);
    }

    /** The device reports a GPS fix. */
    public static void moveTo(Activity a, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Logs in with location allowed; the device reports lat/lng until the app has made it the pickup. */
    protected MapActivity logInToMapAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = logInToMap();
        TextView pickup = map.findViewById(R.id.editaddresshere);
        waitFor(() -> {
            moveTo(map, lat, lng);
            return pickup.length() > 0;
        });
        return map;
    }

    /** The newest showing dialog's view with this id, or null. */
    public static <V extends View> V view(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            View v = shown.get(k).isShowing() ? shown.get(k).findViewById(id) : null;
            if (v != null) return (V) v;
        }
        return null;
    }

    /** The newest showing dialog's view with this id, once there is one. */
    public static <V extends View> V waitForView(int id) {
        waitFor(() -> view(id) != null);
        return view(id);
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The text of the newest showing dialog's view with this id. */
    public static String text(int id) {
        return text(view(id));
    }

    /** The message of the notice dialog on screen, trimmed ("" when none). */
    public static String shown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString().trim();
    }
}
