package com.selrolix.mobile.repository;

import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.Beans;
import com.selrolix.mobile.data.Activity;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.utils.projectDiff.ProjectDiff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectStoreTest {

    private Context mContext;
    private ProjectRepository mProjects;
    private GroupRepository mGroups;
    private LineItemRepository mLineItems;

    @Before
    public void setUp() throws Exception {
        Beans.reset();
        mContext = RuntimeEnvironment.getApplication();
        mProjects = new ProjectRepository(mContext);
        mGroups = new GroupRepository(mContext);
        mLineItems = new LineItemRepository(mContext);
    }

    @Test
    public void projectGroupsAndLineItemsRoundTrip() {
        Project project = new Project();
        project.setId("p-1");
        project.setName("Smith");
        project.setJobBegan(new Date(1460000000000L));
        project.setGroups(Arrays.asList(
                group("g-1", "Kitchen", lineItem("li-1", "DRY", 10, 2.5, 1), lineItem("li-2", "PNT", 4, 1.25, 2)),
                group("g-2", "Bath", lineItem("li-3", "TIL", 3, 8, 1))));
        project.getGroups().get(0).getLineItems().get(0).addImageId(7L);

        // ProjectBusi.addProject: the original copy first, then the working copy
        long originalId = store(project, true);
        long workingId = store(project, false);

        Project working = mProjects.get("p-1");
        assertEquals(workingId, (long) working.get_id());
        assertFalse(working.isOriginal());
        assertEquals("Smith", working.getName());
        assertEquals(new Date(1460000000000L), working.getJobBegan());
        assertEquals(originalId, (long) mProjects.getOriginal("p-1").get_id());

        List<Group> groups = mGroups.getProjectGroups(workingId).list();
        assertEquals(2, groups.size());
        long kitchenId = mGroups.getGroupWithName(workingId, "kitchen").get_id();
        List<LineItem> items = mLineItems.getLineItemsIterable(kitchenId, false).list();
        assertEquals("li-1", items.get(0).getId());
        assertEquals("DRY1/2", items.get(0).getCode());
        assertEquals(Collections.singletonList(7L), items.get(0).getImageIds());
        assertTrue(items.get(0).isFieldDirty("imageIds"));
        assertEquals("li-2", items.get(1).getId());
        assertEquals(2, mLineItems.getCurrentHighestOrderedIdForGroup(kitchenId));
        assertEquals(30.0, mGroups.getGroupWithSubtotal(kitchenId).getSubtotal(), 0.001);

        // LineItemBusi.deleteLineItemsById / undoDelete and GroupBusi.deleteGroup only mark rows deleted
        long li2 = items.get(1).get_id();
        mLineItems.deleteByIds(Collections.singletonList(li2));
        assertEquals(1, mLineItems.getLineItemsIterable(kitchenId, false).list().size());
        assertEquals(2, mLineItems.getLineItemsIterable(kitchenId, true).list().size());
        assertEquals(25.0, mGroups.getGroupWithSubtotal(kitchenId).getSubtotal(), 0.001);
        mLineItems.unDeleteByIds(Collections.singletonList(li2));
        assertEquals(2, mLineItems.getLineItemsIterable(kitchenId, false).list().size());

        Group bath = mGroups.getGroupWithName(workingId, "Bath");
        mGroups.markDeleted(bath);
        assertEquals(1, mGroups.getProjectGroups(workingId).list().size());
        assertEquals(2, mGroups.getProjectGroups(workingId, true).list().size());
        assertEquals(Collections.singletonList("Kitchen"), names(mGroups.getGroupsWithSubtotal(workingId)));

        // the original copy is kept apart from the edits
        List<Group> originalGroups = mGroups.getProjectGroups(originalId).list();
        assertEquals(Arrays.asList("Kitchen", "Bath"), names(originalGroups));
        assertTrue(originalGroups.get(1).isOriginal());
        assertEquals(1, mLineItems.getLineItemsIterable(originalGroups.get(1).get_id(), false).list().size());

        mProjects.setDirty(workingId, true);
        assertTrue(mProjects.isDirty(workingId));
        assertEquals(workingId, (long) mProjects.getDirtyProjects().get(0).get_id());

        // a group added offline gets its remote id through its temp id (GroupBusi.updateGroupRemoteId)
        Group hall = group(null, "Hall");
        hall.setProjectId(workingId);
        mGroups.put(hall);
        mGroups.update(mGroups.getTempIdUpdateValues(ProjectDiff.Utils.getTempId(hall.get_id()), "g-3"));
        assertEquals(hall.get_id(), mGroups.getLocalId("g-3"));

        // price list items keep their activities and are found by the text search
        PriceListItem priceListItem = new PriceListItem();
        priceListItem.setCategory("DRY");
        priceListItem.setSelector("1/2");
        priceListItem.setDescription("1/2\" drywall - hung, taped, ready for paint");
        priceListItem.setActivities(Arrays.asList(Activity.createActivity("+"), Activity.createActivity("-")));
        PriceListItemRepository priceList = PriceListItemRepository_.getInstance_(mContext);
        priceList.addOrUpdatePriceListItems(Collections.singletonList(priceListItem), "SHARED");
        assertEquals(priceListItem.getActivities(), priceList.getAvailableActivities("DRY", "1/2"));
        Cursor found = priceList.search("drywall", 10, "SHARED", false);
        assertEquals(1, found.getCount());
        found.close();
    }

    // as ProjectBusi.addProject(project, isOriginal, ...) and LineItemBusi.addLineItems
    private long store(Project project, boolean isOriginal) {
        project.set_id(null);
        project.setOriginal(isOriginal);
        long projectId = mProjects.put(project);
        for (Group group : project.getGroups()) {
            group.setProjectId(projectId);
            group.setOriginal(isOriginal);
            group.set_id(null);
            mGroups.put(group);
            for (LineItem lineItem : group.getLineItems()) {
                lineItem.setOriginal(group.isOriginal());
                lineItem.setGroupId(group.get_id());
                lineItem.set_id(null);
                mLineItems.put(lineItem);
            }
        }
        return projectId;
    }

    private static Group group(String id, String name, LineItem... lineItems) {
        Group group = new Group();
        group.setId(id);
        group.setName(name);
        group.setLineItems(Arrays.asList(lineItems));
        return group;
    }

    private static LineItem lineItem(String id, String category, double quantity, double unitPrice, int order) {
        LineItem lineItem = new LineItem();
        lineItem.setId(id);
        lineItem.setCategory(category);
        lineItem.setSelector("1/2");
        lineItem.setQuantity(quantity);
        lineItem.setUnitPrice(unitPrice);
        lineItem.setOrderedId(order);
        return lineItem;
    }

    private static List<String> names(List<Group> groups) {
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getName();
        }
        return Arrays.asList(names);
    }
}
