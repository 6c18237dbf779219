/*
 * Robolectric tests drive the Complete screen of a project that setUp downloads. Each test opens
 * the project with OpenProject.start and clicks the third drawer row to put the Complete screen in
 * the container. It then reads the screen's text through Host.shown. The tests check that the
 * totals appear only once the requested sync has run, and that an offline message replaces them.
 * They cover both dialogs behind COMPLETE PROJECT: the one for incomplete project info and the
 * confirm dialog. They also check that a completed project disables editing until EDIT PROJECT
 * reopens it.
 */
package com.selrolix.mobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.LineItemDetailsFragmentActivity_;
import com.selrolix.mobile.activities.LineItemEditActivity_;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.selrolix.mobile.fragments.OpenProject.shownGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Complete screen: group subtotals, the server's totals after a sync, completing and editing the project.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimateCompleteTest {
    /**
     * Application context from TestApp.start, reassigned before each test and passed to every
     * business singleton and Host helper here.
     */
    private Context mApp;
    /**
     * Local id of the project OpenProject.download stored; both OpenProject.start and the
     * ProjectBusi_ lookups take it.
     */
    private long mProjectId;

    /**
     * The app has to be started before the download, because download takes the started context.
     */
    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        mProjectId = OpenProject.download(mApp);
    }

    @Test
    public void completeProject() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        ListView drawer = activity.findViewById(R.id.NavList);
        // Position 2 is the Complete row, after Estimate and Project Info; the row view, position
        // and id are all given as 2.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // Lets the switch to the Complete screen finish before the sync runs.
        Host.settle(200);
        // The totals come from the server, so they can only appear after the sync the screen
        // requested is run here.
        Host.runRequestedSync(mApp);
        View complete = activity.findViewById(R.id.container);
        // Polls until the grand total is shown; reading the screen earlier would catch it without
        // totals.
        Host.until(() -> Host.shown(complete).contains("$407.76"));

        String shown = Host.shown(complete);
        // The Kitchen group row shows the same 338.40 as the overall Subtotal, since the project
        // holds only that group.
        assertTrue(shown, shown.contains("Kitchen\n$338.40\n"));
        // Each label must be followed by its value and a newline; the parts add up as 338.40 +
        // 0.00 + 1.40 + 67.96 = 407.76.
        for (String total : new String[]{"Subtotal\n$338.40", "Sales tax\n$0.00", "Labor minimums\n$1.40", "Adjustments\n$67.96", "Grand total\n$407.76"}) {
            assertTrue(shown, shown.contains(total + "\n"));
        }

        // without the job's end date the project info is incomplete: the dialog leads to Project Info
        Button status = (Button) Host.find(complete, "COMPLETE PROJECT");
        status.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Project Info Incomplete", shadowOf(dialog).getTitle().toString());
        // This dialog's positive button navigates instead of completing: the container then holds
        // ProjectInfoFragment and the project stays not completed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProjectInfoFragment);
        assertFalse(ProjectBusi_.getInstance_(mApp).getProjectById(mProjectId).isCompleted());

        // Writing jobCompleted straight to the database supplies the end date the dialog asked
        // for, without going through the Project Info form.
        ContentValues ended = new ContentValues();
        ended.put("jobCompleted", System.currentTimeMillis());
        ProjectBusi_.getInstance_(mApp).updateProject(ended, mProjectId);
        // Reopens the Complete screen after the update so the click below acts on the changed
        // project.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        Host.settle(200);
        Host.find(activity.findViewById(R.id.container), "COMPLETE PROJECT").performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the info complete, the dialog is the confirm one, whose positive button reads
        // COMPLETE.
        assertEquals("COMPLETE", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertTrue(ProjectBusi_.getInstance_(mApp).getProjectById(mProjectId).isCompleted());
        // Completing also starts the dashboard; getNextStartedActivity takes that intent off the
        // queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineTheTotalsWaitForAConnection() throws Exception {
        // Set before OpenProject.start, so the project opens already offline.
        new DefaultPreferences_(mApp).offlineMode().put(true);
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        ListView drawer = activity.findViewById(R.id.NavList);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        Host.settle(200);

        View complete = activity.findViewById(R.id.container);
        String shown = Host.shown(complete);
        // The offline notice must be at the very top; the checks below keep the button while no
        // group name and no dollar amount appear.
        assertTrue(shown, shown.startsWith("Offline\nConnect to the internet to see the totals.\n"));
        assertTrue(shown, shown.contains("COMPLETE PROJECT"));
        assertFalse(shown, shown.contains("Kitchen"));
        assertFalse(shown, shown.contains("$"));
    }

    @Test
    public void completedProjectIsReadOnlyUntilEdited() throws Exception {
        ProjectBusi_ projects = ProjectBusi_.getInstance_(mApp);
        // The project is completed in the database before the activity opens, so every check sees
        // the read-only state from the start.
        projects.completeProject(projects.getProjectById(mProjectId), true);
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);

        TabLayout tabs = activity.findViewById(R.id.mTabStrip);
        // Only the group's tab is left (no add tab after it), and the add button is gone.
        assertEquals(1, tabs.getTabCount());
        assertEquals(View.GONE, activity.findViewById(R.id.mFab).getVisibility());
        GroupFragment group = shownGroup(activity);
        group.getView().findViewById(R.id.group_cell_button).performClick();
        // The group's Edit entry is still in the menu but disabled.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_group_edit).isEnabled());
        ListView lineItems = group.getView().findViewById(R.id.group_cell_line_item_list);
        // performLongClick returns false when nothing handles the long press, so no selection
        // starts and no delete action appears.
        assertFalse(lineItems.getChildAt(0).findViewById(R.id.metal_card_content).performLongClick());
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.action_delete));
        // A plain click still opens the line item details; the intent it starts is fed to a
        // freshly built details activity.
        lineItems.getChildAt(0).findViewById(R.id.metal_card_content).performClick();
        ActivityController<LineItemDetailsFragmentActivity_> details = Robolectric.buildActivity(
                LineItemDetailsFragmentActivity_.class, shadowOf(activity).getNextStartedActivity()).setup();
        Toolbar toolbar = details.get().findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_search).isVisible());
        details.get().findViewById(R.id.line_item_cardview).performClick();
        // The details activity is paused, as when the edit screen covers it, before the edit
        // activity is built from the intent the card click started.
        details.pause();
        Activity edit = Robolectric.buildActivity(LineItemEditActivity_.class,
                shadowOf(details.get()).getNextStartedActivity()).setup().get();
        // The edit screen opens, but its quantity and activity inputs are disabled.
        assertFalse(edit.findViewById(R.id.quantity_edit_text).isEnabled());
        assertFalse(edit.findViewById(R.id.activity_spinner).isEnabled());

        ListView drawer = activity.findViewById(R.id.NavList);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        Host.settle(200);
        // EDIT PROJECT on the Complete screen reopens the project, and the button then reads
        // COMPLETE PROJECT again.
        Host.find(activity.findViewById(R.id.container), "EDIT PROJECT").performClick();
        Host.settle(200);
        assertFalse(projects.getProjectById(mProjectId).isCompleted());
        assertNotNull(Host.find(activity.findViewById(R.id.container), "COMPLETE PROJECT"));
    }
}
