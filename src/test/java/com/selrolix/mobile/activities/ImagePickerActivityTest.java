/*
 * Tests ImagePickerActivity's camera and gallery tabs under Robolectric with native graphics.
 * DeviceCamera keeps the JPEG callback from takePicture in statics, and takePicture in the test
 * then sends it a picture through that callback, as a device would. MediaStoreImages answers
 * gallery queries from an in-memory SQLite table the test fills and registers under the "media"
 * authority. done reads the URIs the picker returns, and the tests check the copies under the
 * app's files/images directory. setUp resets the camera list, the busy flag, the camera feature
 * and Rx's IO scheduler; tearDown resets the Rx hooks.
 */
package com.selrolix.mobile.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.Photos;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.fragments.CameraFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo picker as AttachImageFragment starts it: its camera tab (the test delivers the picture
 * where the device would) and its gallery tab (MediaStore's rows from a provider the test registers).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImagePickerActivityTest.DeviceCamera.class)
public class ImagePickerActivityTest {

    /** The device's camera: takePicture keeps the JPEG callback, and the test delivers the picture to it. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * These fields are static because the test cannot reach the shadow instance; takePicture
         * in the test reads them after the shutter is pressed.
         */
        static Camera.PictureCallback sJpeg;
        static Camera sCamera;
        /**
         * When true, takePicture throws the way a busy camera does; setUp clears it for each test.
         */
        static boolean sBusy;
        /**
         * The real Camera behind this shadow, passed back to the callback as the camera that took
         * the picture.
         */
        @RealObject Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The failure comes before sJpeg is stored, so a failed shutter leaves no callback to
            // deliver to.
            if (sBusy) {
                throw new RuntimeException("takePicture failed");
            }
            sJpeg = jpeg;
            sCamera = mCamera;
        }
    }

    /** MediaStore's images table, as the gallery queries it. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * The test fills this before the gallery queries; query uses it as is, so it must be set
         * first.
         */
        static SQLiteDatabase sRows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: the projection, selection, arguments and sort order go straight
            // to the images table.
            return sRows.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            // Only query is backed; getType, insert, delete and update return null or 0 and change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        // Work scheduled on Rx's IO scheduler runs on the calling thread, so Host.settle is enough
        // to see its results.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // ShadowCamera's camera list is static, so each test starts empty and adds only the
        // cameras it needs.
        ShadowCamera.clearCameraInfo();
        DeviceCamera.sBusy = false;
        // The camera feature is on by default; the last test turns it off to hide the camera tab.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    private static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera gets id 0, the first one a camera lookup would see.
        ShadowCamera.addCameraInfo(0, back);
    }

    private static <T extends Fragment> T fragment(ImagePickerActivity picker, Class<T> type) {
        // Returns the first attached fragment of the given type, or null when the picker has none.
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    // The preview surface appears, the user presses the shutter and the camera hands over the JPEG
    private static Uri takePicture(ImagePickerActivity picker, byte[] jpeg) throws Exception {
        View camera = fragment(picker, CameraFragment.class).getView();
        SurfaceView surface = camera.findViewById(R.id.surfaceview);
        // Robolectric never creates a surface, so every callback registered on the fake holder
        // gets surfaceCreated, as the system would call it.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View shutter = camera.findViewById(R.id.button);
        assertTrue(shutter.isEnabled());
        shutter.performClick();
        assertFalse(shutter.isEnabled()); // until the photo is saved
        // Delivering the bytes starts the save; settle lets it finish, and the strip then holds
        // the new photo.
        DeviceCamera.sJpeg.onPictureTaken(jpeg, DeviceCamera.sCamera);
        Host.settle();
        LinearLayout strip = picker.findViewById(R.id.selected_images_container);
        // Each thumbnail in the strip carries its image's Uri as its tag.
        return (Uri) strip.getChildAt(0).getTag();
    }

    private static Uri[] done(ImagePickerActivity picker) throws Exception {
        picker.findViewById(R.id.done).performClick();
        Host.settle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The extra comes back as a Parcelable[]; arraycopy into a Uri[] throws
        // ArrayStoreException if any element is not a Uri.
        Parcelable[] uris = shadowOf(picker).getResultIntent().getParcelableArrayExtra("selected_image_uris");
        Uri[] result = new Uri[uris.length];
        System.arraycopy(uris, 0, result, 0, uris.length);
        return result;
    }

    @Test
    public void aPhotoTakenIsTurnedUprightShownAndReturnedOnDoneOrDeletedOnCancel() throws Exception {
        addBackCamera();
        // The picture is 40 wide and 30 high as the sensor gives it; once turned upright it must
        // be 30 by 40.
        byte[] sideways = Photos.jpeg(File.createTempFile("camera", ".jpg"), 40, 30, 6);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        Host.settle();

        Uri photo = takePicture(picker, sideways);

        assertEquals(View.GONE, picker.findViewById(R.id.selected_image_empty_message).getVisibility());
        // The photo is saved in the app's external Pictures directory under the Uri's last path
        // segment.
        File taken = new File(mApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment());
        Bitmap upright = BitmapFactory.decodeFile(taken.getPath());
        assertEquals(30, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // EXIF 6: turned a quarter clockwise, the red left half is now on top
        assertTrue(Color.red(upright.getPixel(15, 5)) > 200 && Color.blue(upright.getPixel(15, 5)) < 60);
        assertTrue(Color.blue(upright.getPixel(15, 35)) > 200 && Color.red(upright.getPixel(15, 35)) < 60);
        assertArrayEquals(new Uri[]{photo}, done(picker));
        String name = photo.getLastPathSegment().replace(".jpg", "");
        // done copies the photo into files/images under its own name.
        assertTrue(new File(new File(mApp.getFilesDir(), "images"), name + ".jpg").length() > 0);

        ImagePickerActivity cancelled = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        Host.settle();
        File second = new File(mApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                takePicture(cancelled, sideways).getLastPathSegment());
        assertTrue(second.exists());
        cancelled.findViewById(R.id.cancel).performClick();
        // Cancel deletes the photo taken in that session and answers RESULT_CANCELED.
        assertFalse(second.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void aShutterThatFailsClosesItsProgressAndLetsTheUserTryAgain() throws Exception {
        addBackCamera();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        Host.settle();
        // Set after setup, so only the shutter press fails, not the opening of the camera.
        DeviceCamera.sBusy = true;
        View camera = fragment(picker, CameraFragment.class).getView();
        SurfaceView surface = camera.findViewById(R.id.surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.button).performClick();
        // The progress dialog opened by the press is closed again, and the shutter is enabled for
        // another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(camera.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void galleryTapsSelectAndUnselectAndDoneCopiesTheChosenJpegsIn() throws Exception {
        addBackCamera();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // A null path gives an in-memory database that lives only for this test.
        MediaStoreImages.sRows = SQLiteDatabase.create(null);
        MediaStoreImages.sRows.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, mime_type TEXT, _data TEXT, date_added INTEGER)");
        String[] files = {"porch.jpg", "roof.jpg", "plan.png"};
        for (int i = 0; i < files.length; i++) {
            File file = new File(dcim, files[i]);
            // plan.png gets JPEG bytes too, so only its mime_type keeps it out of the grid;
            // date_added 0, 1 and 2 make plan the newest and porch the oldest.
            Photos.jpeg(file, 40, 30, 1);
            ContentValues row = new ContentValues();
            row.put("mime_type", files[i].endsWith(".jpg") ? "image/jpeg" : "image/png");
            row.put("_data", file.getPath());
            row.put("date_added", i);
            MediaStoreImages.sRows.insert("images", null, row);
        }
        // "media" is MediaStore's authority, so the picker's MediaStore queries land on this
        // provider.
        Robolectric.setupContentProvider(MediaStoreImages.class, "media");
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.settle();
        GridView grid = picker.findViewById(R.id.galleryImagesGridView);
        LinearLayout strip = picker.findViewById(R.id.selected_images_container);
        // newest first, JPEGs only
        assertEquals(2, grid.getCount());

        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals(1, strip.getChildCount());
        assertTrue(((Uri) strip.getChildAt(0).getTag()).toString().endsWith("/porch.jpg"));
        // Tapping an image already selected removes it, and an empty strip shows the empty message
        // again.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals(0, strip.getChildCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.selected_image_empty_message).getVisibility());
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals(2, strip.getChildCount());

        assertEquals(2, done(picker).length);
        File images = new File(mApp.getFilesDir(), "images");
        assertTrue(new File(images, "roof.jpg").length() > 0);
        assertTrue(new File(images, "porch.jpg").length() > 0);
        // Only the two selected JPEGs are copied; plan was never selectable.
        assertFalse(new File(images, "plan.jpg").exists());
    }

    @Test
    public void withoutABackCameraThePickerStillOpensAndWithoutACameraItShowsOnlyTheGallery() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Only a front camera exists: the picker must still open, with the shutter disabled.
        ShadowCamera.addCameraInfo(0, front);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        Host.settle();
        assertFalse(fragment(picker, CameraFragment.class).getView().findViewById(R.id.button).isEnabled());
        // The camera tab stays while the device reports a camera, even though it cannot take
        // pictures.
        assertEquals(2, ((TabLayout) picker.findViewById(R.id.tabs)).getTabCount());

        // With no camera feature, the picker builds neither a camera tab nor a CameraFragment.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        Host.settle();
        TabLayout tabs = picker.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Gallery", tabs.getTabAt(0).getText().toString());
        assertNull(fragment(picker, CameraFragment.class));
    }
}
