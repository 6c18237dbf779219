/*
 * Checks the dashboard after a sign-in. The settings menu item must start SettingsActivity_, and
 * once a requested sync has run, tapping a project card starts a download that Back cancels; the
 * project is then dropped instead of opened. The second test checks that the dashboard's first
 * resume stores the instance data served by the stub, with counts fixed by that data. Each test
 * polls through Host.until until the asynchronous work has happened.
 */
package com.selrolix.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.repository.EstimateTypeRepository;
import com.selrolix.mobile.repository.EstimatorRepository;
import com.selrolix.mobile.repository.FormRepository;
import com.selrolix.mobile.repository.PriceListItemRepository;
import com.selrolix.mobile.repository.ProfileRepository;
import com.selrolix.mobile.repository.ProjectRepository;
import com.selrolix.mobile.repository.ZipCodeMatchRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = Host.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
    }

    @Test
    public void settingsItemOpensSettingsAndBackCancelsADownload() throws Exception {
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class,
                mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName())).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SettingsActivity_.class.getName(), settings.getComponent().getClassName());

        // Polls until the dashboard has asked for a sync and Host has run it; only then does the
        // stub's project appear in the list.
        Host.until(() -> Host.runRequestedSync(mApp));
        Host.until(() -> Host.shown(dashboard).contains("Oak St water loss"));
        ListView list = dashboard.findViewById(R.id.ProjectList);
        // The first cell after the header views is the first project.
        View cell = list.getChildAt(list.getHeaderViewsCount());
        cell.findViewById(R.id.metal_card_content).performClick();
        View progress = dashboard.findViewById(R.id.progress_bar_wrapper);
        // Tapping the card starts a download, and the progress wrapper stays visible for as long
        // as it runs.
        assertEquals(View.VISIBLE, progress.getVisibility());
        dashboard.onBackPressed();
        Host.until(() -> progress.getVisibility() != View.VISIBLE);
        // the download ended without opening the project, the dashboard stays and the project is dropped
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertFalse(dashboard.isFinishing());
        // Dropping the project is asynchronous, so the test polls until the repository is empty.
        Host.until(() -> new ProjectRepository(mApp).IsEmpty());
    }

    @Test
    public void firstResumeAfterSignInStoresTheInstanceData() {
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        // once stored, the dashboard asks for a sync
        Host.until(() -> Host.runRequestedSync(mApp));
        // These counts match the instance data the stub server returns.
        assertEquals(4, new EstimateTypeRepository(mApp).count());
        assertEquals(3, new EstimatorRepository(mApp).count());
        assertEquals(3, new ProfileRepository(mApp).count());
        assertEquals(5, new ZipCodeMatchRepository(mApp).count());
        assertEquals("Room damage inspection", new FormRepository(mApp).getFormName("88888888-0000-4000-8000-000000000001"));
        assertTrue(new PriceListItemRepository(mApp).count() > 0);
    }
}
