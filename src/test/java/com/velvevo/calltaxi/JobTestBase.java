package com.velvevo.calltaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import tech.velreto.tpdirect.api.TPDSetup;

/** The stand-in server in-process, the app pointed at it, and the user's way in: the launcher. */
public abstract class JobTestBase {
    protected StandInServer server;

    /**
     * Each test is a fresh app process: no payment SDK singleton left by an earlier test's
     * application (it would keep writing that application's settings).
     */
    @Before
    public void startServer() throws ReflectiveOperationException {
        Field setup = TPDSetup.class.getDeclaredField("instance");
        setup.setAccessible(true);
        setup.set(null, null);
        server = StandInServer.start(0);
        System.setProperty("calltaxi.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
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

    /** Logs in with the stand-in's first member and opens the map screen it starts. */
    protected MapActivity logInToMap() {
        Intent toMap = started(logIn("0912345678", "test1234"), MapActivity.class);
        return Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
    }
}
