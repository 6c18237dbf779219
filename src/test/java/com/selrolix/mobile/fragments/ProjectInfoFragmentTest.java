/*
 * Drives the project info screen end to end under Robolectric. Each test posts a project to the
 * stub server, clicks its row in the dashboard list and replays the started intent into a
 * ProjectActivity_. It then selects drawer entry 1 and reads the ProjectInfoFragment's data
 * binding. One test edits fields, opens both date dialogs, pauses the screen and runs a sync, then
 * reads the project back from the server. The other sets the completion check and finds a
 * completed project read-only, with the labels of its unset dates turned red.
 */
package com.selrolix.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.databinding.ProjectInfoBinding;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.databinding.DataBindingUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Project info inside a project, opened from the dashboard's list and the project's drawer, against the stub
 * server (user bo).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectInfoFragmentTest {
    private Context mApp;
    /**
     * Kept so a test can pause and stop the project screen itself, which is the leaving that must
     * save the edits.
     */
    private ActivityController<ProjectActivity_> mController;
    private ProjectActivity_ mProjectScreen;

    @Before
    public void setUp() throws Exception {
        // Every test starts a fresh host and signs in before any project is posted or opened.
        mApp = Host.start();
        TestApp.signIn(mApp, "bo@staff.example", "bo-pass-2");
    }

    /**
     * Builds a project with a fixed file number and address, posts it through PrmNet_ and returns
     * what postProject returns. The caller keeps that result because its id is what getProject
     * later reads back from the server.
     */
    private Project post(String name, boolean completed) {
        Project project = new Project();
        project.setName(name);
        project.setFileNumber("PI-9001");
        project.setStreet("88 Harbor Rd");
        project.setCity("Seattle");
        project.setState("WA");
        project.setZip("98101");
        project.setProfileId(1);
        project.setEstimateTypeId("44444444-0000-4000-8000-000000000001");
        project.setEstimatorId("33333333-0000-4000-8000-000000000002");
        project.setMyPricingId("66666666-0000-4000-8000-000000000002");
        project.setCompleted(completed);
        // The shared price list name comes from the local store.
        project.setSharedPriceListName(PriceListItemBusi_.getInstance_(mApp).getSharedPriceListName());
        // The price list name is asked of the server for the same zip set above.
        project.setPriceListName(PrmNet_.getInstance_(mApp).getPriceListName("98101"));
        return PrmNet_.getInstance_(mApp).postProject(project);
    }

    /** Opens the project from the dashboard's list, then Project Info from its drawer. */
    private ProjectInfoBinding openInfo(String name) throws Exception {
        DashboardActivity_ dashboard = Host.dashboard(mApp);
        ListView list = dashboard.findViewById(R.id.ProjectList);
        // The list is filled asynchronously, so this waits until its adapter holds more than one
        // entry.
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The loop starts past the header views, which are not project cells. Each row is rebuilt
        // with getView and a null convertView, and every row whose title equals name is clicked,
        // not only the first.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.projectCellTitle)).getText().toString())) {
                // The click goes to the card content view inside the row, not to the row itself.
                row.findViewById(R.id.metal_card_content).performClick();
            }
        }
        // Under Robolectric the dashboard's click only records the intent it starts, so the
        // project screen is built here from that intent.
        Host.until(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        mController = Robolectric.buildActivity(ProjectActivity_.class, intent).setup();
        mProjectScreen = mController.get();
        // Position 1 of the drawer is project info, the same position FormUseTest's drawer helper
        // documents.
        mProjectScreen.onNavigationDrawerItemSelected(1);
        // Both conditions are needed: getBinding below reads the fragment's inflated view, which
        // exists only once the fragment is in the container and created.
        Host.until(() -> mProjectScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProjectInfoFragment
                && mProjectScreen.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        ProjectInfoBinding binding = DataBindingUtil.getBinding(mProjectScreen.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        // The pricing and jurisdiction spinners get their adapters later than the view, so their
        // selections are only readable after this wait.
        Host.until(() -> binding.myPricingSpinner.getAdapter() != null && binding.jurisdictionSpinner.getAdapter() != null);
        return binding;
    }

    @Test
    public void viewAndEditThenSavedOnLeavingAndSynced() throws Exception {
        Project posted = post("Harbor Rd info", false);
        ProjectInfoBinding info = openInfo("Harbor Rd info");

        assertEquals("PI-9001", info.fileNumber.getText().toString());
        // Checks that the screen shows no offline notice while the stub server answers.
        assertFalse(com.selrolix.mobile.Host.shown(mProjectScreen).contains("Offline"));
        assertEquals("Bo Staff", String.valueOf(info.estimatorSpinner.getSelectedItem()));
        assertEquals("Water", String.valueOf(info.estimateTypeSpinner.getSelectedItem()));
        assertEquals("Overhead and profit 20%", String.valueOf(info.myPricingSpinner.getSelectedItem()));
        // An open project's fields are editable, the opposite of what the completed test expects.
        assertTrue(info.fileNumber.isEnabled());

        info.fileNumber.setText("PI-9001-B");
        info.grossLivingArea.setText("1850");
        info.projectNotes.setText("Water under the sink");
        // Index 1 of the jurisdiction spinner is the value the server copy is expected to hold
        // after the sync.
        info.jurisdictionSpinner.setSelection(1);
        // The window is laid out before the date fields are clicked.
        Host.layout(mProjectScreen.getWindow().getDecorView());
        info.dateBegan.performClick();
        // Idling the main looper commits the dialog fragment's transaction, so the tag lookup
        // below can find it.
        shadowOf(Looper.getMainLooper()).idle();
        // The date dialogs live in the info fragment's child manager, not in the activity's.
        FragmentManager dialogs = mProjectScreen.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        assertNotNull(dialogs.findFragmentByTag("JOB_BEGAN"));
        // After the first click only the began dialog exists, so each field opens its own dialog.
        assertNull(dialogs.findFragmentByTag("JOB_COMPLETED"));
        info.dateCompleted.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialogs.findFragmentByTag("JOB_COMPLETED"));

        // Pausing and stopping the project screen is the leaving that must store the edits. The
        // sync after it can only send what is already stored.
        mController.pause().stop();
        assertTrue(SyncScheduler_.getInstance_(mApp).sync(true, false)); // as the dashboard does when it is back
        Host.runRequestedSync(mApp);

        // The project is read from the server, not from the local store, so these checks prove the
        // edits were uploaded. The gross living area typed as text comes back as an Integer.
        Project synced = PrmNet_.getInstance_(mApp).getProject(posted.getId());
        assertEquals("PI-9001-B", synced.getFileNumber());
        assertEquals(Integer.valueOf(1850), synced.getGrossLivingArea());
        assertEquals("Water under the sink", synced.getProjectNotes());
        assertEquals("King County", synced.getJurisdiction());
    }

    @Test
    public void completedIsReadOnlyAndValidationMarksMissingFieldsRed() throws Exception {
        post("Harbor Rd done", true);
        // Static, and set before openInfo, so the fragment sees it when it is created.
        ProjectInfoFragment.sValidateForCompletion = true; // as the complete screen asks
        ProjectInfoBinding info = openInfo("Harbor Rd done");

        assertFalse(info.fileNumber.isEnabled());
        assertFalse(info.dateBegan.isEnabled());
        assertFalse(info.estimatorSpinner.isEnabled());
        // The labels turn red only after the form is checked, hence the wait. post sets a file
        // number and an estimate type but no dates, so only the two date labels are flagged.
        Host.until(() -> info.dateBeganLabel.getCurrentTextColor() == Color.RED);
        assertEquals(Color.RED, info.dateCompletedLabel.getCurrentTextColor());
        assertNotEquals(Color.RED, info.fileNumberLabel.getCurrentTextColor());
        assertNotEquals(Color.RED, info.estimateTypeSpinnerLabel.getCurrentTextColor());
    }
}
