/*
 * Exercises the on-device estimate rules under Robolectric: group naming, subtotals and deletion
 * in GroupBusi, line item ordering in LineItemBusi, and project creation, sync merge and
 * validation in ProjectBusi, plus ProjectSummaryBusi states. setUp calls Host.reset before it
 * takes the busi instances. The helpers at the end build detached projects, groups and line items.
 * add() stores a line item in an already stored group and returns the item's id.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.busi.ProjectSummaryBusi.ProjectSummaryState;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.repository.ProjectRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of projects, groups and line items kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimateBusiTest {

    private Context mContext;
    private GroupBusi mGroupBusi;
    private LineItemBusi mLineItemBusi;

    @Before
    public void setUp() throws Exception {
        // Reset comes first. Assertions such as "Group 1" for the first add and two stored
        // projects assume nothing is left over from another test.
        Host.reset();
        mContext = RuntimeEnvironment.getApplication();
        mGroupBusi = GroupBusi_.getInstance_(mContext);
        mLineItemBusi = LineItemBusi_.getInstance_(mContext);
    }

    @Test
    public void newGroupsAreNumberedPastTheGroupCountAndNamesInUse() {
        // Both groups go into project 5. Names count up from "Group 1", and a new group's
        // dimension is "Medium Room".
        Group first = mGroupBusi.addGroup(5);
        Group second = mGroupBusi.addGroup(5);
        assertEquals("Group 1", first.getName());
        assertEquals("Group 2", second.getName());
        assertEquals("Medium Room", first.getDimension());

        // one group left, but "Group 2" is taken
        mGroupBusi.deleteGroup(first);
        // With one live group the next number would be 2, but that name is in use, so the new
        // group is "Group 3". Project 6 has no groups yet and starts at "Group 1".
        assertEquals("Group 3", mGroupBusi.addGroup(5).getName());
        assertEquals("Group 1", mGroupBusi.addGroup(6).getName());

        // An empty name is invalid. Renaming Kitchen to "group 2" clashes with the existing "Group
        // 2" even though the case differs. Keeping a name unchanged is valid, and so is taking
        // "Group 1", which the delete freed.
        assertFalse(mGroupBusi.isGroupNameValid("", "", 5));
        assertFalse(mGroupBusi.isGroupNameValid("group 2", "Kitchen", 5));
        assertTrue(mGroupBusi.isGroupNameValid("Group 2", "Group 2", 5));
        assertTrue(mGroupBusi.isGroupNameValid("Group 1", "Kitchen", 5));
    }

    @Test
    public void groupSubtotalsSumTheLiveLineItems() {
        Group kitchen = mGroupBusi.addGroup(8);
        Group bath = mGroupBusi.addGroup(8);
        // Kitchen totals 2.0 × 10.0 + 1.5 × 4.0 = 26.0. The 100 × 100 item is deleted below and
        // must not count.
        add(kitchen, 2.0, 10.0);
        add(kitchen, 1.5, 4.0);
        long removed = add(kitchen, 100.0, 100.0);
        mLineItemBusi.deleteLineItemsById(Collections.singletonList(removed));
        Group deleted = mGroupBusi.addGroup(8);
        add(deleted, 1.0, 50.0);
        // A group deleted together with its item is left out of the list, which therefore holds
        // two groups.
        mGroupBusi.deleteGroup(deleted);

        List<Group> groups = mGroupBusi.getGroupsWithSubtotal(8);
        assertEquals(2, groups.size());
        assertEquals(26.0, groups.get(0).getSubtotal(), 1e-9);
        // Bath has no items, so its subtotal is 0. Fetching kitchen alone through getGroup gives
        // the same 26.0 as the list.
        assertEquals(0.0, groups.get(1).getSubtotal(), 1e-9);
        assertEquals(26.0, mGroupBusi.getGroup(kitchen.get_id()).getSubtotal(), 1e-9);
        assertEquals(bath.getName(), groups.get(1).getName());
    }

    @Test
    public void lineItemsGetTheNextOrderInTheirGroupUnlessOrdered() {
        Group group = mGroupBusi.addGroup(9);
        // The first item in a group gets order 1. An item that arrives with order 7 keeps it, and
        // the next unordered one gets 8, one past the highest.
        long first = add(group, 1.0, 1.0);
        LineItem ordered = new LineItem(group.get_id());
        ordered.setOrderedId(7);
        mLineItemBusi.add(ordered);
        long next = add(group, 1.0, 1.0);

        assertEquals(1, mLineItemBusi.getLineItem(first).getOrderedId());
        assertEquals(7, ordered.getOrderedId());
        assertEquals(8, mLineItemBusi.getLineItem(next).getOrderedId());
    }

    @Test
    public void aNewProjectIsStoredWithAnOriginalCopyAndADefaultGroup() {
        ProjectBusi projectBusi = ProjectBusi_.getInstance_(mContext);
        Project project = new Project();
        project.setName("Smith");

        // addProject stores two rows. One is the working copy whose id is returned; it is not
        // marked original and starts with one group named "Group 1". The other is an original
        // copy, which the repository lists first.
        long id = projectBusi.addProject(project);

        Project stored = projectBusi.getProjectById(id);
        projectBusi.loadFullProject(stored);
        assertFalse(stored.isOriginal());
        assertEquals(1, stored.getGroups().size());
        assertEquals("Group 1", stored.getGroups().get(0).getName());
        List<Project> all = new ProjectRepository(mContext).query().list();
        assertEquals(2, all.size());
        assertTrue(all.get(0).isOriginal());
    }

    @Test
    public void theServersProjectIsMergedIntoTheWorkingCopy() {
        ProjectBusi projectBusi = ProjectBusi_.getInstance_(mContext);
        // The stored project has Kitchen with li-1 and li-2. The sync copy keeps g-1 with li-1 at
        // quantity 3, drops li-2, adds g-2 Bath with li-3 and changes the file number.
        long id = projectBusi.addProject(project("F-1", group("g-1", "Kitchen", item("li-1", 2.0), item("li-2", 1.0))));

        projectBusi.updateProjectFromSync(project("F-1b",
                group("g-1", "Kitchen", item("li-1", 3.0)), group("g-2", "Bath", item("li-3", 5.0))));

        // The merge result is read back through the local id that addProject returned, and
        // loadFullProject fills its groups and items.
        Project merged = projectBusi.getProjectById(id);
        projectBusi.loadFullProject(merged);
        assertEquals("F-1b", merged.getFileNumber());
        assertEquals(2, merged.getGroups().size());
        Group kitchen = merged.getGroups().get(0);
        assertEquals(1, kitchen.getLineItems().size());
        assertEquals(3.0, kitchen.getLineItems().get(0).getQuantity(), 0);
        assertEquals("Bath", merged.getGroups().get(1).getName());
        assertEquals("li-3", merged.getGroups().get(1).getLineItems().get(0).getId());
    }

    @Test
    public void projectInfoIsValidWithDatesEstimateTypeAndFileNumber() {
        ProjectBusi projectBusi = ProjectBusi_.getInstance_(mContext);
        Project project = new Project();
        project.setJobBegan(new Date());
        project.setJobCompleted(new Date());
        project.setEstimateTypeId("type-1");
        project.setFileNumber("F-1");
        // With all four fields set the project is valid. Each later step breaks one field and
        // restores the previous one: the empty guid as estimate type, then an empty file number,
        // then a missing completion date.
        assertFalse(projectBusi.hasInvalidProjectInfo(project));

        project.setEstimateTypeId(PrmEntity.EMPTY_GUID);
        assertTrue(projectBusi.hasInvalidProjectInfo(project));
        project.setEstimateTypeId("type-1");
        project.setFileNumber("");
        assertTrue(projectBusi.hasInvalidProjectInfo(project));
        project.setFileNumber("F-1");
        project.setJobCompleted(null);
        assertTrue(projectBusi.hasInvalidProjectInfo(project));
    }

    @Test
    public void projectSummaryStateFollowsPinDownloadAndChanges() {
        ProjectSummaryBusi summaries = ProjectSummaryBusi_.getInstance_(mContext);
        ProjectSummary summary = new ProjectSummary();
        // A bare summary is unpinned, and needing a download queues it. A local project id pins it
        // even while the download flag is still set, and the dirty flag takes precedence over
        // pinned.
        assertEquals(ProjectSummaryState.UNPINNED, summaries.getProjectSummaryState(summary));
        summary.setNeedsDownload(true);
        assertEquals(ProjectSummaryState.QUEUED_FOR_DOWNLOAD, summaries.getProjectSummaryState(summary));
        summary.setProjectLocalId(4L);
        assertEquals(ProjectSummaryState.PINNED, summaries.getProjectSummaryState(summary));
        summary.setDirty(true);
        assertEquals(ProjectSummaryState.DIRTY, summaries.getProjectSummaryState(summary));

        // Without a server id the summary counts as created offline; setting an id clears that.
        assertTrue(summaries.wasCreatedOffline(summary));
        summary.setId("p-1");
        assertFalse(summaries.wasCreatedOffline(summary));
    }

    private static Project project(String fileNumber, Group... groups) {
        Project project = new Project();
        // Every project built here has the same server id, p-1, so the sync copy and the stored
        // one share it.
        project.setId("p-1");
        project.setFileNumber(fileNumber);
        project.setGroups(new ArrayList<>(Arrays.asList(groups)));
        return project;
    }

    private static Group group(String id, String name, LineItem... items) {
        Group group = new Group();
        group.setId(id);
        group.setName(name);
        group.setLineItems(new ArrayList<>(Arrays.asList(items)));
        return group;
    }

    private static LineItem item(String id, double quantity) {
        LineItem item = new LineItem();
        item.setId(id);
        item.setQuantity(quantity);
        // Unit price is always 1.0 here, so the quantity alone tells the items apart.
        item.setUnitPrice(1.0);
        return item;
    }

    private long add(Group group, double quantity, double unitPrice) {
        // The group must already be stored, because its local id is what ties the new item to it.
        LineItem item = new LineItem(group.get_id());
        item.setQuantity(quantity);
        item.setUnitPrice(unitPrice);
        return mLineItemBusi.add(item);
    }
}
