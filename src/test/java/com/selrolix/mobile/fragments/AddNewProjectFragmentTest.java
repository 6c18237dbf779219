/*
 * Exercises the add-project screen, reached from the dashboard's floating button, against the stub
 * server. It covers field validation, offline creation, address suggestions, a rotation, GPS
 * address filling, and generating an estimate from an existing project. setUp signs in, posts a
 * project named "Walnut St existing" so the duplicate-name check has something to match, and opens
 * the dashboard. The helpers run in a fixed order: open waits for the profile spinner to fill;
 * fill and select set the form; add presses the menu button; confirmAndOpen or opened waits for
 * the confirmation dialog and the ProjectActivity_ intent, then loads the project from that
 * intent's "projectId" extra. FedGeocoder replaces Android's geocoder in the GPS test.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.AddNewProjectActivity_;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.network.PrmNet_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New Project (and Generate Estimate) as a signed-in user reaches it from the dashboard's add button, against
 * the stub server (user bo, so that the seeded user's list stays as other tests find it).
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewProjectFragmentTest {
    private Context mApp;
    private DashboardActivity_ mDashboard;
    /**
     * Kept so a test can recreate or destroy the add screen after opening it.
     */
    private ActivityController<AddNewProjectActivity_> mController;
    private AddNewProjectActivity_ mAdd;
    /**
     * Set by opened; the offline test relaunches the project screen from it.
     */
    private Intent mProjectScreen;

    @Before
    public void setUp() throws Exception {
        mApp = Host.start();
        TestApp.signIn(mApp, "bo@staff.example", "bo-pass-2");
        Project existing = new Project();
        existing.setName("Walnut St existing");
        // Posted directly to the server so that typing this name on the form triggers the "already
        // existing" error.
        PrmNet_.getInstance_(mApp).postProject(existing);
        mDashboard = Host.dashboard(mApp);
    }

    private void open(Intent intent) throws InterruptedException {
        mController = Robolectric.buildActivity(AddNewProjectActivity_.class, intent).setup();
        mAdd = mController.get();
        // The profile spinner fills after the screen starts, and select throws when an item is
        // missing, so nothing is chosen until it has items.
        Host.until(() -> ((Spinner) mAdd.findViewById(R.id.profile)).getCount() > 0);
    }

    private void openNewProject() throws InterruptedException {
        mDashboard.findViewById(R.id.fab).performClick();
        // Replays the intent the button started, building the add screen through open.
        open(shadowOf(mDashboard).getNextStartedActivity());
    }

    private EditText field(int id) {
        return mAdd.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    /**
     * Matches items by their string value. For example, "Residential" is found at whatever
     * position the loaded profile list gives it.
     */
    private void select(int spinnerId, String item) {
        Spinner spinner = mAdd.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // Lays out the window after setSelection so the selection takes effect before the
                // next field is set.
                Host.layout(mAdd.getWindow().getDecorView());
                return;
            }
        }
        // Reached when no item's text equals the requested one, failing the test at once.
        throw new AssertionError(item + " is not offered");
    }

    /**
     * Sets the six text fields; an empty string leaves a field blank so its required-field check
     * fires.
     */
    private void fill(String name, String fileNumber, String street, String city, String state, String zip) {
        type(R.id.project_name, name);
        type(R.id.file_number, fileNumber);
        type(R.id.street, street);
        type(R.id.city, city);
        type(R.id.state, state);
        type(R.id.zipCode, zip);
    }

    private void add() {
        // The menu's add action runs validation and, if the form passes, shows the confirmation
        // dialog that confirmAndOpen answers.
        shadowOf(mAdd).clickMenuItem(R.id.add);
    }

    /** Confirms the add and waits for the project screen; returns the project it opens. */
    private Project confirmAndOpen() throws InterruptedException {
        // Waits until the confirmation dialog is actually showing before its positive button is
        // pressed.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return opened(mAdd);
    }

    private Project opened(android.app.Activity from) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued while polling; it is taken with
        // getNextStartedActivity only once it targets ProjectActivity_.
        Host.until(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ProjectActivity_.class.getName());
        });
        mProjectScreen = shadowOf(from).getNextStartedActivity();
        // The project is loaded by the local id in the "projectId" extra, defaulting to 0 if the
        // extra is absent.
        return ProjectBusi_.getInstance_(mApp).getProjectById(mProjectScreen.getLongExtra("projectId", 0));
    }

    @Test
    public void createChecksEachFieldThenPostsAndOpensTheProject() throws Exception {
        openNewProject();
        // a sync that ends while the screen is open (as the dashboard's may) generates no estimate
        assertTrue(com.selrolix.mobile.syncAdapter.SyncScheduler_.getInstance_(mApp).sync());
        Host.runRequestedSync(mApp);

        // Every field is wrong at once: the name duplicates the posted project, the file number
        // and street are empty, "Oregano" is not a state, and "974" is three digits short of a
        // zip.
        fill("Walnut St existing", "", "", "Eugene", "Oregano", "974");
        add();
        // The zip error is the one the test waits for before reading the others.
        Host.until(() -> field(R.id.zipCode).getError() != null);
        assertEquals("Walnut St existing " + mApp.getString(R.string.already_existing_nickname), String.valueOf(field(R.id.project_name).getError()));
        assertEquals("File number is required", String.valueOf(field(R.id.file_number).getError()));
        assertEquals("Street is required", String.valueOf(field(R.id.street).getError()));
        assertEquals(mApp.getString(R.string.validation_error_state), String.valueOf(field(R.id.state).getError()));
        assertEquals(mApp.getString(R.string.validation_error_zipcode_length), String.valueOf(field(R.id.zipCode).getError()));
        // "99999" passes the length check but has no price list, so a second, different zip error
        // appears.
        type(R.id.zipCode, "99999");
        add();
        Host.until(() -> mApp.getString(R.string.validation_error_zipcode_priceList).equals(String.valueOf(field(R.id.zipCode).getError())));

        // The state is typed as "Oregon" and is stored as "OR".
        fill("Maple Ave leak", "WL-8001", "1200 Oak St", "Eugene", "Oregon", "97401");
        select(R.id.profile, "Residential");
        select(R.id.projectType, "Estimate");
        add();
        Project project = confirmAndOpen();

        assertEquals("OR", project.getState());
        Project posted = PrmNet_.getInstance_(mApp).getProject(project.getId());
        assertEquals("Maple Ave leak", posted.getName());
        assertEquals("WL-8001", posted.getFileNumber());
        // Choosing "Residential" posts profile id 1.
        assertEquals(1, posted.getProfileId());
    }

    @Test
    public void offlineTheProjectIsStoredAndALaterSyncPostsIt() throws Exception {
        openNewProject();
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before the sync.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the confirmed project is stored only locally.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        fill("Fir St offline", "OF-8002", "455 Pine Ave", "Eugene", "OR", "97402");
        select(R.id.profile, "Residential");
        select(R.id.projectType, "Estimate");
        add();
        Project project = confirmAndOpen();
        assertEquals("00000000-0000-0000-0000-000000000000", project.getId());
        // The add screen is torn down before the project screen is recreated from the saved
        // intent.
        mController.pause().stop().destroy();
        Robolectric.buildActivity(ProjectActivity_.class, mProjectScreen).create(); // opened, so to be synced

        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(com.selrolix.mobile.syncAdapter.SyncScheduler_.getInstance_(mApp).sync());
        Host.runRequestedSync(mApp);
        // After the sync, the local row holds a server id, under which the server has the offline
        // project's name.
        String id = ProjectBusi_.getInstance_(mApp).getProjectById(project.get_id()).getId();
        assertEquals("Fir St offline", PrmNet_.getInstance_(mApp).getProject(id).getName());
    }

    @Test
    public void addressVerificationOffersTheSuggestedAddress() throws Exception {
        openNewProject();

        // The zip "97402" does not match the verified address, which suggests "97401" instead.
        fill("Oak St zip fix", "WL-8003", "1200 Oak St", "Eugene", "OR", "97402");
        select(R.id.profile, "Residential");
        select(R.id.projectType, "Estimate");
        add();
        // The suggested address is preselected; the first add only shows both choices.
        Host.until(() -> ((RadioButton) mAdd.findViewById(R.id.mSuggestedAddressRadioButton)).isChecked());
        assertTrue(((TextView) mAdd.findViewById(R.id.mAddressEnteredRadioButton)).getText().toString().contains("97402"));
        assertTrue(((TextView) mAdd.findViewById(R.id.mSuggestedAddressRadioButton)).getText().toString().contains("97401"));
        // The second add accepts the checked suggestion, so the server receives "97401".
        add();
        Project project = confirmAndOpen();

        assertEquals("97401", PrmNet_.getInstance_(mApp).getProject(project.getId()).getZip());
    }

    @Test
    public void afterARotationTheScreenAddsTheProjectItShows() throws Exception {
        openNewProject();
        // recreate returns a new activity instance, so mAdd is replaced and the spinner wait
        // repeats for that instance.
        mAdd = mController.recreate().get();
        Host.until(() -> ((Spinner) mAdd.findViewById(R.id.profile)).getCount() > 0);
        fill("Cedar Ln turned", "WL-8005", "1200 Oak St", "Eugene", "OR", "97401");
        select(R.id.profile, "Residential");
        select(R.id.projectType, "Estimate");
        add();
        assertEquals("Cedar Ln turned", confirmAndOpen().getName());
    }

    /** Android's geocoder, answering with the address the test feeds it. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        static List<Address> sAddresses;

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the screen use it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the address the test stored, whatever the coordinates; sAddresses is static,
            // so it must be set before the GPS button is pressed.
            return sAddresses;
        }
    }

    @Test
    @Config(shadows = FedGeocoder.class)
    public void gpsButtonFillsTheAddressOfTheCurrentLocation() throws Exception {
        // Fine location is granted and a GPS fix is simulated before the screen opens, so the
        // button has a location to look up.
        shadowOf((Application) mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.05);
        here.setLongitude(-123.09);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1200 Oak St");
        address.setAddressLine(1, "Eugene, OR 97401");
        address.setAddressLine(2, "USA");
        address.setLocality("Eugene");
        // Admin area "Oregon" is filled into the state field as "OR".
        address.setAdminArea("Oregon");
        address.setPostalCode("97401");
        FedGeocoder.sAddresses = Collections.singletonList(address);
        openNewProject();

        mAdd.findViewById(R.id.project_gps_btn).performClick();

        assertEquals("1200 Oak St", field(R.id.street).getText().toString());
        assertEquals("Eugene", field(R.id.city).getText().toString());
        assertEquals("OR", field(R.id.state).getText().toString());
        assertEquals("97401", field(R.id.zipCode).getText().toString());

        // an address with no state (admin area) fills the rest, the state left empty
        address.setAdminArea(null);
        // The state field is cleared first, so the empty result shows nothing was filled there.
        type(R.id.state, "");
        mAdd.findViewById(R.id.project_gps_btn).performClick();
        assertEquals("", field(R.id.state).getText().toString());
        assertEquals("97401", field(R.id.zipCode).getText().toString());
    }

    @Test
    public void generateEstimateWithNoProfileToOfferCloses() throws Exception {
        Project project = new Project();
        project.setName("Cedar Ln");
        project.setProfileId(99); // neither it nor profile 240 is among the user's profiles
        // Stored locally only, under a profile the user does not have.
        long id = ProjectBusi_.getInstance_(mApp).addProject(project);
        // The "project_id" extra opens the screen for an existing project rather than as a blank
        // new one.
        mAdd = Robolectric.buildActivity(AddNewProjectActivity_.class, new Intent(mApp, AddNewProjectActivity_.class).putExtra("project_id", id)).setup().get();
        // Having no profile to offer, the screen finishes itself and explains why in a toast.
        Host.until(() -> mAdd.isFinishing());
        assertEquals("New projects cannot be created in this profile.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formProjectGeneratesAnEstimateAfterASync() throws Exception {
        openNewProject();
        fill("Birch Rd inspection", "IN-8004", "1200 Oak St", "Eugene", "OR", "97401");
        // A forms profile offers "Form" as the project type, and then a form type and a form
        // quality to choose.
        select(R.id.profile, "Inspections (forms)");
        select(R.id.projectType, "Form");
        select(R.id.formType, "Room damage inspection");
        select(R.id.formQuality, "Standard");
        add();
        Project form = confirmAndOpen();
        assertTrue(form.isForm());
        // The chosen quality is posted along with the form project.
        assertEquals("Standard", PrmNet_.getInstance_(mApp).getProject(form.getId()).getFormQuality());
        mController.pause().stop().destroy();

        // as the form's complete screen starts it
        open(new Intent(mApp, AddNewProjectActivity_.class).putExtra("project_id", form.get_id()));
        // The proposed estimate name is the form's name with "_1" appended.
        assertEquals("Birch Rd inspection_1", field(R.id.project_name).getText().toString());
        // The "Form" project type is not offered for the generated estimate.
        assertFalse(com.selrolix.mobile.Host.shown(mAdd).contains("Form\n"));
        assertEquals("Inspections (forms)", String.valueOf(((Spinner) mAdd.findViewById(R.id.profile)).getSelectedItem()));
        add();
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming requests a sync; the estimate's dialog is offered only once that sync has
        // run.
        Host.until(() -> Host.syncRequested(mApp));
        Host.runRequestedSync(mApp);
        // The dialog changes to an "Open Estimate" button once the estimate exists.
        Host.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("Open Estimate"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Project estimate = opened(mAdd);

        // The estimate keeps the proposed "_1" name and now exists on the server.
        assertEquals("Birch Rd inspection_1", estimate.getName());
        assertNotNull(PrmNet_.getInstance_(mApp).getProject(estimate.getId()));
    }
}
