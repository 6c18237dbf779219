/*
 * Exercises form projects in ProjectActivity_. Each test posts a form project to the stub server,
 * downloads it into the local store and opens it, waiting until the container holds
 * FormViewpagerFragment. The tests then drive its one-question pages by typing, checking options,
 * clicking next and previous or fake swipes. Answers are checked through the FormDataProvider's
 * summaries, through FormAnswerBusi_'s stored rows, or on the server after a sync. The helpers
 * share mController, mScreen and mProjectId, so open must run first. The review screen is built
 * from the intent a menu item records, and backFrom hands its result back to a restarted form
 * screen.
 */
package com.selrolix.mobile.fragments.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.gson.Gson;
import com.selrolix.mobile.FormMaster;
import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.AddNewProjectActivity_;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.activities.forms.FormReviewActivity_;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.FormGroupInstanceBusi_;
import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormDataProvider;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.selrolix.mobile.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Form projects as a user works on them: downloaded as the dashboard does, opened in ProjectActivity_.
 */
@RunWith(RobolectricTestRunner.class)
public class FormUseTest {
    /**
     * Every project posted by downloadFormProject uses this form.
     */
    static final String FORM_ID = "88888888-0000-4000-8000-000000000001";
    private Context mApp;
    private ActivityController<ProjectActivity_> mController;
    private ProjectActivity_ mScreen;
    /**
     * The local row id returned by addProject, not the server id. remoteAnswers maps it back
     * through the stored project.
     */
    private long mProjectId;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        FormMaster.setFormDataProvider(null); // the open form outlives a test as it outlives a screen
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
    }

    @Test
    public void fillsEveryControlOnePerPageStoringEachAnswerForSync() throws Exception {
        open("Standard");
        assertEquals("Room", page().header.getText().toString());
        assertEquals("Dimensions", shownLabel());
        type(R.id.mLength_ft, "12");
        type(R.id.mLength_in, "6");
        type(R.id.mWidth_ft, "10");
        type(R.id.mHeight_ft, "8");
        // A dimensions summary joins length, width and height as feet and inches. Inches left
        // empty show as 0, so 12 ft 6 in by 10 ft by 8 ft reads as 12'6" x 10'0" x 8'0".
        assertEquals("12'6\" x 10'0\" x 8'0\"", summary("1"));

        click(R.id.next);
        assertEquals("Room name", shownLabel());
        type(R.id.textField, "Kitchen");
        // A swipe to the left moves to the next page just as the next button does.
        swipe(-1);
        assertEquals("Water line height (in)", shownLabel());
        type(R.id.textField, "14");
        click(R.id.next);
        assertEquals("Is the floor wet?", shownLabel());
        check("No");
        click(R.id.next);
        assertEquals("Replace", shownLabel());
        // Quantity fields appear only once an option with line items is checked; Carpet brings
        // two.
        assertEquals(0, quantities().size());
        check("Carpet");
        assertEquals(2, quantities().size());
        click(R.id.next);
        assertEquals("Paint", shownLabel());
        Spinner paint = view(R.id.dropDown);
        Host.shown(mScreen);
        assertEquals("", ((TextView) paint.getSelectedView()).getText().toString()); // the blank entry
        // Position 0 is the blank entry, so index 2 is the second real option, which is shown as
        // Walls and ceiling below.
        paint.setSelection(2);
        settle(100);
        assertTrue(Host.shown(mScreen).contains("\nWalls and ceiling\n"));
        click(R.id.next);
        assertEquals("Date of loss", shownLabel());
        click(R.id.dateTime);
        DateTimeFragment date = (DateTimeFragment) inner();
        // Calls onDateSet directly with the picker fragment found by its tag, skipping the
        // picker's own screen. The month argument is zero-based.
        date.onDateSet((CalendarDatePickerDialogFragment) date.getChildFragmentManager()
                .findFragmentByTag("fragment_date_picker_name"), 2026, 0, 12);
        settle(100);
        click(R.id.next);
        assertEquals("Occupant phone", shownLabel());
        type(R.id.textField, "555-0199");
        click(R.id.next);
        // After the photo page comes a text-only page, whose first child holds its instructions.
        attachPhoto();
        click(R.id.next);
        assertEquals("Photograph every wall with damage, then the whole room from the door.", ((TextView) ((android.view.ViewGroup) inner().getView()).getChildAt(0)).getText().toString());
        swipe(1);
        assertEquals("Photos of the damage", ((TextView) view(R.id.label)).getText().toString());
        click(R.id.previous);
        assertEquals("Occupant phone", shownLabel());

        // Summaries are looked up by control id. Control 5 has no summary here because it is shown
        // only after a Yes to the wet floor question, and this test answered No.
        assertEquals("Kitchen", summary("2"));
        assertEquals("14", summary("3"));
        assertEquals("No", summary("4"));
        assertEquals("Carpet", summary("6"));
        assertEquals("Walls and ceiling", summary("7"));
        assertEquals("01-12-2026", summary("9"));
        assertEquals("555-0199", summary("10"));
        assertEquals("1 image has been attached.", summary("11"));
        List<FormAnswer> dirty = FormAnswerBusi_.getInstance_(mApp).getDirtyAnswers(mProjectId);
        StringBuilder ids = new StringBuilder();
        for (FormAnswer answer : dirty) {
            ids.append(answer.getControlId()).append(' ');
        }
        // The expected order is the order getDirtyAnswers returns. Control 9, the date, comes
        // after 10 and 11 although it was answered first, and control 5 is absent.
        assertEquals("1 2 3 4 6 7 10 11 9 ", ids.toString());
    }

    @Test
    public void optionLineItemsOfTheFormQualityTakeTheirQuantitiesFromTheRoomAndAreSavedWithTheAnswer() throws Exception {
        open("Premium");
        type(R.id.mLength_ft, "12");
        type(R.id.mWidth_ft, "10");
        type(R.id.mHeight_ft, "8");
        swipe(-1);
        swipe(-1);
        swipe(-1);
        assertEquals("Is the floor wet?", shownLabel());
        check("Yes");
        List<EditText> quantities = quantities();
        assertEquals(2, quantities.size());
        // The first option line item takes its quantity from the room: 12 ft by 10 ft gives 120.0.
        // The second has no room quantity and starts at 0.0.
        assertEquals("120.0", quantities.get(0).getText().toString());
        assertEquals("0.0", quantities.get(1).getText().toString());
        quantities.get(1).setText("3");
        click(R.id.next);
        assertEquals("Where is the water coming from?", shownLabel());
        click(R.id.next);
        click(R.id.next);

        // The second argument is the group and the third the group instance, taken from the page's
        // control path. The current page is two pages on but still in the room's section, so it
        // has the same instance.
        FormAnswer wet = FormAnswerBusi_.getInstance_(mApp).getAnswer(mProjectId, "1", page().getControlPath().GroupId, "4");
        List<com.selrolix.mobile.data.forms.FormAnswerLineItem> lineItems = wet.getFormOptionAnswers().get(0).getFormAnswerLineItems();
        assertEquals("Yes", wet.getFormOptionAnswers().get(0).getValue());
        assertEquals(2, lineItems.size());
        String first = new Gson().toJson(lineItems.get(0));
        // The stored line items are checked through their Gson JSON. The calculation is kept as
        // text, so the typed 3 comes back as "3.0".
        assertTrue(first, first.contains("\"category\":\"WTR\",\"selector\":\"EXT\",\"activity\":\"+\"") && first.contains("\"calculation\":\"120.0\""));
        String second = new Gson().toJson(lineItems.get(1));
        assertTrue(second, second.contains("\"description\":\"Air mover (per 24 hour period)\"") && second.contains("\"calculation\":\"3.0\""));
    }

    @Test
    public void aShowConditionShowsItsControlWhileMetAndDropsItsAnswerWhenHidden() throws Exception {
        open("Standard");
        assertEquals(10, provider().getVisibleControlCount());
        swipe(-1);
        swipe(-1);
        swipe(-1);
        check("Yes");
        // Answering Yes makes control 5 visible, raising the count from 10 to 11.
        assertEquals(11, provider().getVisibleControlCount());
        click(R.id.next);
        assertEquals("Where is the water coming from?", shownLabel());
        type(R.id.textBox, "Dishwasher");
        String group = page().getControlPath().GroupId;
        assertEquals("Dishwasher", FormAnswerBusi_.getInstance_(mApp).getAnswer(mProjectId, "1", group, "5").getFormOptionAnswers().get(0).getValue());

        click(R.id.previous);
        check("No");
        assertEquals(10, provider().getVisibleControlCount());
        // Answering No hides control 5 again and also deletes its stored answer.
        assertEquals(null, FormAnswerBusi_.getInstance_(mApp).getAnswer(mProjectId, "1", group, "5"));
        click(R.id.next);
        // Next now skips the hidden question and goes straight to Replace.
        assertEquals("Replace", shownLabel());
    }

    @Test
    public void aTextTypedJustBeforeItsPageOrTheScreenIsLeftIsKept() throws Exception {
        open("Standard");
        show("2");
        ((EditText) view(R.id.textField)).setText("Kitchen");
        Thread.sleep(300); // the save is due, handed to the screen's thread
        // There was no settle after the typing, so moving to another page must be what keeps the
        // pending text.
        show("9");
        assertEquals("Kitchen", summary("2"));

        show("4");
        check("Yes");
        show("5");
        ((EditText) view(R.id.textBox)).setText("Dishwasher");
        String group = page().getControlPath().GroupId;
        // The screen is paused right after the text is set, with no wait. The settle then lets the
        // save finish before the store is read.
        mController.pause();
        settle(300);
        assertEquals("Dishwasher", FormAnswerBusi_.getInstance_(mApp).getAnswer(mProjectId, "1", group, "5").getFormOptionAnswers().get(0).getValue());
    }

    @Test
    public void theFormScreenTurnedKeepsItsPagesAndAnswers() throws Exception {
        open("Standard");
        show("2");
        type(R.id.textField, "Kitchen");
        // recreate replaces the activity instance, so mScreen must be refreshed before the pager
        // and page helpers read it again.
        mController.recreate();
        mScreen = mController.get();
        settle(100);
        assertEquals("Room name", shownLabel());
        type(R.id.textField, "Hall");
        assertEquals("Hall", summary("2"));
    }

    @Test
    public void repeatableSectionsAreAddedAndDeletedWithUndoInTheReview() throws Exception {
        open("Standard");
        FormReviewActivity_ review = review();
        RecyclerView list = review.findViewById(R.id.recyclerView);
        assertTrue(rows(list).contains("Add Room"));
        row(list, "Add Room").findViewById(R.id.button).performClick();
        row(list, "Add Room").findViewById(R.id.button).performClick();
        settle(50);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Room 2 | Delete") && rows.contains("Room 3 | Delete"));
        // Room 1 has six numbered controls (1 to 4, 6 and 7; 5 is hidden), so the first question
        // of Room 2, Dimensions, is number 7. It follows its section's row directly.
        assertEquals(rows.indexOf("Room 2 | Delete") + 1, rows.indexOf("7. | Dimensions | !"));
        // Ten visible controls plus six for each added room: 10 + 6 + 6 = 22.
        assertEquals(22, provider().getVisibleControlCount());

        row(list, "Room 2 | Delete").findViewById(R.id.deleteRepeat).performClick();
        settle(50);
        assertTrue(rows(list).contains("Room 2 | Delete") && !rows(list).contains("Room 3 | Delete"));
        // One room deleted: 22 - 6 = 16. The remaining added room is renumbered Room 2, so no Room
        // 3 row is left.
        assertEquals(16, provider().getVisibleControlCount());
        View undo = review.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("UNDO", ((TextView) undo).getText().toString());
        undo.performClick();
        settle(50);
        assertTrue(rows(list).contains("Room 3 | Delete"));
        assertEquals(4, FormGroupInstanceBusi_.getInstance_(mApp).getNewGroupInstances(mProjectId).size());
        assertTrue(FormGroupInstanceBusi_.getInstance_(mApp).getDeletedGroups(mProjectId).isEmpty());

        // back in the form, the pages of the new sections follow the first one
        review.onBackPressed();
        // onBackPressed has finished the review, and backFrom hands its result to the form screen.
        backFrom(review);
        // The pager has one page per visible control, the same 22.
        assertEquals(22, pager().mPager.getAdapter().getCount());
        // Pages 0 to 5 are Room 1's six controls, so index 6 is the first page of Room 2.
        pager().mPager.setCurrentItem(6);
        settle(50);
        assertEquals("Room 2", page().header.getText().toString());
    }

    @Test
    public void theReviewListsSectionsAndNumberedAnswersFlagsTheMissingOnesAndLeadsBackToAQuestion() throws Exception {
        open("Standard");
        type(R.id.mLength_ft, "12");
        type(R.id.mWidth_ft, "10");
        click(R.id.next);
        type(R.id.textField, "Kitchen");
        FormReviewActivity_ review = review();
        RecyclerView list = review.findViewById(R.id.recyclerView);
        // Each row is the text rows() builds. The numbers count visible questions across sections,
        // the section headers and the Add Room button carry no number, and "!" marks a missing
        // required answer.
        assertEquals("[Room, 1. | Dimensions | 12'0\" x 10'0\" x 0'0\" | !, 2. | Room name | Kitchen, 3. | Water line height (in), "
                + "4. | Is the floor wet? | !, 5. | Replace, 6. | Paint, Add Room, Visit, 7. | Date of loss | !, 8. | Occupant phone, "
                + "9. | Photos of the damage | 0 images have been attached. | !, 10. | Photograph every wall with damage, then the whole room from the door.]",
                rows(list).toString());

        // the fast scroller's touch shows the title of the section under it
        View scroller = review.findViewById(R.id.verticalRecyclerViewFastScroller);
        // A touch at y equal to the scroller's height lands at its bottom, over the last section,
        // Visit.
        scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, scroller.getHeight(), 0));
        TextView title = (TextView) ((android.view.ViewGroup) review.findViewById(R.id.sectionTitleIndicator)).getChildAt(0);
        assertEquals("Visit", title.getText().toString());

        // the review's loader loads again on its worker thread, as a reload does
        settle(50);
        // A one-element array, because the lambda can only capture an effectively final local.
        // Running loadInBackground on a plain thread checks that it works off the main thread and
        // yields as many items as the adapter shows.
        Object[] loaded = new Object[1];
        Thread worker = new Thread(() -> loaded[0] = ((android.support.v4.content.AsyncTaskLoader<?>) review.getSupportLoaderManager().getLoader(1)).loadInBackground());
        worker.start();
        worker.join();
        assertEquals(list.getAdapter().getItemCount(), ((List<?>) loaded[0]).size());

        // Clicking a question row finishes the review with that question as its result. backFrom
        // delivers it, and the form opens on that page.
        row(list, "8. | Occupant phone").performClick();
        backFrom(review);
        assertEquals("Occupant phone", shownLabel());
    }

    @Test
    public void completingIsBlockedUntilTheRequiredAnswersAreThereThenTheFormIsReadOnlyUntilReopened() throws Exception {
        open("Standard");
        type(R.id.mLength_ft, "12");
        type(R.id.mWidth_ft, "10");
        show("2");
        type(R.id.textField, "Kitchen");
        show("4");
        check("No");
        show("9");
        click(R.id.dateTime);
        DateTimeFragment date = (DateTimeFragment) inner();
        date.onDateSet((CalendarDatePickerDialogFragment) date.getChildFragmentManager()
                .findFragmentByTag("fragment_date_picker_name"), 2026, 0, 12);
        show("11");
        attachPhoto();

        // the room has no height yet
        Button status = completeTab();
        // Until the project is completed, the status button's text is COMPLETE PROJECT.
        assertEquals("COMPLETE PROJECT", status.getText().toString());
        status.performClick();
        // The room's height is still missing, so the click is refused with a dialog instead of a
        // confirmation.
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Form Incomplete", shadowOf(blocked).getTitle().toString());
        blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        // The dialog's positive button opens the review, where the missing answers are flagged.
        assertEquals(FormReviewActivity_.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());

        // Drawer position 0 brings the form back into the container before pages can be shown.
        drawer(0);
        show("1");
        type(R.id.mHeight_ft, "8");
        status = completeTab();
        status.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Complete Project", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        // A confirmed completion is stored on the local project, and the screen then starts the
        // dashboard.
        assertTrue(ProjectBusi_.getInstance_(mApp).getProjectById(mProjectId).isCompleted());
        assertEquals(DashboardActivity_.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());

        // opened again, the completed form shows its answers and takes no more
        mController.pause().stop().destroy();
        // The old screen was destroyed first, so this builds a new one from the stored, completed
        // project.
        reopen();
        show("2");
        assertEquals("Kitchen", ((EditText) view(R.id.textField)).getText().toString());
        assertFalse(view(R.id.textField).isEnabled());
        show("11");
        // A completed form hides its camera button and disables its fields.
        assertEquals(View.INVISIBLE, view(R.id.camera_button).getVisibility());
        status = completeTab();
        assertEquals("EDIT PROJECT", status.getText().toString());
        status.performClick();
        settle(50);
        // EDIT PROJECT reopens the form: the stored flag is cleared and the button reads COMPLETE
        // PROJECT again.
        assertFalse(ProjectBusi_.getInstance_(mApp).getProjectById(mProjectId).isCompleted());
        assertEquals("COMPLETE PROJECT", status.getText().toString());
    }

    @Test
    public void generatesAnEstimateFromTheCompletedFormsMenu() throws Exception {
        open("Standard");
        type(R.id.mLength_ft, "12");
        type(R.id.mWidth_ft, "10");
        type(R.id.mHeight_ft, "8");
        show("6");
        check("Carpet");
        show("7");
        // Switches the drawer to the complete page before the menu item is clicked; the returned
        // button is not used.
        completeTab();
        shadowOf(mScreen).clickMenuItem(R.id.action_generate_estimate);
        Intent intent = shadowOf(mScreen).getNextStartedActivity();
        // The generate screen receives the local project id under project_id.
        assertEquals(mProjectId, intent.getLongExtra("project_id", 0));

        AddNewProjectActivity_ generate = Robolectric.buildActivity(AddNewProjectActivity_.class, intent).setup().get();
        settle(100);
        // The new estimate's name is prefilled from the form project's name.
        assertEquals("Form Standard_1", ((TextView) generate.findViewById(R.id.project_name)).getText().toString());
        shadowOf(generate).clickMenuItem(R.id.add);
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        // The estimate is only created on the server by the requested sync, which must report that
        // it ran.
        assertTrue(Host.runRequestedSync(mApp));
        settle(50);
        TextView generated = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Estimate \"Form Standard_1\" was successfully generated.", generated.getText().toString());
        Project estimate = null;
        // The server's project list is scanned for the generated name, and the estimate is fetched
        // by the id found there.
        for (com.selrolix.mobile.data.ProjectSummary summary : PrmNet_.getInstance_(mApp).getProjectsResponse(0, 50).getProjects()) {
            if (summary.getName().equals("Form Standard_1")) {
                estimate = PrmNet_.getInstance_(mApp).getProject(summary.getId());
            }
        }
        // The checked Carpet option becomes a line item in a group named after the section, with
        // the room's floor area 12 x 10 = 120.0 as its quantity.
        assertEquals("Room", estimate.getGroups().get(0).getName());
        assertEquals("Carpet - average grade 120.0", estimate.getGroups().get(0).getLineItems().get(0).getDescription()
                + " " + estimate.getGroups().get(0).getLineItems().get(0).getQuantity());
    }

    @Test
    public void answersAndSectionChangesGoToTheServerWithTheProjectsSync() throws Exception {
        open("Standard");
        type(R.id.mLength_ft, "12");
        show("2");
        type(R.id.textField, "Kitchen");
        FormReviewActivity_ review = review();
        RecyclerView list = review.findViewById(R.id.recyclerView);
        row(list, "Add Room").findViewById(R.id.button).performClick();
        settle(50);
        review.onBackPressed();
        backFrom(review);
        // Section 1 is the second room, the one Add Room created.
        show("2", 1);
        type(R.id.textField, "Hall");
        // The group instance id of that room, which is its key under groupInstances on the server.
        String hall = page().getControlPath().GroupId;

        syncAsTheDashboardDoes();
        com.google.gson.JsonObject rooms = remoteAnswers().getAsJsonObject("1").getAsJsonObject("groupInstances");
        // Each room is its own group instance on the server: Kitchen's and the new room's, which
        // holds Hall.
        assertEquals(2, rooms.size());
        assertTrue(rooms.toString(), rooms.getAsJsonObject(hall).toString().contains("\"value\":\"Hall\""));
        // A successful sync leaves no dirty answers behind.
        assertTrue(FormAnswerBusi_.getInstance_(mApp).getDirtyAnswers(mProjectId).isEmpty());

        review = review();
        list = review.findViewById(R.id.recyclerView);
        row(list, "Room 2 | Delete").findViewById(R.id.deleteRepeat).performClick();
        review.onBackPressed();
        backFrom(review);
        syncAsTheDashboardDoes();
        rooms = remoteAnswers().getAsJsonObject("1").getAsJsonObject("groupInstances");
        // Deleting Room 2 and syncing again removes that instance from the server, leaving only
        // Kitchen's room.
        assertEquals(1, rooms.size());
        assertTrue(rooms.toString(), rooms.toString().contains("\"value\":\"Kitchen\""));
    }

    @Test
    public void aNewFormProjectTakesAFormOfItsProfileAndItsOnlyQualityBySelf() throws Exception {
        // Sets up the instance data the new-project screen reads its profiles and forms from.
        Host.instanceData(mApp);
        AddNewProjectActivity_ add = Robolectric.buildActivity(AddNewProjectActivity_.class, AddNewProjectActivity_.intent(mApp).get()).setup().get();
        settle(200);
        Spinner type = add.findViewById(R.id.projectType);
        Spinner form = add.findViewById(R.id.formType);
        Spinner quality = add.findViewById(R.id.formQuality);
        pick(add.findViewById(R.id.profile), "Inspections (forms)");
        assertEquals(View.VISIBLE, type.getVisibility());
        pick(type, "Form");
        assertEquals(View.VISIBLE, form.getVisibility());
        // Choosing the form project type shows the form spinner, which starts with a placeholder
        // entry.
        assertEquals("[Select form..., Roof check, Room damage inspection]", items(form));
        pick(form, "Room damage inspection");
        assertEquals(View.VISIBLE, quality.getVisibility());
        // The room damage form has two qualities to choose from, so the quality spinner is shown.
        assertEquals("[Select quality..., Standard, Premium]", items(quality));
        pick(form, "Roof check");
        // The roof form's quality spinner stays hidden, yet the project created below still
        // carries the quality Standard.
        assertEquals(View.GONE, quality.getVisibility());

        ((EditText) add.findViewById(R.id.project_name)).setText("Roof at Pine Ave");
        ((EditText) add.findViewById(R.id.file_number)).setText("RC-7");
        ((EditText) add.findViewById(R.id.street)).setText("455 Pine Ave");
        ((EditText) add.findViewById(R.id.city)).setText("Eugene");
        ((EditText) add.findViewById(R.id.state)).setText("OR");
        ((EditText) add.findViewById(R.id.zipCode)).setText("97402");
        shadowOf(add).clickMenuItem(R.id.add);
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent opened = shadowOf(add).getNextStartedActivity();
        // The started project screen carries the new local id under projectId.
        Project created = ProjectBusi_.getInstance_(mApp).getProjectById(opened.getLongExtra("projectId", 0));
        assertTrue(created.isForm());
        assertEquals("88888888-0000-4000-8000-000000000002 Standard", created.getFormId() + " " + created.getFormQuality());
    }

    // region the form screen

    void open(String quality) throws Exception {
        // mProjectId is set before the screen is built because every later helper, reopen
        // included, reads it.
        mProjectId = downloadFormProject(quality);
        mController = Robolectric.buildActivity(ProjectActivity_.class, ProjectActivity_.intent(mApp).mProjectId(mProjectId).get());
        mScreen = mController.setup().get();
        Host.until(() -> mScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FormViewpagerFragment);
        settle(50);
    }

    /**
     * Makes sure profiles and instance forms exist locally, then posts a form project with profile
     * 2, FORM_ID and the given quality. The server's copy is fetched back, stored with addProject,
     * and a summary built from it is added. Returns the local id.
     */
    long downloadFormProject(String quality) {
        InstanceDataBusi_.getInstance_(mApp).ensureProfiles();
        InstanceDataBusi_.getInstance_(mApp).ensureInstanceForms();
        PrmNet net = PrmNet_.getInstance_(mApp);
        Project project = new Project();
        project.setName("Form " + quality);
        project.setFileNumber("WL-2001");
        project.setStreet("1200 Oak St");
        project.setCity("Eugene");
        project.setState("OR");
        project.setZip("97401");
        project.setEstimateTypeId("44444444-0000-4000-8000-000000000001");
        project.setJobBegan(new java.util.Date());
        project.setJobCompleted(new java.util.Date());
        project.setProfileId(2);
        project.setIsForm(true);
        project.setFormId(FORM_ID);
        project.setFormQuality(quality);
        // The stored copy is what getProject returns after the post, so it carries the server's
        // ids.
        Project downloaded = net.getProject(net.postProject(project).getId());
        long id = ProjectBusi_.getInstance_(mApp).addProject(downloaded);
        // The summary puts the project in the local project list as well.
        ProjectSummaryBusi_.getInstance_(mApp).addProjectSummary(ProjectSummaryBusi_.getInstance_(mApp).createProjectSummary(downloaded));
        return id;
    }

    /**
     * Like open without the download, so it needs mProjectId from an earlier open.
     */
    void reopen() throws InterruptedException {
        mController = Robolectric.buildActivity(ProjectActivity_.class, ProjectActivity_.intent(mApp).mProjectId(mProjectId).get());
        mScreen = mController.setup().get();
        Host.until(() -> mScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FormViewpagerFragment);
        settle(50);
    }

    /** Picks an entry of the navigation drawer: 0 the form, 1 the project info, 2 complete. */
    void drawer(int position) throws InterruptedException {
        // Clicks the child view at that position, which must already be laid out. The timed idle
        // then runs the main looper's short delayed tasks.
        android.widget.ListView entries = mScreen.findViewById(R.id.NavList);
        entries.performItemClick(entries.getChildAt(position), position, position);
        settle(50);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /**
     * Shows the complete page, then returns the first Button in the container whose text contains
     * PROJECT. The match is case-insensitive and partial, so both COMPLETE PROJECT and EDIT
     * PROJECT are found, and texts that are not buttons are skipped.
     */
    Button completeTab() throws InterruptedException {
        drawer(2);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText needs an ArrayList to fill.
        mScreen.findViewById(R.id.container).findViewsWithText(found, "PROJECT", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        throw new AssertionError("No status button");
    }

    /** Goes to the page of a question, as its row in the review does. */
    void show(String controlId) throws InterruptedException {
        show(controlId, 0);
    }

    void show(String controlId, int section) throws InterruptedException {
        for (int i = 0; i < provider().getVisibleControlCount(); i++) {
            // section is only decremented when the control id matches, because && short-circuits.
            // show("2", 1) therefore passes the first room's control 2 and stops on the second
            // room's control 2.
            if (provider().getControlPathAtIndex(i).ControlId.equals(controlId) && section-- == 0) {
                pager().setCurrentIndex(i);
                settle(50);
                return;
            }
        }
        throw new AssertionError("No page for " + controlId);
    }

    /** The user leaves the form for the dashboard, which has the projects synced (Android runs it), and opens it again. */
    void syncAsTheDashboardDoes() throws InterruptedException {
        // The screen is destroyed so that reopen builds a new one from what the sync stored.
        mController.pause().stop().destroy();
        // sync only asks for a sync; runRequestedSync below is what runs it.
        SyncScheduler_.getInstance_(mApp).sync(true, false);
        assertTrue(Host.runRequestedSync(mApp));
        reopen();
    }

    /**
     * Maps the local id to the server id through the stored project, fetches the server copy and
     * turns its form answers into a JSON tree.
     */
    com.google.gson.JsonObject remoteAnswers() {
        Project remote = PrmNet_.getInstance_(mApp).getProject(ProjectBusi_.getInstance_(mApp).getProjectById(mProjectId).getId());
        // The returned object is keyed by group id, and each group has a groupInstances object
        // keyed by instance id.
        return new Gson().toJsonTree(remote.getFormAnswers()).getAsJsonObject().getAsJsonObject("groups");
    }

    /**
     * Matches entries by their toString. When no entry matches, the failure message lists every
     * entry.
     */
    static void pick(Spinner spinner, String item) throws InterruptedException {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                settle(50);
                return;
            }
        }
        throw new AssertionError("No " + item + " in " + items(spinner));
    }

    /**
     * Gives the "[a, b]" form of List.toString that the tests compare against.
     */
    static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items.toString();
    }

    /**
     * Valid only while the container holds the form pager, not after another drawer page has
     * replaced it.
     */
    FormViewpagerFragment pager() {
        return (FormViewpagerFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Visible counts, control paths, view models and answer summaries all come from this one
     * provider.
     */
    FormDataProvider provider() {
        return mScreen.getFormFragmentController().getFormDataProvider();
    }

    /**
     * The ViewPager keeps neighbouring pages alive, so the child fragment is matched against the
     * control path of the current item instead of taking the first FormFragment.
     */
    FormFragment page() {
        ControlPath path = provider().getControlPathAtIndex(pager().mPager.getCurrentItem());
        for (Fragment fragment : pager().getChildFragmentManager().getFragments()) {
            if (fragment instanceof FormFragment && path.equals(((FormFragment) fragment).getControlPath())) {
                return (FormFragment) fragment;
            }
        }
        throw new AssertionError("No page for " + path.ControlId);
    }

    /**
     * The control's own fragment, nested inside the current page under fragment_inner.
     */
    Fragment inner() {
        return page().getChildFragmentManager().findFragmentById(R.id.fragment_inner);
    }

    String shownLabel() {
        return page().label.getText().toString();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        // The next and previous buttons belong to the pager's view. Every other id is looked up in
        // the current page's inner fragment.
        View view = id == R.id.next || id == R.id.previous ? pager().getView().findViewById(id) : inner().getView().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + mApp.getResources().getResourceEntryName(id));
        }
        return (T) view;
    }

    void type(int id, String text) throws InterruptedException {
        EditText field = view(id);
        field.setText(text);
        settle(300); // text answers are saved 200 ms after the last key
    }

    /**
     * The button must be visible and laid out with a width, so clicking a hidden or unmeasured
     * button fails the test.
     */
    void click(int id) throws InterruptedException {
        View button = view(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.getWidth() > 0);
        button.performClick();
        settle(50);
    }

    /**
     * Collects every view under the inner fragment whose text contains the option and clicks the
     * last CompoundButton among them. Plain labels with the same text are ignored.
     */
    void check(String option) throws InterruptedException {
        View found = null;
        android.view.ViewGroup group = (android.view.ViewGroup) inner().getView();
        List<View> views = new ArrayList<>();
        group.findViewsWithText((ArrayList<View>) views, option, View.FIND_VIEWS_WITH_TEXT);
        // The list was created as an ArrayList, so the cast above holds.
        for (View view : views) {
            if (view instanceof android.widget.CompoundButton) {
                found = view;
            }
        }
        found.performClick();
        settle(50);
    }

    /** A finger's swipe: dx -1 to the next page, 1 to the previous one. */
    void swipe(int dx) throws InterruptedException {
        // Ten fake drag steps that add up to one page width. A negative dx drags left, to the next
        // page. The settle then lets the page come to rest.
        android.support.v4.view.ViewPager viewPager = pager().mPager;
        viewPager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            viewPager.fakeDragBy(dx * viewPager.getWidth() / 10f);
        }
        viewPager.endFakeDrag();
        settle(400);
    }

    /**
     * Opens the picker from the camera button and pauses and stops the form screen as if the
     * picker covered it. A plain Activity built from the picker's intent then finishes with the
     * written file's Uri, and backFrom delivers that result.
     */
    void attachPhoto() throws Exception {
        Host.roomForPhotos(mApp);
        click(R.id.camera_button);
        // Peeked and not taken, so backFrom's getNextStartedActivity still finds this intent as
        // the request the result answers.
        Intent picker = shadowOf(mScreen).peekNextStartedActivity();
        mController.pause().stop();
        File photo = new File(mApp.getCacheDir(), "damage-1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are written so the file exists before its Uri is handed back.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Android's part: the picker answers with the chosen photo
        Activity chooser = Robolectric.buildActivity(Activity.class, picker).get();
        // The chosen photos go back as a Parcelable array of Uris under selected_image_uris.
        chooser.setResult(Activity.RESULT_OK, new Intent().putExtra("selected_image_uris", new Parcelable[]{Uri.fromFile(photo)}));
        chooser.finish();
        backFrom(chooser);
    }

    /**
     * Depth first in layout order, so index 0 is the first line item's quantity.
     */
    List<EditText> quantities() {
        List<EditText> quantities = new ArrayList<>();
        collect(inner().getView(), quantities);
        return quantities;
    }

    /**
     * A hidden view is skipped together with its whole subtree. A visible quantity field is added
     * without looking inside it.
     */
    private static void collect(View view, List<EditText> quantities) {
        if (view.getVisibility() == View.VISIBLE && view.getId() == R.id.quantity) {
            quantities.add((EditText) view);
        } else if (view.getVisibility() == View.VISIBLE && view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), quantities);
            }
        }
    }

    FormReviewActivity_ review() throws Exception {
        Host.settle(); // the form's pages done loading: the review reads the same form on its loader's thread
        shadowOf(mScreen).clickMenuItem(R.id.action_show_form_review);
        // Peeked for the same reason as in attachPhoto: backFrom takes this intent as the one the
        // review's result answers.
        Intent intent = shadowOf(mScreen).peekNextStartedActivity();
        // The form screen is paused and stopped as if the review covered it, so backFrom can
        // restart it.
        mController.pause().stop();
        FormReviewActivity_ review = Robolectric.buildActivity(FormReviewActivity_.class, intent).setup().get();
        RecyclerView list = review.findViewById(R.id.recyclerView);
        Host.until(() -> list.getAdapter() != null);
        return review;
    }

    /** The review closed: the form screen comes back with its result. */
    void backFrom(Activity finished) throws InterruptedException {
        // The closed screen must already be finishing, or it has no result to hand back.
        assertTrue(finished.isFinishing());
        // Restart, then the result, then resume, in the order Android delivers a result to an
        // activity coming back to the front.
        mController.restart();
        shadowOf(mScreen).receiveResult(shadowOf(mScreen).getNextStartedActivity(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        mController.resume();
        settle(50);
    }

    /** What each row of the review shows, its visible texts joined by " | ", "!" for a red flag. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StringBuilder shown = new StringBuilder();
            texts(row(list, i), shown);
            // Every text is appended with a leading " | ", so the first three characters are
            // dropped.
            rows.add(shown.substring(3));
        }
        return rows;
    }

    /**
     * Scrolls the row into view and idles so its holder is bound; findViewHolderForAdapterPosition
     * finds only bound rows.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Finds the row by the exact text rows() gives it, flags included.
     */
    static View row(RecyclerView list, String shown) {
        return row(list, rows(list).indexOf(shown));
    }

    /**
     * Walks the row depth first in layout order and skips any view that is not visible, with its
     * subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing. The error image adds "!" in place of text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view.getId() == R.id.errorImageView) {
            out.append(" | !");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the summary of the first visible control with that id, so only the first section's
     * answer is read. Returns null when the control is hidden or absent.
     */
    String summary(String controlId) {
        for (int i = 0; i < provider().getVisibleControlCount(); i++) {
            ControlPath path = provider().getControlPathAtIndex(i);
            if (path.ControlId.equals(controlId)) {
                return provider().getAnswerSummary(provider().getControlViewModel(path));
            }
        }
        return null;
    }

    // endregion
}
