/*
 * Runs once per creation of the activity. It reads the display height into a static field before
 * any fragment exists, and it adds LaunchFragment to the content area only on a fresh start. It
 * also relays permission answers to whatever fragment fills that area at the time.
 */
package com.alvoro.srirama.navami.photo.frames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

/**
 * The app's start: records the screen height and shows LaunchFragment.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The display's height in pixels. FrameAdapter sizes every frame card from it.
     */
    public static int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This is set again on every onCreate, so after a rotation the static holds the height for
        // the new orientation.
        screenHeight = metrics.heightPixels;
        // On recreation the fragment manager restores the fragment it already had, so replacing
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LaunchFragment())
                    .commit();
        }
    }

    /**
     * LaunchFragment asks through ActivityCompat with a plain request code, which FragmentActivity
     * hands to no fragment, so the answer is passed on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer goes to whichever fragment now fills the content area, and it is dropped when
        // there is none.
        Fragment launch = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (launch != null) {
            launch.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
