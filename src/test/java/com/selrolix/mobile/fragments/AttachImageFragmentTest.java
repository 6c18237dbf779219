/*
 * Covers the attach-image screen for a line item and the attach-image control on a form page,
 * under Robolectric with native graphics so grid cells get real sizes. Photos arrive the way the
 * picker returns them: a result intent whose "selected_image_uris" extra is built by picked. touch
 * sends a down/up pair to a grid cell, with the main looper advanced in between, so taps and long
 * presses reach the grid's own handlers. shownFormAttachImage searches the fragment tree for the
 * control on the visible form page. setUp signs in and grants storage and camera permissions; the
 * last test revokes them to see the request flow.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.Photos;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.EstimateAttachImageActivity_;
import com.selrolix.mobile.activities.ImagePickerActivity;
import com.selrolix.mobile.activities.LineItemDetailsFragmentActivity_;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.GroupBusi_;
import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.fragments.forms.FormFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachImageFragmentTest {

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        shadowOf((Application) mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void lineItemPhotosOpenThePickerWhenNoneAreShownAndLongPressSelectsTheOnesToDelete() throws Exception {
        Project project = new Project();
        project.setName("Maple St photos");
        project.setZip("97401");
        // Profile 1 gives the project a line item to attach to.
        project.setProfileId(1);
        long projectId = Photos.openProject(mApp, project);
        long groupId = GroupBusi_.getInstance_(mApp).getGroupsWithSubtotal(projectId).get(0).get_id();
        long lineItemId = LineItemBusi_.getInstance_(mApp).getLineItems(groupId, false).iterator().next().get_id();

        Activity details = Robolectric.buildActivity(LineItemDetailsFragmentActivity_.class,
                LineItemDetailsFragmentActivity_.intent(mApp).mProjectId(projectId).mAddNewItem(false)
                        .mLineItemId(lineItemId).mEnableEditing(true).get()).setup().get();
        Host.settle();
        details.findViewById(R.id.images_cardview).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        Activity attach = Robolectric.buildActivity(EstimateAttachImageActivity_.class, next).setup().get();
        Host.settle();
        // With no images shown yet, the attach screen starts the picker by itself.
        Intent picker = shadowOf(attach).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(attach).receiveResult(picker, Activity.RESULT_OK, picked(Photos.picked(mApp)));
        Host.settle();
        // The camera menu starts another activity for a result; its answer adds a second photo.
        shadowOf(attach).clickMenuItem(R.id.action_camera);
        shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                picked(Photos.picked(mApp)));
        Host.settle();
        List<Long> ids = LineItemBusi_.getInstance_(mApp).getLineItem(lineItemId).getImageIds();
        // Two attaches give two ids, in the order they were attached.
        assertEquals(2, ids.size());
        GridView grid = attach.findViewById(R.id.grid_view);
        // a header row of three cells, then the images
        assertEquals(ids.get(0).longValue(), grid.getItemIdAtPosition(3));
        assertEquals(ids.get(1).longValue(), grid.getItemIdAtPosition(4));
        // each photo fills its square cell (within the cell's padding)
        View cell = grid.getChildAt(3 - grid.getFirstVisiblePosition());
        View photo = cell.findViewById(R.id.attachedLineItemImageView);
        // Cells are square, so the photo's height equals the cell height minus its vertical
        // padding.
        assertEquals(cell.getWidth(), cell.getHeight());
        assertEquals(cell.getHeight() - cell.getPaddingTop() - cell.getPaddingBottom(), photo.getHeight());

        // Holding for the tap timeout plus the long-press timeout, plus 100 ms of margin, makes a
        // long press that starts selection on position 3.
        touch(grid, 3, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        touch(grid, 4, 0);
        // Tapping 4 selects it and tapping 3 again deselects it, so the title reads "1 selected"
        // and only the second image is chosen.
        touch(grid, 3, 0);
        EstimateAttachImageFragment fragment = (EstimateAttachImageFragment) ((FragmentActivity) attach)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("1 selected", fragment.mActionMode.getTitle().toString());
        // Delete runs through the action mode's own menu, as the toolbar button would.
        fragment.mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        Host.settle();

        assertEquals(Collections.singletonList(ids.get(0)), LineItemBusi_.getInstance_(mApp).getLineItem(lineItemId).getImageIds());
        // The deleted image's row is kept and marked deleted; only the line item's list drops it.
        assertTrue(ImageInfoBusi_.getInstance_(mApp).getImageInfo(ids.get(1)).isDeleted());
        assertEquals(ids.get(0).longValue(), grid.getItemIdAtPosition(3));
        // Three header cells plus one image leaves nothing at position 4, hence -1.
        assertEquals(-1, grid.getItemIdAtPosition(4));
    }

    @Test
    public void formPhotosAreKeptUnderTheControlsFormKeyWhichItsAnswerRecords() throws Exception {
        Project project = new Project();
        project.setName("Elm St inspection");
        project.setZip("97401");
        project.setProfileId(2);
        project.setIsForm(true);
        project.setFormId("88888888-0000-4000-8000-000000000001");
        project.setFormQuality("Standard");
        long projectId = Photos.openProject(mApp, project);
        Activity screen = Robolectric.buildActivity(ProjectActivity_.class,
                ProjectActivity_.intent(mApp).mProjectId(projectId).get()).setup().get();
        Host.settle();
        FormAttachImageFragment control = null;
        // Pages forward at most twelve times, settling after each Next, until the shown page holds
        // an attach-image control.
        for (int page = 0; page < 12 && control == null; page++) {
            control = shownFormAttachImage(((FragmentActivity) screen).getSupportFragmentManager());
            if (control == null) {
                screen.findViewById(R.id.next).performClick();
                Host.settle();
            }
        }
        assertEquals("Photos of the damage", ((TextView) control.getView().findViewById(R.id.label)).getText().toString());

        control.getView().findViewById(R.id.camera_button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Two photos come back from one picker result.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked(Photos.picked(mApp), Photos.picked(mApp)));
        Host.settle();

        List<FormAnswer> answers = FormAnswerBusi_.getInstance_(mApp).getFormAnswersWithControlId(projectId, "11");
        // The control keeps a single answer, whatever the number of photos.
        assertEquals(1, answers.size());
        FormAnswerBusi_.getInstance_(mApp).loadFullAnswer(answers.get(0));
        // The answer's value is the form key under which the control's images are stored and
        // looked up.
        String formKey = new SingleAnswerAdapter(answers.get(0)).getValue();
        List<Long> ids = ImageInfoBusi_.getInstance_(mApp).getImageIdsForFormControl(projectId, formKey);
        assertEquals(2, ids.size());
        GridView grid = control.getView().findViewById(R.id.grid_view);
        // The control's grid has no header, so the images start at position 0.
        assertEquals(ids.get(0).longValue(), grid.getItemIdAtPosition(0));
        assertEquals(ids.get(1).longValue(), grid.getItemIdAtPosition(1));
        // the look-ups of the control's photos closed their cursors
        Host.settle();
        // ShadowCloseGuard records a stack trace for each resource left open; any that passes
        // through getImageIdsForFormControl fails the test.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Arrays.toString(open.getStackTrace()).contains("getImageIdsForFormControl"));
        }
    }

    @Test
    public void withoutPermissionsThePickerWaitsForThemAndAPhotoAttachedTwiceIsKeptOnce() throws Exception {
        // Both permissions start denied, so the screen must ask for them before picking.
        shadowOf((Application) mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Project project = new Project();
        project.setName("Fir St photos");
        project.setZip("97401");
        long projectId = Photos.openProject(mApp, project);
        long groupId = GroupBusi_.getInstance_(mApp).getGroupsWithSubtotal(projectId).get(0).get_id();
        long lineItemId = LineItemBusi_.getInstance_(mApp).getLineItems(groupId, false).iterator().next().get_id();
        Activity attach = Robolectric.buildActivity(EstimateAttachImageActivity_.class,
                EstimateAttachImageActivity_.intent(mApp).mProjectId(projectId).mLineItemId(lineItemId).get()).setup().get();
        Host.settle();
        // Android's permission dialog, not the picker
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(attach).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(attach).getLastRequestedPermission();
        // Both permissions are requested together, storage first.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(asked.requestedPermissions));

        // Granting both and delivering the result lets the screen go on to start the picker.
        shadowOf((Application) mApp).grantPermissions(asked.requestedPermissions);
        attach.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(attach).getNextStartedActivityForResult().intent;
        Uri photo = Photos.picked(mApp);
        shadowOf(attach).receiveResult(picker, Activity.RESULT_OK, picked(photo));
        Host.settle();
        shadowOf(attach).clickMenuItem(R.id.action_camera);
        // The same URI comes back through the camera action, so the attach is refused.
        shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(photo));
        Host.settle();

        // The repeated photo is kept once, and the user is told so.
        assertEquals(1, LineItemBusi_.getInstance_(mApp).getLineItem(lineItemId).getImageIds().size());
        assertEquals("Image(s) already attached", ShadowToast.getTextOfLatestToast());
    }

    // The attach-image control on the form's page now shown
    private static FormAttachImageFragment shownFormAttachImage(FragmentManager fragments) {
        // Depth-first: a visible FormFragment is checked only for a direct child control; every
        // added fragment's children are then searched. The first control found is returned, or
        // null if there is none.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof FormFragment && fragment.getUserVisibleHint()) {
                for (Fragment inner : fragment.getChildFragmentManager().getFragments()) {
                    if (inner instanceof FormAttachImageFragment) {
                        return (FormAttachImageFragment) inner;
                    }
                }
            }
            FormAttachImageFragment found = fragment.isAdded() ? shownFormAttachImage(fragment.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent picked(Uri... uris) {
        // The varargs array goes in as a single array extra under the key the screens read.
        return new Intent().putExtra("selected_image_uris", uris);
    }

    // A finger on the grid's cell at a position, held for holdMillis
    private static void touch(GridView grid, int position, long holdMillis) {
        // Child views are indexed from the first visible position, not from the adapter position.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Both events share one down time so the grid treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by holdMillis lets the tap and long-press callbacks due in that
        // time run while the finger is down.
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A further 200 ms lets work posted on the up event, such as click handling, run before
        // the next touch.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
