/*
 * Drives a line item's photo from the attach-image screen into the full-screen viewer, once before
 * a sync and once after it, and checks what an unbound viewer layout shows. The main test opens a
 * project through Photos and takes the first line item of its first group. It hands a picked photo
 * back as the result of the activity the attach screen started for a result. It then calls show,
 * which taps a grid cell and builds the viewer from the intent that tap started. Each viewer check
 * waits until Glide has put a bitmap drawable into the PhotoView, and the second check runs on a
 * rebuilt attach screen after the requested sync reported success.
 */
package com.selrolix.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.databinding.DataBindingUtil;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.selrolix.mobile.Host;
import com.selrolix.mobile.Photos;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.busi.GroupBusi_;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.databinding.ImagesBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A line item's photo full screen, as a tap in its images grid opens it: the local file before the
 * image sync, the server's image, requested with the sign-in header, after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesActivityTest {

    @Test
    public void aTappedPhotoIsShownFullScreenFromItsFileAndOnceUploadedFromTheServer() throws Exception {
        Context app = TestApp.start();
        TestApp.signIn(app, "ann@field.example", "ann-pass-1");
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Project project = new Project();
        project.setName("Birch St photos");
        project.setZip("97401");
        long projectId = Photos.openProject(app, project);
        // get(0) and next() assume the opened project has at least one group and that its first
        // group has a line item; otherwise these calls throw.
        long groupId = GroupBusi_.getInstance_(app).getGroupsWithSubtotal(projectId).get(0).get_id();
        long lineItemId = LineItemBusi_.getInstance_(app).getLineItems(groupId, false).iterator().next().get_id();
        Intent attach = EstimateAttachImageActivity_.intent(app).mProjectId(projectId).mLineItemId(lineItemId).get();
        Activity images = Robolectric.buildActivity(EstimateAttachImageActivity_.class, attach).setup().get();
        Host.settle();
        Uri photo = Photos.picked(app);
        // The result is paired with the intent the screen itself started, so this needs the attach
        // screen to have started an activity for a result by now. The photo travels as a
        // one-element Uri array under "selected_image_uris".
        shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_image_uris", new Uri[]{photo}));
        Host.settle();

        PhotoView local = show(images);
        // The PhotoView counts as loaded only once its drawable is a GlideBitmapDrawable.
        Host.until(() -> local.getDrawable() instanceof GlideBitmapDrawable);

        // The sync must report success before the screen is rebuilt from the same intent, so that
        // the second viewer's image comes after the sync.
        assertTrue(Host.runRequestedSync(app));
        images = Robolectric.buildActivity(EstimateAttachImageActivity_.class, attach).setup().get();
        Host.settle();
        PhotoView server = show(images);
        Host.until(() -> server.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void aBindingWithNoViewModelYetShowsThePlaceholder() throws Exception {
        Context app = TestApp.start();
        ImagesBinding binding = DataBindingUtil.inflate(LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)),
                R.layout.activity_images_view, null, false);
        binding.executePendingBindings();
        // With no view model bound, executePendingBindings leaves the ImageView with the drawable
        // built from ic_rect, and the shadow reports which resource that drawable came from.
        assertEquals(R.drawable.ic_rect, shadowOf(binding.ivPhoto.getDrawable()).getCreatedFromResId());
    }

    // Taps the first photo of the grid and starts the viewer it asks for
    private static PhotoView show(Activity images) {
        GridView grid = images.findViewById(R.id.grid_view);
        // The cell at child index 3 is the one tapped; getChildAt counts only the laid-out
        // children.
        View cell = grid.getChildAt(3);
        // The tap lands at the cell's centre: a cell with left 300 and width 200 gives x = 300 +
        // 200 / 2 = 400.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp, so the grid sees an immediate tap rather than a long
        // press.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper for 200 ms lets the grid's posted click run, so that the viewer
        // intent has been started before it is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent viewer = shadowOf(images).getNextStartedActivity();
        // The viewer is built from the exact intent the tap produced, so any extras the grid put
        // on it reach ImagesActivity_.
        Activity shown = Robolectric.buildActivity(ImagesActivity_.class, viewer).setup().get();
        return shown.findViewById(R.id.iv_photo);
    }
}
