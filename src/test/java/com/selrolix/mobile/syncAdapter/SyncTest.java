package com.selrolix.mobile.syncAdapter;

import android.content.ContentValues;
import android.content.Context;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.fragments.EstimatorListFragment;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.repository.ProjectRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A requested sync, run where Android runs it (the sync adapter), moves projects both ways and the
 * project list shows the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String OAK = "99999999-0000-4000-8000-000000000001";
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = Host.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
    }

    @Test
    public void requestedSyncMovesProjectsBothWays() {
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class).setup().get();
        ProjectBusi projects = ProjectBusi_.getInstance_(mApp);
        ProjectSummaryBusi summaries = ProjectSummaryBusi_.getInstance_(mApp);
        // summaries come down
        Host.until(() -> Host.runRequestedSync(mApp));
        Host.until(() -> Host.shown(dashboard).contains("Oak St water loss"));

        // a pinned project is downloaded
        EstimatorListFragment list = (EstimatorListFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.estimator_list);
        list.onPinnedItems(Collections.singletonList(summaries.getProjectSummary(OAK)));
        Host.until(() -> Host.runRequestedSync(mApp));
        long oak = summaries.getProjectSummary(OAK).getProjectLocalId();
        assertEquals("Oak St water loss", projects.getProjectById(oak).getName());

        // a changed project goes up as a diff, a new one whole
        ContentValues fileNumber = new ContentValues();
        fileNumber.put("fileNumber", "WL-1001-B");
        projects.updateProject(fileNumber, oak);
        projects.setDirty(projects.getProjectById(oak), true);
        Project pine = new Project();
        pine.setName("Pine Ave roof");
        pine.setStreet("455 Pine Ave");
        pine.setCity("Eugene");
        pine.setState("OR");
        pine.setZip("97402");
        pine.setProfileId(1);
        pine.setId("00000000-0000-0000-0000-000000000000");
        projects.addDefaultGroupIfNeeded(pine);
        projects.addProject(pine, false, false);
        summaries.addProjectSummary(summaries.createProjectSummary(pine));
        projects.setDirty(pine, true);
        SyncScheduler_.getInstance_(mApp).sync(true, true);
        Host.until(() -> Host.runRequestedSync(mApp));
        assertEquals("WL-1001-B", PrmNet_.getInstance_(mApp).getProject(OAK).getFileNumber());
        String pineId = summaries.getProjectSummary(pine.get_id()).getId();
        assertEquals("Pine Ave roof", PrmNet_.getInstance_(mApp).getProject(pineId).getName());
        assertEquals(1, PrmNet_.getInstance_(mApp).getProject(pineId).getGroups().size());
        assertTrue(new ProjectRepository(mApp).getDirtyProjects().isEmpty());

        // a project deleted on the server is removed, and the list shows what the sync left
        PrmNet_.getInstance_(mApp).deleteProject(OAK);
        SyncScheduler_.getInstance_(mApp).sync(true, true);
        Host.until(() -> Host.runRequestedSync(mApp));
        assertNull(summaries.getProjectSummary(OAK));
        assertNull(projects.getProjectById(oak));
        Host.until(() -> Host.shown(dashboard).contains("Pine Ave roof") && !Host.shown(dashboard).contains("Oak St"));
    }
}
