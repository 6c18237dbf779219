/*
 * Drives the Aspen Grove check-in end to end under Robolectric. setUp starts the test application
 * against its stub server, signs a user in and prepares instance data and a location through Host.
 * createProjectUntilCheckIn fills the add-project screen and returns the intent that screen starts
 * for the check-in. The first test runs the check-in activity itself through workers, work order,
 * eleven questions and submission, then hands its result back to the add screen. The second test
 * hands a ready-made success result to a recreated add screen. The private helpers read views
 * through mCheckIn's current fragment, so mCheckIn must be set before view, type, click or answer
 * are used.
 */
package com.selrolix.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.data.AspenGroveAnswer;
import com.selrolix.mobile.data.AspenGroveFormSubmission;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.Worker;
import com.selrolix.mobile.repository.AspenGroveAnswerRepository;
import com.selrolix.mobile.repository.AspenGroveRepository;
import com.selrolix.mobile.repository.WorkerRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.selrolix.mobile.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Aspen Grove check-in, as a project of a profile that asks for it is created: workers, work order,
 * the eleven questions, the code of conduct, the submission; then the project opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AspenGroveUseTest {
    private Context mApp;
    /**
     * The check-in activity the helpers read through; it is reassigned after a recreate because
     * the old instance is gone.
     */
    private AspenGroveActivity mCheckIn;

    @Before
    public void setUp() throws Exception {
        // start must come first: it writes the stub server's URLs into the preferences that
        // signIn's token request relies on.
        mApp = TestApp.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        Host.instanceData(mApp);
        Host.locationFix(mApp, 44.05, -123.09);
    }

    @Test
    public void checkingInWhileCreatingAProjectStoresTheSubmissionAndOpensTheProject() throws Exception {
        ActivityController<AddNewProjectActivity_> adding = Robolectric.buildActivity(AddNewProjectActivity_.class,
                AddNewProjectActivity_.intent(mApp).get()).setup();
        AddNewProjectActivity_ add = adding.get();
        // The check-in intent is only recorded by the add screen, not launched, so the test builds
        // that activity from it below.
        Intent checkIn = createProjectUntilCheckIn(add);
        // The add screen is paused and stopped as it would be behind the check-in, and is
        // restarted before it gets the result.
        adding.pause().stop();
        ActivityController<AspenGroveActivity> checking = Robolectric.buildActivity(AspenGroveActivity.class, checkIn).setup();
        mCheckIn = checking.get();
        settle(50);

        // the first worker: names and company are required
        type(R.id.mAbcNumberTextView, "ABC-1");
        type(R.id.mFirstNameTextView, "Ann");
        click(R.id.add);
        // With no last name, add puts an error on that field and adds nobody.
        assertEquals("Last name is required", String.valueOf(((EditText) view(R.id.mLastNameTextView)).getError()));
        type(R.id.mLastNameTextView, "Field");
        type(R.id.mCompanyTextView, "Field Co");
        click(R.id.add);
        // Each row's text is the last name, then the first name; workers() joins the rows with ",
        // ".
        assertEquals("[Field, Ann]", workers());
        click(R.id.mAddButton);
        type(R.id.mFirstNameTextView, "Cy");
        type(R.id.mLastNameTextView, "Reyes");
        type(R.id.mCompanyTextView, "Field Co");
        click(R.id.add);
        assertEquals("[Field, Ann, Reyes, Cy]", workers());
        ((ListView) view(R.id.mWorkerListView)).getChildAt(1).findViewById(R.id.deleteWorker).performClick();
        assertEquals("[Field, Ann]", workers());
        // a rotation keeps the workers entered
        mCheckIn = checking.recreate().get();
        settle(50);
        assertEquals("[Field, Ann]", workers());

        // the work order number is required
        click(R.id.next);
        // An empty work order blocks next and leaves an error on the field.
        assertNotNull(((EditText) view(R.id.mWorkOrderEditText)).getError());
        type(R.id.mWorkOrderEditText, "WO-77");
        click(R.id.next);

        // Questions 1 to 10 each start with their number and ". ", keep the code-of-conduct link
        // hidden and show NEXT; question 7 gets "Unknown" so that a non-default answer can be
        // checked once stored.
        for (int question = 1; question <= 10; question++) {
            assertTrue(question(), question().startsWith(question + ". "));
            assertFalse(view(R.id.mShowCodeOfConduct).isShown());
            answer(question == 7 ? "Unknown" : "No");
            assertEquals("NEXT", nextOrSubmit().getTitle().toString());
            shadowOf(mCheckIn).clickMenuItem(R.id.action_next_or_submit);
            settle(50);
        }
        // Only on the last question does the menu item read SUBMIT and the code-of-conduct link
        // appear.
        assertTrue(question(), question().startsWith("11. "));
        assertEquals("SUBMIT", nextOrSubmit().getTitle().toString());
        click(R.id.mShowCodeOfConduct);
        // The conduct screen is started by intent, so the test builds it from that intent to check
        // that its text is shown.
        Intent conduct = shadowOf(mCheckIn).getNextStartedActivity();
        Activity conductScreen = Robolectric.buildActivity(AspenGroveCodeOfConductActivity_.class, conduct).setup().get();
        assertTrue(Host.shown(conductScreen).contains("Work safely"));
        answer("Yes");
        shadowOf(mCheckIn).clickMenuItem(R.id.action_next_or_submit);
        settle(50);

        // A successful submit finishes the check-in with ASPEN_CHECKIN_SUCCESSFUL set to true in
        // the result.
        assertTrue(mCheckIn.isFinishing());
        assertTrue(shadowOf(mCheckIn).getResultIntent().getBooleanExtra("ASPEN_CHECKIN_SUCCESSFUL", false));
        List<AspenGroveFormSubmission> submissions = new AspenGroveRepository(mApp).query().list();
        assertEquals(1, submissions.size());
        List<Worker> workers = new WorkerRepository(mApp).query().list();
        assertEquals("Ann Field", workers.get(0).getFirstName() + " " + workers.get(0).getLastName());
        // Only Ann is stored, because Cy was deleted before the rotation.
        assertEquals(1, workers.size());
        List<AspenGroveAnswer> answers = new AspenGroveAnswerRepository(mApp).query().list();
        assertEquals(11, answers.size());
        // submissionOf wraps the stored answers so that getAnswer can look them up by question
        // number, given as a string.
        assertEquals("Unknown", AspenGroveFormSubmission.getAnswer(submissionOf(answers), "7").getValue());
        assertEquals("Yes", AspenGroveFormSubmission.getAnswer(submissionOf(answers), "11").getValue());

        // the project opens, checked in today
        adding.restart();
        // receiveResult finds the request code through the intent the add screen started, so
        // checkIn must be that same intent.
        shadowOf(add).receiveResult(checkIn, shadowOf(mCheckIn).getResultCode(), shadowOf(mCheckIn).getResultIntent());
        settle(50);
        Intent project = shadowOf(add).getNextStartedActivity();
        assertEquals(ProjectActivity_.class.getName(), project.getComponent().getClassName());
        Project opened = ProjectBusi_.getInstance_(mApp).getProjectById(project.getLongExtra("projectId", 0));
        assertEquals("Oak St preservation", opened.getName());
        // The project being opened is recorded as checked in.
        assertNotNull(opened.getLastTimeCheckedIn());
    }

    @Test
    public void aCheckInDoneWhileTheAddScreenWasRecreatedOpensTheProject() throws Exception {
        ActivityController<AddNewProjectActivity_> adding = Robolectric.buildActivity(AddNewProjectActivity_.class,
                AddNewProjectActivity_.intent(mApp).get()).setup();
        Intent checkIn = createProjectUntilCheckIn(adding.get());
        // The result goes to the new instance, which must still know the project it was creating.
        AddNewProjectActivity_ add = adding.recreate().get();
        // the check-in screen's answer on success
        shadowOf(add).receiveResult(checkIn, 0, new Intent(checkIn).putExtra("ASPEN_CHECKIN_SUCCESSFUL", true));
        Intent project = shadowOf(add).getNextStartedActivity();
        assertEquals("Oak St preservation", ProjectBusi_.getInstance_(mApp).getProjectById(project.getLongExtra("projectId", 0)).getName());
    }

    private static Intent createProjectUntilCheckIn(AddNewProjectActivity_ add) throws Exception {
        // Gives the add screen time to load its profiles before the spinner is searched.
        settle(200);
        android.widget.Spinner profiles = add.findViewById(R.id.profile);
        // The profile is picked by its label; if no item matches, the spinner keeps its default.
        for (int i = 0; i < profiles.getCount(); i++) {
            if (profiles.getItemAtPosition(i).toString().equals("Property preservation")) {
                profiles.setSelection(i);
            }
        }
        ((EditText) add.findViewById(R.id.project_name)).setText("Oak St preservation");
        ((EditText) add.findViewById(R.id.file_number)).setText("PP-3");
        ((EditText) add.findViewById(R.id.street)).setText("1200 Oak St");
        ((EditText) add.findViewById(R.id.city)).setText("Eugene");
        ((EditText) add.findViewById(R.id.state)).setText("OR");
        ((EditText) add.findViewById(R.id.zipCode)).setText("97401");
        settle(50);
        shadowOf(add).clickMenuItem(R.id.add);
        // The add action shows a confirmation dialog asynchronously, so the test polls for it
        // before pressing its positive button.
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent checkIn = shadowOf(add).peekNextStartedActivity();
        assertEquals(AspenGroveActivity.class.getName(), checkIn.getComponent().getClassName());
        // The address typed on the add screen travels to the check-in as extras.
        assertEquals("1200 Oak St", checkIn.getStringExtra("street"));
        return checkIn;
    }

    private static AspenGroveFormSubmission submissionOf(List<AspenGroveAnswer> answers) {
        AspenGroveFormSubmission submission = new AspenGroveFormSubmission();
        submission.setAspenGroveAnswers(answers);
        return submission;
    }

    /**
     * The check-in swaps fragments in R.id.container for each step, so every lookup goes through
     * the one shown now.
     */
    private Fragment shown() {
        return mCheckIn.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The unchecked cast takes the caller's expected type; a wrong type only fails where the
        // result is used.
        return (T) shown().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) throws InterruptedException {
        view(id).performClick();
        // Lets the work started by the click run before the next check.
        settle(50);
    }

    private String workers() {
        ListView list = view(R.id.mWorkerListView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row views are built from the adapter, not read from the list's children, so rows
            // off-screen count too; an empty list gives "[]".
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.workerName);
            names.append(i > 0 ? ", " : "").append(name.getText());
        }
        return "[" + names + "]";
    }

    private String question() {
        return ((TextView) view(R.id.mQuestionTextView)).getText().toString();
    }

    /**
     * Clicks the radio button whose label equals the option and throws AssertionError when none
     * matches.
     */
    private void answer(String option) {
        RadioGroup options = view(R.id.mRadioGroup);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton button = (RadioButton) options.getChildAt(i);
            if (button.getText().toString().equals(option)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("No option " + option);
    }

    private android.view.MenuItem nextOrSubmit() {
        // One menu item serves both steps; only its title changes between NEXT and SUBMIT.
        return shadowOf(mCheckIn).getOptionsMenu().findItem(R.id.action_next_or_submit);
    }
}
