package com.velvevo.calltaxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import activity_intent.AboutCrown;

/** Jobs 45-50 and 52: the about page, the web pages, mail and apps the map's menu opens, carpool. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest extends JobTestBase {

    /** The user taps a drawer item; returns what the app started. */
    private static Intent tapDrawer(MapActivity map, int item) {
        drawer(map, item);
        // getNextStartedActivity returns the oldest started intent not yet read, or null when none
        // is left.
        return shadowOf(map).getNextStartedActivity();
    }

    /** A device with an app that handles the filter's intents. */
    private static void install(ComponentName app, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity must be registered before a filter can be attached to it.
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    // Job 45
    @Test
    public void aboutPageShowsTheAboutTextAndVersion() throws Exception {
        MapActivity map = logInToMap();
        drawer(map, R.id.about_us);
        AboutCrown about = open(map, AboutCrown.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("找計程車 V" + version, text(about.findViewById(R.id.findtaxi)));
        // The "\\A" delimiter makes the whole raw resource a single token, so next() returns the
        // full text.
        String text = new Scanner(about.getResources().openRawResource(R.raw.about), "UTF-8").useDelimiter("\\A").next();
        assertEquals(text, text(about.findViewById(R.id.about_context)));
        about.findViewById(R.id.findtaxi).performClick();
        // Tapping the title closes the about screen.
        assertTrue(about.isFinishing());
    }

    // Jobs 46-49
    @Test
    public void newsTutorialContactUsAndFeeRatesOpenTheirPages() {
        MapActivity map = logInToMap();
        // Drains the intents started while logging in and opening the map, so each tapDrawer sees
        // only its own.
        while (shadowOf(map).getNextStartedActivity() != null) { }
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // A browser that takes https view intents lets the web links resolve.
        install(new ComponentName("org.browser", "org.browser.Browser"), web);

        assertEquals("https://www.news-portal.example/MNewsList.aspx", tapDrawer(map, R.id.nav_news).getDataString());
        assertEquals("https://www.rideapp.example/MAndroidTutorial.html",
                tapDrawer(map, R.id.instructions).getDataString());
        // Contact opens a chooser, and the mail intent is carried inside it as EXTRA_INTENT.
        Intent chooser = tapDrawer(map, R.id.contact_us);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"service@rideapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The fee link shows for the classes other than T and opens ClassFeeUrl from the login reply
        TextView feeLink = map.findViewById(R.id.tv_url);
        map.findViewById(R.id.carclass1).performClick();
        assertEquals(View.VISIBLE, feeLink.getVisibility());
        feeLink.performClick();
        // The link opens the classFeeUrl value the fake server returned at login.
        assertEquals(server.data.get("classFeeUrl"), shadowOf(map).getNextStartedActivity().getDataString());
        map.findViewById(R.id.carclass0).performClick();
        assertEquals(View.GONE, feeLink.getVisibility());
    }

    // Job 50
    @Test
    public void video119OpensItsStorePageOrTheApp() {
        // The flag has to be set before login so the prompt shows when the map opens.
        server.data.put("showVideo119", true);
        MapActivity map = logInToMap();
        while (shadowOf(map).getNextStartedActivity() != null) { }
        // Not installed: the prompt at start, and "前往安裝" opens its store page
        Dialog prompt = ShadowDialog.getShownDialogs().stream()
                .filter(d -> "提升乘車安全性".equals(shadowOf(d).getTitle())).findFirst().get();
        assertTrue(prompt.isShowing());
        // The first list entry is the store link.
        shadowOf((ListView) prompt.findViewById(R.id.listview_vedio)).performItemClick(0);
        assertEquals("market://details?id=taipei.gov.fdapp", shadowOf(map).getNextStartedActivity().getDataString());

        // Installed: the icon opens the app
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installed after the map is up; the icon's visibility is checked without reopening the
        // map.
        install(new ComponentName("taipei.gov.fdapp", "taipei.gov.fdapp.Main"), launcher);
        View icon = map.findViewById(R.id.img_fdapp);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertEquals("taipei.gov.fdapp", shadowOf(map).getNextStartedActivity().getComponent().getPackageName());
    }

    // Job 52: nothing in the app opens this screen; it is opened as its intent describes.
    @Test
    public void carpoolPageLoadsItsUrl() {
        String url = "https://www.rideapp.example/carpool";
        // The Url extra is the screen's only input, and the WebView must load it unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SbirWebView.class).putExtra("Url", url);
        SbirWebView page = Robolectric.buildActivity(SbirWebView.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
