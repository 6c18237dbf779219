/*
 * Robolectric tests of the estimate screen of a project that setUp downloads, driven through
 * ProjectActivity and read back with Host.shown and Host.find. They cover the toolbar and drawer
 * header and the group tabs with their trailing add tab. They check the dialogs shown at start-up
 * for an invalid project or one whose sync failed, drawer navigation and the help mail, and a
 * group's line items and icons. They also cover adding, renaming and deleting groups with undo,
 * and selecting and deleting line items. groupMenu opens the shown group's popup so a test can run
 * its items by id. Most steps wait with Host.settle after a tab change or dialog click before
 * checking.
 */
package com.selrolix.mobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.busi.ProjectBusi_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.selrolix.mobile.fragments.OpenProject.shownGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The estimate of an open project: its tabs, drawer, group pages, groups and line item selection.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimateTest {
    /**
     * Application context from TestApp.start, reassigned before each test.
     */
    private Context mApp;
    /**
     * Local id of the downloaded project; OpenProject.start and ProjectBusi_ take it.
     */
    private long mProjectId;

    /**
     * The download needs the started context, so the app starts first.
     */
    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        mProjectId = OpenProject.download(mApp);
    }

    @Test
    public void openEstimate() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);

        assertEquals("Estimate", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        View drawer = activity.findViewById(R.id.navigation_drawer);
        assertEquals("Ann Field", ((TextView) drawer.findViewById(R.id.name)).getText());
        assertEquals("ann@field.example", ((TextView) drawer.findViewById(R.id.email)).getText());
        TabLayout tabs = activity.findViewById(R.id.mTabStrip);
        // One group gives two tabs: the group's own tab and a trailing icon-only add tab, known by
        // its content description and drawable.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Kitchen", tabs.getTabAt(0).getText());
        assertEquals("Add Group", tabs.getTabAt(1).getContentDescription());
        assertEquals(R.drawable.add_group, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        // No dialog at first: the project as downloaded is valid and not marked as failed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a project the server marks invalid warns that it cannot sync; one whose sync failed offers a new sync
        ContentValues invalid = new ContentValues();
        // Marks the project invalid in the database, then opens the activity again so its start-up
        // check shows the cannot-sync warning.
        invalid.put("isValid", false);
        ProjectBusi_.getInstance_(mApp).updateProject(invalid, mProjectId);
        OpenProject.start(mApp, mProjectId);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("cannot sync"));
        ContentValues failed = new ContentValues();
        // isValid is set back to true so that this start covers the failed-sync case alone.
        failed.put("isValid", true);
        failed.put("syncFailed", true);
        ProjectBusi_.getInstance_(mApp).updateProject(failed, mProjectId);
        OpenProject.start(mApp, mProjectId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("unable to sync"));
        // The failed-sync dialog offers a new sync on its positive button.
        assertEquals("Sync", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void drawerSwitchesScreensAndMailsHelp() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        View drawer = activity.findViewById(R.id.navigation_drawer);
        ListView items = drawer.findViewById(R.id.NavList);
        // Host.shown puts each visible row's text followed by a newline, giving the three drawer
        // entries in order.
        assertEquals("Estimate\nProject Info\nComplete\n", Host.shown(items));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // The three arrays are read in parallel: position 1 gives Project Info and
        // ProjectInfoFragment, 2 gives Complete and EstimateCompleteFragment, and 0 returns to
        // Estimate and EstimateFragment.
        String[] screens = {"Project Info", "Complete", "Estimate"};
        Class<?>[] fragments = {ProjectInfoFragment.class, EstimateCompleteFragment.class, EstimateFragment.class};
        int[] positions = {1, 2, 0};
        for (int i = 0; i < positions.length; i++) {
            items.performItemClick(items.getChildAt(positions[i]), positions[i], positions[i]);
            Host.settle(200);
            assertEquals(screens[i], toolbar.getTitle());
            assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        }

        // Help opens a chooser wrapping a SENDTO mailto intent; the mail intent is read back from
        // the chooser's EXTRA_INTENT.
        drawer.findViewById(R.id.help).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@selrolix.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Help request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void browseGroup() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        // shownGroup returns the GroupFragment of the currently shown tab.
        GroupFragment group = shownGroup(activity);
        String shown = Host.shown(group.getView());
        // The header starts with the group total, then the room size; the total is the sum of the
        // two line items, 93.60 + 244.80 = 338.40.
        assertTrue(shown, shown.startsWith("$338.40\nMedium Room\n"));
        // Each line item shows its description, then code, action and quantity, then its price.
        assertTrue(shown, shown.contains("Water extraction from carpeted floor\nWTREXT - Replace 120 SF\n$93.60\n"));
        assertTrue(shown, shown.contains("1/2\" drywall - hung, taped, floated, ready for paint\nDRY1/2 - Remove and Replace 96 SF\n$244.80\n"));

        ListView lineItems = group.getView().findViewById(R.id.group_cell_line_item_list);
        ImageView icon = lineItems.getChildAt(0).findViewById(R.id.itemIcon);
        // The icon is a ColorDrawable made from the item's color resource; both the resource id
        // and the resolved color are checked.
        assertEquals(R.color.item_water, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(mApp.getColor(R.color.item_water), ((ColorDrawable) icon.getDrawable()).getColor());
        icon = lineItems.getChildAt(1).findViewById(R.id.itemIcon);
        assertEquals(R.color.item_drywall, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addGroupWithThePlusTab() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        TabLayout tabs = activity.findViewById(R.id.mTabStrip);
        // Selecting the add tab creates a group instead of showing a page. The new group takes
        // index 1 and the add tab moves to 2, so the count goes from 2 to 3 and the new group is
        // selected.
        tabs.getTabAt(1).select();
        Host.settle(300);

        assertEquals(3, tabs.getTabCount());
        assertEquals("Group 2", tabs.getTabAt(1).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        View root = activity.getWindow().getDecorView();
        // The failure message is the text of the whole window, so a missing notice shows what was
        // on screen instead.
        assertNotNull(Host.shown(root), Host.find(root, "Group 2 added"));
        // The added notice's EDIT action opens the group dialog with the new group's name filled
        // in.
        Host.find(root, "EDIT").performClick();
        Host.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Group 2", ((EditText) dialog.findViewById(R.id.group_details_add_new_name)).getText().toString());
    }

    @Test
    public void editGroupInItsDialog() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        TabLayout tabs = activity.findViewById(R.id.mTabStrip);
        tabs.getTabAt(1).select();
        Host.settle(300);

        // Runs the Edit item by id on the popup of the newly added group.
        groupMenu(activity).getMenu().performIdentifierAction(R.id.menu_group_edit, 0);
        Host.settle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.group_details_add_new_name);
        name.setText("");
        // An empty name is refused with an error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter a name", name.getError());
        name.setText("Kitchen");
        // A name equal to the existing Kitchen group is refused as a duplicate.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Name already exists", name.getError());
        name.setText("Bathroom");
        ((EditText) dialog.findViewById(R.id.group_details_add_notes_value)).setText("Tub overflowed");
        ((Spinner) dialog.findViewById(R.id.group_details_add_dimension_value)).setSelection(2);
        // Valid input closes the dialog and renames the tab; the spinner's position 2 shows as
        // Large Room in the header, followed by the notes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(300);

        assertFalse(dialog.isShowing());
        assertEquals("Bathroom", tabs.getTabAt(1).getText());
        String shown = Host.shown(shownGroup(activity).getView());
        // A new group has no line items, so its total is $0.00.
        assertTrue(shown, shown.startsWith("$0.00\nLarge Room\nTub overflowed\n"));
    }

    @Test
    public void aGroupDialogKeptThroughARecreatedScreenSavesIntoTheNewScreen() throws Exception {
        // Built with an ActivityController rather than OpenProject.start, because recreate below
        // needs the controller.
        ActivityController<ProjectActivity_> screen = Robolectric.buildActivity(ProjectActivity_.class,
                ProjectActivity_.intent(mApp).mProjectId(mProjectId).get()).setup();
        Host.settle(300);
        groupMenu(screen.get()).getMenu().performIdentifierAction(R.id.menu_group_edit, 0);
        Host.settle(200);
        // Destroys and rebuilds the activity while the group dialog is open.
        screen.recreate();
        Host.settle(300);
        // Saving the latest dialog after recreation must rename the tab of the rebuilt activity,
        // read through screen.get().
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_details_add_new_name)).setText("Bathroom");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(300);
        assertEquals("Bathroom", ((TabLayout) screen.get().findViewById(R.id.mTabStrip)).getTabAt(0).getText());
    }

    @Test
    public void deleteGroupWithUndo() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        // the last group cannot be deleted
        assertNull(groupMenu(activity).getMenu().findItem(R.id.menu_group_delete));

        // Selecting the add tab creates a second group, so the selected group's menu now has
        // Delete.
        TabLayout tabs = activity.findViewById(R.id.mTabStrip);
        tabs.getTabAt(1).select();
        Host.settle(300);
        groupMenu(activity).getMenu().performIdentifierAction(R.id.menu_group_delete, 0);
        Host.settle(300);
        // Deleting takes the tab count from 3 back to 2, leaving Kitchen and the add tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Kitchen", tabs.getTabAt(0).getText());
        View root = activity.getWindow().getDecorView();
        assertNotNull(Host.shown(root), Host.find(root, "Group 2 deleted"));

        // UNDO restores Group 2 at its old index 1.
        Host.find(root, "UNDO").performClick();
        Host.settle(300);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Group 2", tabs.getTabAt(1).getText());
    }

    @Test
    public void deleteSelectedLineItemsWithUndo() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        ListView lineItems = shownGroup(activity).getView().findViewById(R.id.group_cell_line_item_list);
        // Long-pressing both cards selects them and puts a delete action in the window.
        lineItems.getChildAt(0).findViewById(R.id.metal_card_content).performLongClick();
        lineItems.getChildAt(1).findViewById(R.id.metal_card_content).performLongClick();
        View root = activity.getWindow().getDecorView();
        View delete = root.findViewById(R.id.action_delete);
        assertNotNull(delete);
        delete.performClick();
        // The item count is polled until it reaches zero instead of being asserted at once.
        Host.until(() -> lineItems.getCount() == 0);

        assertEquals(0, lineItems.getCount());
        // The notice counts the deleted items, and the group total drops from 338.40 to 0.00; UNDO
        // brings back both items and the total.
        assertNotNull(Host.shown(root), Host.find(root, "2 line items deleted"));
        assertTrue(Host.shown(shownGroup(activity).getView()).startsWith("$0.00\n"));
        Host.find(root, "UNDO").performClick();
        Host.until(() -> lineItems.getCount() == 2);
        assertEquals(2, lineItems.getCount());
        assertTrue(Host.shown(shownGroup(activity).getView()).startsWith("$338.40\n"));
    }

    @Test
    public void aSelectionEndsWhenAnotherTabIsSelected() throws Exception {
        ProjectActivity activity = OpenProject.start(mApp, mProjectId);
        TabLayout tabs = activity.findViewById(R.id.mTabStrip);
        // Creates Group 2 so that there is another tab to switch to, then returns to Kitchen
        // before selecting.
        tabs.getTabAt(1).select();
        Host.settle(300);
        tabs.getTabAt(0).select();
        Host.settle(300);
        ListView lineItems = shownGroup(activity).getView().findViewById(R.id.group_cell_line_item_list);
        lineItems.getChildAt(0).findViewById(R.id.metal_card_content).performLongClick();
        View root = activity.getWindow().getDecorView();
        assertNotNull(root.findViewById(R.id.action_delete));

        // Switching tabs ends the selection, so the delete action leaves the window.
        tabs.getTabAt(1).select();
        Host.settle(300);
        assertNull(root.findViewById(R.id.action_delete));
    }

    /**
     * Clicks the shown group's menu button and returns the popup Robolectric recorded last, so the
     * intended group must be shown first.
     */
    private static PopupMenu groupMenu(ProjectActivity activity) {
        shownGroup(activity).getView().findViewById(R.id.group_cell_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
