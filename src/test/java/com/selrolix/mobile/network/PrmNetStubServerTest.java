package com.selrolix.mobile.network;

import android.content.Context;

import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.network.oauth.Token;
import com.selrolix.mobile.network.projects.ProjectsResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's network core (PrmNet as PrmNet_ wires it) against the stub server, reached through the URL settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PrmNetStubServerTest {
    private Context mContext;
    private PrmNet mNet;
    private final List<Integer> mErrors = new ArrayList<>();

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        mContext = TestApp.start();
        mNet = PrmNet_.getInstance_(mContext);
    }

    private Token signIn(String user, String password) {
        return mNet.getAccessToken(user, password, new RestErrorListener(null, null) {
            @Override
            public void onError(int errorMessageId) {
                mErrors.add(errorMessageId);
            }
        });
    }

    @Test
    public void signInTakesOnlyAKnownUserWithHisPassword() {
        assertNull(signIn("ann@field.example", "wrong"));
        assertNull(signIn("nobody@field.example", "ann-pass-1"));
        assertEquals(R.string.network_login_invalidCredentials, (int) mErrors.get(0));
        assertEquals(R.string.network_login_notFound, (int) mErrors.get(1));

        Token token = signIn("ann@field.example", "ann-pass-1");
        assertEquals("Ann Field", mNet.getInstanceUser(token.getAccessToken()).getName());
    }

    @Test
    public void postedProjectIsReadBackAndThePriceListIsSearched() {
        TestApp.signIn(mContext, "ann@field.example", "ann-pass-1");

        Project project = new Project();
        project.setName("Pine St kitchen");
        project.setZip("97402");
        Project posted = mNet.postProject(project);
        assertTrue(posted.hasId());
        assertEquals("Pine St kitchen", mNet.getProject(posted.getId()).getName());
        ProjectsResponse summaries = mNet.getProjectsResponse(0, 50);
        boolean listed = false;
        for (ProjectSummary summary : summaries.getProjects()) {
            listed |= summary.getId().equals(posted.getId()) && summary.getName().equals("Pine St kitchen");
        }
        assertTrue(listed);
        assertEquals(summaries.getProjects().size(), (int) summaries.getTotal());

        String sharedPriceList = new PriceListItemBusi(mContext).getSharedPriceListName();
        List<PriceListItem> found = mNet.performSearch("1/2 drywall", sharedPriceList, 5);
        assertEquals("DRY1/2", found.get(0).getCode());
        assertTrue(mNet.performSearch("zebra stripes", sharedPriceList, 5).isEmpty());
    }
}
