/*
 * Signs in through Host and follows one project list through three syncs, each run by the sync
 * adapter through Host.runRequestedSync. A project posted straight to the server shows up in the
 * dashboard list and is downloaded once pinned. A local edit and a new local project, both marked
 * dirty, reach the server and clear their dirty flags. Projects deleted on the server then
 * disappear locally and from the list, leaving the seeded one.
 */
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
import com.selrolix.mobile.fragments.EstimatorListFragment;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.repository.ProjectRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A requested sync, run where Android runs it (the sync adapter), moves projects both ways and the
 * project list shows the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = Host.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
    }

    @Test
    public void requestedSyncMovesProjectsBothWays() {
        // a project added on the server (the stub is shared: this test leaves the seeded one as it is)
        PrmNet net = PrmNet_.getInstance_(mApp);
        // Posted through the app's own network client, so the server holds the project before the
        // first sync; its server id is kept for later lookups.
        String elm = net.postProject(project("Elm St hail", "88 Elm St")).getId();
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class).setup().get();
        ProjectBusi projects = ProjectBusi_.getInstance_(mApp);
        ProjectSummaryBusi summaries = ProjectSummaryBusi_.getInstance_(mApp);
        // summaries come down
        Host.until(() -> Host.runRequestedSync(mApp));
        Host.until(() -> Host.shown(dashboard).contains("Elm St hail"));

        // a pinned project is downloaded
        EstimatorListFragment list = (EstimatorListFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.estimator_list);
        // Pinning goes through the list fragment's callback, as it would from the list.
        list.onPinnedItems(Collections.singletonList(summaries.getProjectSummary(elm)));
        Host.until(() -> Host.runRequestedSync(mApp));
        // The download creates a local row, whose id the summary now records.
        long local = summaries.getProjectSummary(elm).getProjectLocalId();
        assertEquals("Elm St hail", projects.getProjectById(local).getName());

        // a changed project goes up as a diff, a new one whole
        ContentValues fileNumber = new ContentValues();
        fileNumber.put("fileNumber", "HL-7");
        projects.updateProject(fileNumber, local);
        // Marking the project dirty is what makes the next sync upload it.
        projects.setDirty(projects.getProjectById(local), true);
        Project pine = project("Pine Ave roof", "455 Pine Ave");
        pine.setId("00000000-0000-0000-0000-000000000000");
        // The project gets a default group before it is stored, which is why the server later
        // holds exactly one group for it.
        projects.addDefaultGroupIfNeeded(pine);
        projects.addProject(pine, false, false);
        // A summary is added too, because the server id after upload is read back from it by local
        // id.
        summaries.addProjectSummary(summaries.createProjectSummary(pine));
        projects.setDirty(pine, true);
        // Requests a sync through the scheduler; Host.runRequestedSync then runs it where the
        // adapter would.
        SyncScheduler_.getInstance_(mApp).sync(true, true);
        Host.until(() -> Host.runRequestedSync(mApp));
        assertEquals("HL-7", net.getProject(elm).getFileNumber());
        String pineId = summaries.getProjectSummary(pine.get_id()).getId();
        assertEquals("Pine Ave roof", net.getProject(pineId).getName());
        assertEquals(1, net.getProject(pineId).getGroups().size());
        // Both uploads went through, so no project is left dirty.
        assertTrue(new ProjectRepository(mApp).getDirtyProjects().isEmpty());

        // projects deleted on the server are removed, and the list shows what the sync left
        net.deleteProject(elm);
        net.deleteProject(pineId);
        SyncScheduler_.getInstance_(mApp).sync(true, true);
        Host.until(() -> Host.runRequestedSync(mApp));
        assertNull(summaries.getProjectSummary(elm));
        assertNull(projects.getProjectById(local));
        assertNull(projects.getProjectById(pine.get_id()));
        // The seeded project stays in the list while both deleted ones are gone from what the
        // dashboard shows.
        Host.until(() -> Host.shown(dashboard).contains("Oak St water loss") && !Host.shown(dashboard).contains("Elm St")
                && !Host.shown(dashboard).contains("Pine Ave"));
    }

    /**
     * Builds an unsaved project with fixed city, state, zip and profile 1; only the name and
     * street vary.
     */
    private static Project project(String name, String street) {
        Project project = new Project();
        project.setName(name);
        project.setStreet(street);
        project.setCity("Eugene");
        project.setState("OR");
        project.setZip("97402");
        project.setProfileId(1);
        return project;
    }
}
