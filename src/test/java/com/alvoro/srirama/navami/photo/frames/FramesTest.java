/*
 * Robolectric tests that follow the photo path end to end. They cover the frames button, the
 * storage permission flow with its explanation dialog and settings fallback, picking a photo
 * through a fake gallery provider, and the frame screen's card taps and colour picker. Each test
 * starts a fresh MainActivity. Helpers tap a view and then idle the main looper, so posted work
 * runs before the asserts. Gallery.path and LaunchFragment.selectedBitmap are statics shared
 * across tests, so every pick sets the path first.
 */
package com.alvoro.srirama.navami.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    /**
     * Every request, grant and rationale setting in these tests concerns this one permission.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity activity;

    /** The host's gallery: answers any picked URI with a DATA column naming the photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so pickPhoto can only
         * hand it the file through a static.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Returns one row whatever the URI or projection, so any pick under this authority
            // resolves to the file just written.
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void start() {
        // setup runs create, start and resume, so LaunchFragment is already attached and its
        // buttons exist when each test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as fragment transactions and dialog
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant() {
        // The grant is made on the application's shadow, so permission checks report it granted
        // from then on.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    private void rationale(boolean wanted) {
        // Sets what shouldShowRequestPermissionRationale reports for storage. That value decides
        // whether a refusal leads to the explanation dialog or to the settings route.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, wanted);
    }

    private void tapFrames() {
        activity.findViewById(R.id.frames).performClick();
        idle();
    }

    /**
     * Maps the DialogInterface constant to the AlertDialog's button views, button1 for positive
     * and button2 for the others, and clicks it as a user would.
     */
    private void tapDialog(int button) {
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(button == DialogInterface.BUTTON_POSITIVE
                ? android.R.id.button1 : android.R.id.button2).performClick();
        idle();
    }

    private Intent pickerIntent() {
        // Takes the next activity started for a result and checks that it is the gallery pick on
        // external images.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        return pick.intent;
    }

    private void answer(int result) {
        // Calls the activity with code 100, the code LaunchFragment requests with, which checks
        // that MainActivity passes the answer down.
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{result});
        idle();
    }

    @Test
    public void framesButtonWithStorageOpensThePicker() {
        grant();
        tapFrames();
        pickerIntent();
    }

    @Test
    public void framesButtonAsksForStorageThenLeadsToSettings() {
        // With no grant and no rationale, the first tap requests storage straight away.
        tapFrames();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, first.requestCode);

        // Once a rationale is wanted, a tap shows the explanation dialog, and its positive button
        // asks again.
        rationale(true);
        tapFrames();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Need Storage Permission", title.getText().toString());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // assertNotSame shows that a new request was made, rather than the first one being left in
        // place.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With no rationale after a refusal, the dialog's positive button opens the app's settings
        // page instead of asking again.
        rationale(false);
        tapFrames();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // FragmentActivity puts the fragment's index in the upper 16 bits of a request code a
        // fragment starts with, so only the low 16 bits hold the 101 that LaunchFragment chose.
        assertEquals(101, settings.requestCode & 0xffff);
        assertEquals("Go to Permissions to Grant Storage", ShadowToast.getTextOfLatestToast());

        // With the grant now in place, coming back from settings leads straight to the picker,
        // even with RESULT_CANCELED.
        grant();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        pickerIntent();
    }

    @Test
    public void permissionAnswerReachesLaunchFragment() {
        // A granted answer opens the picker just as a tap would.
        answer(PackageManager.PERMISSION_GRANTED);
        pickerIntent();

        rationale(true);
        answer(PackageManager.PERMISSION_DENIED);
        // A refusal while a rationale is wanted brings the explanation dialog back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        rationale(false);
        answer(PackageManager.PERMISSION_DENIED);
        // A refusal without a rationale ends with a toast and no dialog.
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
    }

    private Intent pickPhoto(String pickedUri) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // A real 30 by 20 PNG on disk, so decoding yields a bitmap whose width can be checked.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        grant();
        tapFrames();
        // Answers the pick with the given URI, and returns whatever LaunchFragment starts next so
        // the caller can check it.
        shadowOf(activity).receiveResult(pickerIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse(pickedUri)));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pickedPhotoOpensTheFrameScreen() throws Exception {
        Intent frameScreen = pickPhoto("content://media/external/images/media/7");
        assertEquals(SriRamaNavamiPhotoFrameSelection.class.getName(), frameScreen.getComponent().getClassName());
        // The path from the DATA column travels as the photo extra, while the decoded bitmap sits
        // in the shared static.
        assertEquals(Gallery.path, frameScreen.getStringExtra("photo"));
        assertEquals(30, LaunchFragment.selectedBitmap.getWidth());
    }

    @Test
    public void unresolvedPickShowsTheErrorAndStays() throws Exception {
        // No provider serves the authority nowhere, so resolving the pick fails and the error
        // toast is shown.
        Intent next = pickPhoto("content://nowhere/images/7");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went embrassing"));
        // The picker intent also sits in the plain started-activity queue. Once it is taken
        // nothing follows, so no frame screen was started.
        assertEquals(Intent.ACTION_PICK, next.getAction());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private SriRamaNavamiPhotoFrameSelection frameScreen() throws Exception {
        // Builds the frame screen with the very intent LaunchFragment produced, after
        // selectedBitmap has been set.
        return Robolectric.buildActivity(SriRamaNavamiPhotoFrameSelection.class,
                pickPhoto("content://media/external/images/media/7")).setup().get();
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same point, 40 ms apart, make a short tap rather than a press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingTheSecondCardPutsTheSecondFrameOverThePhoto() throws Exception {
        SriRamaNavamiPhotoFrameSelection screen = frameScreen();
        ImageView photo = screen.findViewById(R.id.photo);
        assertSame(LaunchFragment.selectedBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        RecyclerView frames = screen.findViewById(R.id.frameList);
        assertEquals(4, frames.getAdapter().getItemCount());

        // Position 1 is the second card. The tap lands at its centre, in the list's own
        // coordinates.
        View second = frames.findViewHolderForAdapterPosition(1).itemView;
        touch(frames, second.getX() + second.getWidth() / 2f, second.getY() + second.getHeight() / 2f);
        ImageView frame = screen.findViewById(R.id.frame);
        // getCreatedFromResId reports which drawable resource the frame view was given, and frame2
        // matches FRAMES[1].
        assertEquals(R.drawable.frame2, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    private static ColorWheelView openPicker(SriRamaNavamiPhotoFrameSelection screen) throws Exception {
        screen.findViewById(R.id.colour).performClick();
        idle();
        // The wheel is only reachable through the dialog's private colorWheel field.
        Field wheel = ColorPickerDialog.class.getDeclaredField("colorWheel");
        wheel.setAccessible(true);
        return (ColorWheelView) wheel.get(ShadowDialog.getLatestDialog());
    }

    @Test
    public void colourPickerPaintsTheBackgroundOnOkOnly() throws Exception {
        SriRamaNavamiPhotoFrameSelection screen = frameScreen();
        View preview = screen.findViewById(R.id.preview);
        ColorWheelView wheel = openPicker(screen);
        // The picker opens with the preview's current colour, which is white on a fresh screen.
        assertEquals(Color.WHITE, wheel.getColor());

        // At 400 pixels the disc has radius 116 and the ring runs from 136 to 176 around (200, 200).
        wheel.layout(0, 0, 400, 400);
        touch(wheel, 258, 200);  // half way out at 3 o'clock: hue 180, saturation 0.5
        touch(wheel, 350, 200);  // right half of the ring at 3 o'clock: value 0.5
        touch(wheel, 50, 200);   // left half of the ring: no change
        int picked = Color.HSVToColor(new float[]{180, 0.5f, 0.5f});
        assertEquals(picked, wheel.getColor());

        ColorWheelView restored = new ColorWheelView(screen);
        // A fresh wheel restored from the saved state must come back with the same colour, as
        // happens when the dialog is rebuilt.
        restored.onRestoreInstanceState(wheel.onSaveInstanceState());
        assertEquals(picked, restored.getColor());

        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // OK hands the chosen colour to the callback, which repaints the preview.
        assertEquals(picked, ((ColorDrawable) preview.getBackground()).getColor());

        wheel = openPicker(screen);
        // Reopened, the picker starts from the colour just applied, because it is seeded from the
        // preview.
        assertEquals(picked, wheel.getColor());
        wheel.layout(0, 0, 400, 400);
        // (200, 142) lies 58 pixels above the centre, inside the disc, so the wheel takes a new
        // colour, and Cancel must leave the preview as it was.
        touch(wheel, 200, 142);
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(picked, ((ColorDrawable) preview.getBackground()).getColor());
    }

    @Test
    public void resizedWheelDrawsItsRingsForTheNewSizeOnly() throws Exception {
        ColorWheelView wheel = new ColorWheelView(activity);
        wheel.layout(0, 0, 400, 400);
        // A second layout at half the size must rebuild the paths. Rings left over from the 400
        // pixel layout would push the bounds past 100.
        wheel.layout(0, 0, 200, 200);
        Field fill = ColorWheelView.class.getDeclaredField("fillPath");
        fill.setAccessible(true);
        RectF bounds = new RectF();
        ((Path) fill.get(wheel)).computeBounds(bounds, true);
        // The left half ring reaches right to the new centre and no further.
        assertEquals(100, bounds.right, 0.5f);
    }
}
