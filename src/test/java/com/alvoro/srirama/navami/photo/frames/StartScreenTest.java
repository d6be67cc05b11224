/*
 * Robolectric tests of the start screen. They check the visible buttons and banner, the ad request
 * handed to the banner, and the hiding of the ad and more-apps areas with no network. They also
 * check the rate link, and that the more-apps grid fills from a local AppsServer or shows a toast
 * when no server answers. Each test starts its own MainActivity, and any background answer is
 * awaited by polling with the main looper idled in between.
 */
package com.alvoro.srirama.navami.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvoro.srirama.navami.photo.frames.newapps.ExpandableHeightGridView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import appsserver.AppsServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds in all. Each round idles the main
     * looper so callbacks from the network thread can run, and the final assert fails if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a private field declared on the object's own class, not one inherited from a
     * superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void noNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void startShowsButtonsAndBanner() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frames).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rate).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // MainActivity stored the display height during setup, so it is positive by now.
        assertTrue(MainActivity.screenHeight > 0);
    }

    @Test
    public void adBannerLoadsTheRequestAndHidesOffline() throws Exception {
        MainActivity activity = start();
        Object fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The stub AdView keeps what loadAd received. Its being the same object as the fragment's
        // adRequest shows the fragment built the request and passed it on.
        Object request = field(activity.findViewById(R.id.adView), "request");
        assertTrue(request != null);
        assertSame(field(fragment, "adRequest"), request);

        // Connectivity is cut before a second start, because the check happens while the screen is
        // built.
        noNetwork();
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = start();
        activity.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.alvoro.srirama.navami.photo.frames",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsFillsTheGridFromTheServer() throws Exception {
        // The server listens on the port in weburl, so the app's client reaches it without
        // changes.
        HttpServer server = AppsServer.start(
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.weburl)).getPort());
        try {
            MainActivity activity = start();
            final ExpandableHeightGridView grid = activity.findViewById(R.id.spotsView);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.more).getVisibility());
            // The adapter is only set once the response comes back, so the test waits for it.
            await(() -> grid.getAdapter() != null);
            // Three is the number of entries in the apps.json that the stub server serves.
            assertEquals(3, grid.getAdapter().getCount());
            View cell = grid.getAdapter().getView(1, null, grid);
            assertEquals("Kolam Frames", ((TextView) cell.findViewById(R.id.appName)).getText().toString());
            // Clicking cell 1 opens the store page of that app's url.
            grid.performItemClick(cell, 1, 1);
            assertEquals("market://details?id=com.example.kolam.frames",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void moreAppsWithTheServerDownShowsError() throws Exception {
        MainActivity activity = start();
        // No server listens on weburl's port in this test, so the call fails, the app shows Error,
        // and no adapter is set.
        await(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ExpandableHeightGridView) activity.findViewById(R.id.spotsView)).getAdapter());
    }
}
