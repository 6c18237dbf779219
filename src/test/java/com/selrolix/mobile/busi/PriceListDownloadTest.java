/*
 * Tests the shared price list download under Robolectric. setUp starts the app, signs in and
 * fetches a project; the checks use that project's shared price list name. One test lets the
 * dashboard start the download and waits on its DownloadStatus row. The other calls
 * ensureEmptyPriceListAvailable directly while it switches the network and offline mode. status()
 * finds the row for the project's list name, and codes() runs the offline index search and returns
 * the sorted item codes as one string.
 */
package com.selrolix.mobile.busi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.data.DownloadStatus;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.fragments.OpenProject;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.DownloadStatusRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared price list: downloaded in pages after sign-in and stored for the offline search.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceListDownloadTest {
    private Context mApp;
    private Project mProject;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        mProject = PrmNet_.getInstance_(mApp).getProject(OpenProject.OAK_ST);
    }

    @Test
    public void dashboardDownloadsThePriceListForOfflineSearch() throws Exception {
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        // The row may not exist at first, so the wait checks for null before it checks isComplete.
        Host.until(() -> status() != null && status().isComplete());
        assertEquals(36, status().getCurrentItem());
        // An item code and an activity that are not in the list give null, not an empty result.
        assertEquals(null, PriceListItemBusi_.getInstance_(mApp).getAvailableActivities(mProject.getSharedPriceListName(), "ZZZ", "NONE"));

        DefaultPreferences_ prefs = new DefaultPreferences_(mApp);
        // Searches run with offline mode on and still find the downloaded items.
        prefs.offlineMode().put(true);
        assertEquals("[FLRPAD]", codes("carpet pad", 1));
        assertEquals("[DRY1/2, DRY5/8, DRYPATCH, DRYTAPE, DRYTEX, WTRDRYW]", codes("drywall", 20));
        // The second argument caps the result count: with 2, "floor" returns exactly two codes.
        assertEquals("[CLNFLR, WTREXT]", codes("floor", 2));
        assertEquals("[FLRCAV, FLRCHI, FLRLVT, FLRPAD, FLRSTEP, FLRVAV, WTREXT]", codes("carp vinyl", 20));
    }

    @Test
    public void withoutANetworkOrInOfflineModeTheDownloadWaits() throws Exception {
        PriceListItemBusi busi = PriceListItemBusi_.getInstance_(mApp);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network nothing is downloaded: the call returns false and the search
        // finds nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(busi.ensureEmptyPriceListAvailable(mProject.getSharedPriceListName()));
        assertEquals("[]", codes("carpet pad", 1));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        DefaultPreferences_ prefs = new DefaultPreferences_(mApp);
        prefs.offlineMode().put(true);
        // With the network back, offline mode alone still blocks the download. Turning it off lets
        // the call return true, and the status reaches the same current item as the dashboard run.
        assertFalse(busi.ensureEmptyPriceListAvailable(mProject.getSharedPriceListName()));
        prefs.offlineMode().put(false);
        assertTrue(busi.ensureEmptyPriceListAvailable(mProject.getSharedPriceListName()));
        assertEquals(36, status().getCurrentItem());
        prefs.offlineMode().put(true);
        assertEquals("[FLRPAD]", codes("carpet pad", 1));
    }

    private DownloadStatus status() {
        // Rows are matched by list name. A null return means no row exists yet for this list.
        for (DownloadStatus status : new DownloadStatusRepository(mApp).query().list()) {
            if (status.getSharedPriceListName().equals(mProject.getSharedPriceListName())) {
                return status;
            }
        }
        return null;
    }

    private String codes(String query, int max) {
        List<String> codes = new ArrayList<>();
        for (PriceListItem item : SearchBusi_.getInstance_(mApp).indexSearch(query, max, null, mProject).getItems()) {
            codes.add(item.getCode());
        }
        // The codes are sorted so the comparison does not depend on the order the search returns
        // them in.
        java.util.Collections.sort(codes);
        return codes.toString();
    }
}
