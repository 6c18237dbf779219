/*
 * Compares two versions of a project with ProjectDiff.calculateProjectDifferences, which fills
 * whatever container it is given. ProjectDiffContainer yields a project holding only what changed,
 * in the shape sent to the server. CVProjectDiffContainer yields ContentValues per group and line
 * item for the local database. The helpers build a last-synced project and an edited copy that
 * share local and server ids, so changes are matched item by item.
 */
package com.selrolix.mobile.utils.projectDiff;

import android.content.ContentValues;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.utils.projectDiff.BaseGroupDiffContainer.ChangeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.selrolix.mobile.utils.projectDiff.ProjectDiff.Utils.calculateStringDifferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectDiffTest {

    private ImageInfoBusi mImageInfoBusi;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Passed to every diff; the added line item in edited() carries an image id.
        mImageInfoBusi = new ImageInfoBusi(RuntimeEnvironment.getApplication());
    }

    @Test
    public void projectInfoDiffHoldsOnlyWhatChanged() {
        ProjectDiffContainer none = diff(project(), project());
        // Two fresh copies of the same project produce no change.
        assertFalse(none.hasChanged());

        Project edited = project();
        edited.setFileNumber("F-2");
        edited.setProjectNotes(null);
        edited.setJobCompleted(null);
        edited.setGrossLivingArea(null);
        edited.setCompleted(true);
        Project diff = diff(project(), edited).getProjectDiff();
        assertEquals("F-2", diff.getFileNumber());
        // a cleared value is sent as the empty value of its type
        assertEquals("", diff.getProjectNotes());
        assertEquals(new Date(0), diff.getJobCompleted());
        assertEquals(Integer.valueOf(0), diff.getGrossLivingArea());
        assertTrue(diff.isCompleted());
        // Fields left alone, such as the estimator id and job start, stay null in the diff.
        assertNull(diff.getEstimatorId());
        assertNull(diff.getJobBegan());

        // Null and empty count as equal, as do equal strings, and both cases give null; a cleared
        // string gives an empty string and a changed one gives the new value.
        assertNull(calculateStringDifferences(null, ""));
        assertNull(calculateStringDifferences("", null));
        assertNull(calculateStringDifferences("a", "a"));
        assertEquals("", calculateStringDifferences("a", null));
        assertEquals("b", calculateStringDifferences("a", "b"));
    }

    @Test
    public void groupAndLineItemDiffsForTheServer() {
        List<Group> groups = diff(original(), edited()).getProjectDiff().getGroups();
        // Kitchen comes first, then the added Hall, then the removed Bath.
        assertEquals(3, groups.size());

        Group kitchen = groups.get(0);
        assertEquals("g-1", kitchen.getId());
        assertEquals("Kitchen 1", kitchen.getName());
        // The notes did not change, so only the id and the new name are carried.
        assertNull(kitchen.getNotes());
        // li-2 is unchanged and left out, which leaves the edited li-1 and the added item.
        assertEquals(2, kitchen.getLineItems().size());
        LineItem quantityChanged = kitchen.getLineItems().get(0);
        assertEquals("li-1", quantityChanged.getId());
        assertEquals(12.0, quantityChanged.getQuantity(), 0);
        // The unit price is 2.5 on both sides, so only the quantity (10 to 12) appears.
        assertNull(quantityChanged.getUnitPrice());
        assertNull(quantityChanged.getActivitySymbol());
        LineItem added = kitchen.getLineItems().get(1);
        assertNull(added.getId());
        // With no server id, the item is named by a temporary id built from its local id 31, and
        // it points at its group by the group's local id 10.
        assertEquals("TempID|31", added.getTempId());
        assertEquals(Long.valueOf(10), added.getGroupId());

        Group addedGroup = groups.get(1);
        // The new group and its item get temporary ids from local ids 40 and 41.
        assertEquals("TempID|40", addedGroup.getTempId());
        assertEquals("Hall", addedGroup.getName());
        assertEquals("TempID|41", addedGroup.getLineItems().get(0).getTempId());

        Group removed = groups.get(2);
        assertEquals("g-2", removed.getId());
        // The removed group keeps its server id and is flagged deleted, as is its line item.
        assertTrue(removed.isDeleted());
        assertEquals("li-3", removed.getLineItems().get(0).getId());
        assertTrue(removed.getLineItems().get(0).isDeleted());

        // A group added to an empty container is reported as new.
        assertEquals(ChangeType.NEW, new ProjectDiffContainer().addGroup(new Group()).getChangeType());
    }

    @Test
    public void groupAndLineItemDiffsForTheDatabase() {
        CVProjectDiffContainer diff = new CVProjectDiffContainer();
        ProjectDiff.calculateProjectDifferences(original(), edited(), diff, mImageInfoBusi);
        // The SQLite id is the project's local _id.
        assertEquals(Long.valueOf(1), diff.getSqliteId());
        // a changed project is no longer new
        assertFalse(diff.getContentValues().getAsBoolean("isNewProject"));
        List<CVGroupDiffContainer> groups = diff.getGroupDiffs();
        assertEquals(3, groups.size());

        CVGroupDiffContainer kitchen = groups.get(0);
        // Groups come in the same order as in the server form.
        assertEquals(ChangeType.EDITED, kitchen.getChangeType());
        assertEquals("Kitchen 1", kitchen.getContentValues().getAsString("name"));
        assertEquals(Long.valueOf(10), kitchen.getContentValues().getAsLong("_id"));
        CVLineItemDiffContainer edited = kitchen.getLineItemDiffContainers().get(0);
        assertEquals(ChangeType.EDITED, edited.getChangeType());
        assertEquals(Long.valueOf(11), edited.getContentValues().getAsLong("_id"));
        assertEquals(12.0, edited.getContentValues().getAsDouble("quantity"), 0);
        // Unchanged columns are left out of the values.
        assertFalse(edited.getContentValues().containsKey("unitPrice"));
        // every line item of an edited group has its dirty set cleared
        CVLineItemDiffContainer unchanged = kitchen.getLineItemDiffContainers().get(1);
        // Unlike the server form, the unchanged li-2 is present, with only its id and the cleared
        // dirty set and no quantity.
        assertEquals(Long.valueOf(12), unchanged.getContentValues().getAsLong("_id"));
        assertEquals("", unchanged.getContentValues().getAsString("dirtySet"));
        assertFalse(unchanged.getContentValues().containsKey("quantity"));
        CVLineItemDiffContainer added = kitchen.getLineItemDiffContainers().get(2);
        assertEquals(ChangeType.NEW, added.getChangeType());
        ContentValues addedValues = added.getContentValues();
        assertEquals(Long.valueOf(10), addedValues.getAsLong("groupId"));
        // The image id added in edited() appears as a bracketed list.
        assertEquals("[5]", addedValues.getAsString("imageIds"));
        assertEquals("", addedValues.getAsString("dirtySet"));

        assertEquals(ChangeType.NEW, groups.get(1).getChangeType());
        // The new group is tied to the project by its local id 1 and is marked not original.
        assertEquals(Long.valueOf(1), groups.get(1).getContentValues().getAsLong("projectId"));
        assertFalse(groups.get(1).getContentValues().getAsBoolean("isOriginal"));
        assertEquals(ChangeType.DELETED, groups.get(2).getChangeType());
        // The deleted group is named by its server id, and its line item is deleted with it.
        assertEquals("g-2", groups.get(2).getContentValues().getAsString("id"));
        assertEquals(ChangeType.DELETED, groups.get(2).getLineItemDiffContainers().get(0).getChangeType());
    }

    /**
     * Runs the server-form diff of two projects.
     */
    private ProjectDiffContainer diff(Project oldProject, Project newProject) {
        ProjectDiffContainer diff = new ProjectDiffContainer();
        ProjectDiff.calculateProjectDifferences(oldProject, newProject, diff, mImageInfoBusi);
        return diff;
    }

    /**
     * A project that already exists locally and on the server, with a value in each field the
     * first test edits or clears.
     */
    private static Project project() {
        Project project = new Project();
        project.set_id(1L);
        project.setId("p-1");
        project.setFileNumber("F-1");
        project.setEstimatorId("e-1");
        project.setJobBegan(new Date(1460000000000L));
        project.setJobCompleted(new Date(1460100000000L));
        project.setGrossLivingArea(1200);
        project.setProjectNotes("gate code 12");
        project.setNewProject(false);
        return project;
    }

    // the project as last synced: Kitchen (li-1, li-2) and Bath (li-3)
    private static Project original() {
        Project project = project();
        project.setGroups(new ArrayList<>(Arrays.asList(
                group(10L, "g-1", "Kitchen", lineItem(11L, "li-1", 10), lineItem(12L, "li-2", 4)),
                group(20L, "g-2", "Bath", lineItem(21L, "li-3", 3)))));
        return project;
    }

    // Kitchen renamed, li-1's quantity changed, an item added to it; Bath removed; Hall added
    private static Project edited() {
        Project project = project();
        LineItem addedItem = lineItem(31L, null, 2);
        addedItem.addImageId(5L);
        project.setGroups(new ArrayList<>(Arrays.asList(
                group(10L, "g-1", "Kitchen 1", lineItem(11L, "li-1", 12), lineItem(12L, "li-2", 4), addedItem),
                group(40L, null, "Hall", lineItem(41L, null, 1)))));
        return project;
    }

    /**
     * Builds a group with both a local id and a server id; the server id is null for a group never
     * synced.
     */
    private static Group group(Long localId, String id, String name, LineItem... lineItems) {
        Group group = new Group();
        group.set_id(localId);
        group.setId(id);
        group.setName(name);
        group.setLineItems(new ArrayList<>(Arrays.asList(lineItems)));
        return group;
    }

    /**
     * Category, selector and unit price are fixed, so between versions only the quantity can
     * differ.
     */
    private static LineItem lineItem(Long localId, String id, double quantity) {
        LineItem lineItem = new LineItem();
        lineItem.set_id(localId);
        lineItem.setId(id);
        lineItem.setCategory("DRY");
        lineItem.setSelector("1/2");
        lineItem.setQuantity(quantity);
        lineItem.setUnitPrice(2.5);
        return lineItem;
    }
}
