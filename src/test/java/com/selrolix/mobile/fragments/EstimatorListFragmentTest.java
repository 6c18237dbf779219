/*
 * Robolectric tests of the dashboard's project list for a signed-in user against the stub server.
 * setUp posts four projects through PrmNet_, and each test opens the dashboard with
 * startDashboard, which waits until all four are listed. Helpers read rows through the list's
 * adapter after its header views and find a row by title. filter opens the filter panel with a
 * real touch and picks an entry, search sets the toolbar query, and longPressThen selects a card
 * and taps an action. The server may list other projects, so most checks compare only the names in
 * MINE.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.AddNewProjectActivity_;
import com.selrolix.mobile.activities.AspenGroveActivity;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.controllers.ProjectSyncStatusObserverManager_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.repository.ProjectSummaryRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project list as a signed-in user sees it on the dashboard, against the stub server (user bo, whose
 * projects these tests post once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp") // a phone whose action mode shows Pin, Unpin and Delete
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text and rows measured as on the phone
public class EstimatorListFragmentTest {
    /**
     * The four posted projects in the order the list must show them, newest first: the reverse of
     * the order setUp posts them.
     */
    private static final List<String> MINE = Arrays.asList("Sunset Blvd fire", "Harbor Rd flood", "Pine Ave remodel", "Elm St preservation");

    /**
     * Application context from Host.start, reassigned before each test.
     */
    private Context mApp;
    /**
     * Set by startDashboard; every list, filter and tap helper reads through it, so startDashboard
     * must run first.
     */
    private DashboardActivity_ mDashboard;

    @Before
    public void setUp() throws Exception {
        // The sign-in comes before the posts, so the projects are posted while signed in.
        mApp = Host.start();
        TestApp.signIn(mApp, "bo@staff.example", "bo-pass-2");
        // Arguments follow post: name, file number, address, latitude and longitude, profile id,
        // estimate type id. Only Harbor Rd and Sunset Blvd carry coordinates, and Elm St alone has
        // profile id 3.
        post("Elm St preservation", "PP-3000", "12 Elm St", "Eugene", "OR", "97401", null, null, 3, null);
        post("Pine Ave remodel", "RM-3001", "455 Pine Ave", "Eugene", "OR", "97402", null, null, 1, "44444444-0000-4000-8000-000000000004");
        post("Harbor Rd flood", "WL-3002", "88 Harbor Rd", "Seattle", "WA", "98101", 47.60, -122.33, 1, "44444444-0000-4000-8000-000000000001");
        post("Sunset Blvd fire", "FR-3003", "2020 Sunset Blvd", "Los Angeles", "CA", "90026", 34.07, -118.26, 1, "44444444-0000-4000-8000-000000000002");
    }

    /**
     * Fills a Project with the given fields plus both price list names, posts it through PrmNet_
     * and returns what postProject returns; tests use its getId for later server calls.
     */
    private Project post(String name, String fileNumber, String street, String city, String state, String zip,
                         Double latitude, Double longitude, int profileId, String estimateTypeId) throws InterruptedException {
        Project project = new Project();
        project.setName(name);
        project.setFileNumber(fileNumber);
        project.setStreet(street);
        project.setCity(city);
        project.setState(state);
        project.setZip(zip);
        project.setLatitude(latitude);
        project.setLongitude(longitude);
        project.setProfileId(profileId);
        project.setEstimateTypeId(estimateTypeId);
        // as New Project leaves them
        project.setSharedPriceListName(PriceListItemBusi_.getInstance_(mApp).getSharedPriceListName());
        // The price list name is looked up from the project's zip.
        project.setPriceListName(PrmNet_.getInstance_(mApp).getPriceListName(zip));
        Thread.sleep(5); // each a newer modification time
        return PrmNet_.getInstance_(mApp).postProject(project);
    }

    /**
     * Opens the dashboard and polls until all four posted names are listed.
     */
    private void startDashboard() throws Exception {
        mDashboard = Host.dashboard(mApp);
        Host.until(() -> shown().containsAll(MINE));
    }

    private ListView list() {
        return mDashboard.findViewById(R.id.ProjectList);
    }

    /**
     * Titles are read through the adapter, not the ListView's children, so rows off screen count
     * too. The loop starts at the header count because adapter positions include header views.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        ListView list = list();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.projectCellTitle));
        }
        return names;
    }

    /**
     * retainAll keeps the list's order, so comparing with MINE or a part of it checks both which
     * names are shown and their order.
     */
    private List<String> shownOfMine() {
        List<String> names = shown();
        names.retainAll(MINE);
        return names;
    }

    /**
     * The adapter builds a new row view for each position, not one of the ListView's children. The
     * first row whose title matches is returned, and a missing name throws AssertionError.
     */
    private View row(String name) {
        ListView list = list();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.projectCellTitle))) {
                return row;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Compares icons by the resource id their drawable was created from, not by pixels.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.itemIcon)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void filter(String name) throws InterruptedException {
        ListView filters = mDashboard.findViewById(R.id.project_filter_list);
        // The header is tapped with real touch events so the panel opens the way a finger would
        // open it.
        touch(mDashboard.findViewById(R.id.project_filter_header_layout));
        // Waits until the panel's content has slid fully into place, when its translation is 0.
        Host.until(() -> mDashboard.findViewById(R.id.project_filter_content_layout).getTranslationY() == 0);
        // Lays out the window again so the filter rows have positions and sizes before they are
        // clicked.
        Host.layout(mDashboard.getWindow().getDecorView());
        for (int i = 0; i < filters.getChildCount(); i++) {
            if (name.equals(text(filters.getChildAt(i), R.id.lblListItem))) {
                filters.performItemClick(filters.getChildAt(i), i, i);
            }
        }
        // Waits until the header shows the chosen name; then only the chosen row may show a check
        // mark.
        Host.until(() -> name.contentEquals(((TextView) mDashboard.findViewById(R.id.project_filter_header_text)).getText()));
        for (int i = 0; i < filters.getChildCount(); i++) {
            View filterRow = filters.getChildAt(i);
            assertEquals(name.equals(text(filterRow, R.id.lblListItem)), shows(filterRow, R.id.check_mark));
        }
    }

    /** A finger's tap on the middle of the view as the screen shows it. */
    private void touch(View view) {
        // Layout first, so location and size are current. DOWN and UP share one timestamp and go
        // to the view's center through the decor view; for example, a 400 by 56 view at (0, 120)
        // is tapped at (200, 148).
        View root = mDashboard.getWindow().getDecorView();
        Host.layout(root);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /**
     * Sets the query without submitting it; tests then poll until the list matches.
     */
    private void search(String query) {
        Toolbar toolbar = mDashboard.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    /**
     * The long press starts the selection action mode, and Host.tap presses the action with that
     * label somewhere in the window.
     */
    private void longPressThen(String name, String action) throws InterruptedException {
        row(name).findViewById(R.id.metal_card_content).performLongClick();
        Host.tap(mDashboard.getWindow().getDecorView(), action);
    }

    private void offline() {
        // With no active network info, ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void listShowsServerSummariesNewestFirstWithTheirDetails() throws Exception {
        startDashboard();

        // Exactly MINE, newest first.
        assertEquals(MINE, shownOfMine());
        View harbor = row("Harbor Rd flood");
        assertEquals("WL-3002", text(harbor, R.id.projectCellSubtitle));
        assertEquals("88 Harbor Rd\nSeattle, WA 98101", text(harbor, R.id.projectCellAddress));
        // Not yet pinned, and not downloading.
        assertFalse(shows(harbor, R.id.projectCellPinnedIcon));
        assertFalse(shows(harbor, R.id.progressBar));
        // The water and fire projects show different icon resources.
        int water = icon(harbor);
        int fire = icon(row("Sunset Blvd fire"));
        assertNotEquals(water, fire);
    }

    @Test
    public void filtersNearMeMinePinnedAndSearchWithinThem() throws Exception {
        // Permission and a simulated fix near Seattle come before the dashboard starts, so Near Me
        // has a position.
        shadowOf((Application) mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location seattle = new Location(LocationManager.GPS_PROVIDER);
        seattle.setLatitude(47.61);
        seattle.setLongitude(-122.20);
        seattle.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(seattle);
        startDashboard();

        filter("Near Me");
        // Only the two projects with coordinates are listed, Harbor Rd before the newer Sunset
        // Blvd: it is the nearer one to the Seattle fix.
        Host.until(() -> shownOfMine().equals(Arrays.asList("Harbor Rd flood", "Sunset Blvd fire")));
        search("Sunset");
        Host.until(() -> shownOfMine().equals(Arrays.asList("Sunset Blvd fire")));
        // A file number matches the Eugene project, which is outside Near Me, so nothing is
        // listed.
        search("RM-3001");
        Host.until(() -> shownOfMine().isEmpty());

        filter("Mine");
        Host.until(() -> shownOfMine().equals(Arrays.asList("Pine Ave remodel")));
        // Search also matches the city in a project's address.
        search("Seattle");
        Host.until(() -> shownOfMine().equals(Arrays.asList("Harbor Rd flood")));

        filter("Pinned");
        // Nothing is pinned yet, so Pinned lists none of the four; All with an empty query brings
        // all four back.
        Host.until(() -> shownOfMine().isEmpty());
        filter("All");
        search("");
        Host.until(() -> shownOfMine().equals(MINE));
    }

    @Test
    public void nearMeInACommaDecimalLocaleLeavesADeletedProjectOut() throws Exception {
        // Host.locationFix supplies the position before the dashboard starts.
        Host.locationFix(mApp, 47.61, -122.20);
        startDashboard();
        Locale locale = Locale.getDefault();
        // In the German locale decimals are written with commas. The default is restored in
        // finally so that a failure still leaves later tests in the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            filter("Near Me");
            Host.until(() -> shownOfMine().equals(Arrays.asList("Harbor Rd flood", "Sunset Blvd fire")));
            // Deleting under Near Me must drop the project from the filtered list.
            longPressThen("Harbor Rd flood", "Delete");
            Host.until(() -> shownOfMine().equals(Arrays.asList("Sunset Blvd fire")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pullToRefreshRunsASyncAndTheSpinnerFollowsIt() throws Exception {
        startDashboard();
        // Posted after the dashboard is up, so only a sync can bring it into the list.
        Project added = post("Birch Ln shed", "SH-3004", "9 Birch Ln", "Eugene", "OR", "97401", null, null, 1, null);
        SwipeRefreshLayout swipe = mDashboard.findViewById(R.id.swiperefresh);

        // setRefreshing shows the spinner but does not call the listener. The listener, kept in
        // the private mListener field, is fetched by reflection and called as a pull would call
        // it.
        swipe.setRefreshing(true); // the pull
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // The refresh only requests a sync; the spinner keeps turning until Host.runRequestedSync
        // runs it and the new project is listed.
        assertTrue(Host.syncRequested(mApp));
        assertTrue(swipe.isRefreshing());
        Host.runRequestedSync(mApp);
        Host.until(() -> shown().contains("Birch Ln shed"));
        Host.until(() -> !swipe.isRefreshing());
        // Deletes the extra project from the stub server after the checks.
        PrmNet_.getInstance_(mApp).deleteProject(added.getId());
    }

    @Test
    public void pinDownloadsAndUnpinRefusesFailedProjects() throws Exception {
        startDashboard();

        // Pin shows a progress bar on the row until the requested sync downloads the project, then
        // the pinned icon.
        longPressThen("Harbor Rd flood", "Pin");
        Host.until(() -> shows(row("Harbor Rd flood"), R.id.progressBar));
        Host.runRequestedSync(mApp);
        Host.until(() -> shows(row("Harbor Rd flood"), R.id.projectCellPinnedIcon));
        // Follows the pinned summary's local id to the downloaded Project and its server id back
        // to a summary, confirming that Harbor Rd flood is the pinned one.
        ProjectSummary pinned = ProjectSummaryBusi_.getInstance_(mApp).getProjectSummary(ProjectBusi_.getInstance_(mApp)
                .getProjectById(ProjectSummaryBusi_.getInstance_(mApp).getAllPinned().iterator().next().getProjectLocalId()).getId());
        assertEquals("Harbor Rd flood", pinned.getName());
        filter("Pinned");
        Host.until(() -> shownOfMine().equals(Arrays.asList("Harbor Rd flood")));
        filter("All");

        // a project whose last sync failed stays pinned, with a message
        new ProjectSummaryRepository(mApp).setSyncFailed(pinned.get_id(), true);
        // Telling the sync observers redraws the row, which then shows the invalid icon; Unpin is
        // refused with a toast and the pin stays.
        ProjectSyncStatusObserverManager_.getInstance_(mApp).informObserversProjectSyncHasFinished();
        Host.until(() -> icon(row("Harbor Rd flood")) == R.drawable.ic_invalid);
        longPressThen("Harbor Rd flood", "Unpin");
        assertEquals("One or more projects have not finished saving.  Please try again later.", ShadowToast.getTextOfLatestToast());
        Host.until(() -> shows(row("Harbor Rd flood"), R.id.projectCellPinnedIcon));

        // With the flag cleared, the normal icon returns, and Unpin now succeeds and removes the
        // downloaded local Project.
        new ProjectSummaryRepository(mApp).setSyncFailed(pinned.get_id(), false);
        ProjectSyncStatusObserverManager_.getInstance_(mApp).informObserversProjectSyncHasFinished();
        Host.until(() -> icon(row("Harbor Rd flood")) != R.drawable.ic_invalid);
        longPressThen("Harbor Rd flood", "Unpin");
        Host.until(() -> !shows(row("Harbor Rd flood"), R.id.projectCellPinnedIcon));
        assertNull(ProjectBusi_.getInstance_(mApp).getProjectById(pinned.getProjectLocalId()));
    }

    @Test
    public void deleteOffersUndoThenDeletesOnTheServerAndOfflineNeedsInternet() throws Exception {
        // Posted before the dashboard starts, so the first load can include it.
        Project doomed = post("Cedar Dr deck", "DK-3005", "3 Cedar Dr", "Eugene", "OR", "97401", null, null, 1, null);
        startDashboard();
        Host.until(() -> shown().contains("Cedar Dr deck"));

        // Delete removes the card at once, and UNDO brings it back before the server is touched.
        longPressThen("Cedar Dr deck", "Delete");
        Host.until(() -> !shown().contains("Cedar Dr deck"));
        Host.tap(mDashboard.getWindow().getDecorView(), "UNDO");
        Host.until(() -> shown().contains("Cedar Dr deck"));
        // The server copy must still exist once the UNDO notice has gone.
        Host.until(() -> PrmNet_.getInstance_(mApp).getProject(doomed.getId()) != null
                && Host.find(mDashboard.getWindow().getDecorView(), "UNDO") == null);

        // Without undo, the delete reaches the server.
        longPressThen("Cedar Dr deck", "Delete");
        Host.until(() -> PrmNet_.getInstance_(mApp).getProject(doomed.getId()) == null);
        Host.until(() -> !shown().contains("Cedar Dr deck"));

        // Offline, Delete is refused with a toast and the card stays.
        offline();
        longPressThen("Pine Ave remodel", "Delete");
        assertEquals("Internet Required to Delete", ShadowToast.getTextOfLatestToast());
        assertTrue(shown().contains("Pine Ave remodel"));
    }

    @Test
    public void openDownloadsTheProjectThenProjectActivityOpens() throws Exception {
        startDashboard();

        // the newest project's card, the first below the filter header
        touch(list().getChildAt(list().getHeaderViewsCount()));
        // peek leaves the intent queued, so getNextStartedActivity below can still read its
        // projectId extra.
        Host.until(() -> {
            Intent next = shadowOf(mDashboard).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ProjectActivity_.class.getName());
        });
        // The extra is a local id that ProjectBusi_ resolves, so the project was downloaded before
        // the activity was started.
        long localId = shadowOf(mDashboard).getNextStartedActivity().getLongExtra("projectId", 0);
        assertEquals("Sunset Blvd fire", ProjectBusi_.getInstance_(mApp).getProjectById(localId).getName());
    }

    @Test
    public void openOfflineOnlyPinnedAndAspenGroveChecksInFirst() throws Exception {
        // A fix in Eugene, where the Elm St project is.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.05);
        here.setLongitude(-123.09);
        here.setTime(System.currentTimeMillis());
        shadowOf((Application) mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        startDashboard();

        // Elm St preservation, the only project posted with profile id 3, starts the check-in
        // screen instead of the project.
        row("Elm St preservation").findViewById(R.id.metal_card_content).performClick();
        Host.until(() -> {
            Intent next = shadowOf(mDashboard).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AspenGroveActivity.class.getName());
        });
        Intent checkIn = shadowOf(mDashboard).getNextStartedActivity();
        assertEquals("12 Elm St", checkIn.getStringExtra("street"));
        // the check-in screen ends with no result data (as Android reports one that set none): nothing opens
        shadowOf(mDashboard).receiveResult(checkIn, android.app.Activity.RESULT_CANCELED, null);
        // A cancelled check-in opens no project.
        assertNull(shadowOf(mDashboard).getNextStartedActivity());

        offline();
        // Pine Ave remodel is not pinned, so offline it shows the alertViewProjectMessage toast
        // and starts nothing.
        row("Pine Ave remodel").findViewById(R.id.metal_card_content).performClick();
        Host.until(() -> mApp.getString(R.string.alertViewProjectMessage).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mDashboard).getNextStartedActivity());
    }

    @Test
    public void addButtonOpensNewProject() throws Exception {
        startDashboard();

        // The add button starts the New Project screen.
        mDashboard.findViewById(R.id.fab).performClick();

        assertEquals(AddNewProjectActivity_.class.getName(), shadowOf(mDashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
