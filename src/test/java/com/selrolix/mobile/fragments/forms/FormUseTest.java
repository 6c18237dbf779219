package com.selrolix.mobile.fragments.forms;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormDataProvider;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.PrmNet_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Form projects as a user works on them: downloaded as the dashboard does, opened in ProjectActivity_.
 */
@RunWith(RobolectricTestRunner.class)
public class FormUseTest {
    static final String FORM_ID = "88888888-0000-4000-8000-000000000001";
    private Context mApp;
    private ProjectActivity_ mScreen;
    private long mProjectId;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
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
        assertEquals("12'6\" x 10'0\" x 8'0\"", summary("c01"));

        click(R.id.next);
        assertEquals("Room name", shownLabel());
        type(R.id.textField, "Kitchen");
        swipe(-1);
        assertEquals("Water line height (in)", shownLabel());
        type(R.id.textField, "14");
        click(R.id.next);
        assertEquals("Is the floor wet?", shownLabel());
        check("No");
        click(R.id.next);
        assertEquals("Replace", shownLabel());
        check("Carpet");
        click(R.id.next);
        assertEquals("Paint", shownLabel());
        Spinner paint = view(R.id.dropDown);
        paint.setSelection(2);
        settle(100);
        click(R.id.next);
        assertEquals("Date of loss", shownLabel());
        click(R.id.dateTime);
        DateTimeFragment date = (DateTimeFragment) inner();
        date.onDateSet((CalendarDatePickerDialogFragment) date.getChildFragmentManager()
                .findFragmentByTag("fragment_date_picker_name"), 2026, 0, 12);
        settle(100);
        click(R.id.next);
        assertEquals("Occupant phone", shownLabel());
        type(R.id.textField, "555-0199");
        click(R.id.next);
        attachPhoto();
        click(R.id.next);
        assertEquals("Photograph every wall with damage, then the whole room from the door.", ((TextView) ((android.view.ViewGroup) inner().getView()).getChildAt(0)).getText().toString());
        swipe(1);
        assertEquals("Photos of the damage", ((TextView) view(R.id.label)).getText().toString());
        click(R.id.previous);
        assertEquals("Occupant phone", shownLabel());

        assertEquals("Kitchen", summary("c02"));
        assertEquals("14", summary("c03"));
        assertEquals("No", summary("c04"));
        assertEquals("Carpet", summary("c06"));
        assertEquals("Walls and ceiling", summary("c07"));
        assertEquals("01-12-2026", summary("c09"));
        assertEquals("555-0199", summary("c10"));
        assertEquals("1 image has been attached.", summary("c11"));
        List<FormAnswer> dirty = FormAnswerBusi_.getInstance_(mApp).getDirtyAnswers(mProjectId);
        StringBuilder ids = new StringBuilder();
        for (FormAnswer answer : dirty) {
            ids.append(answer.getControlId()).append(' ');
        }
        assertEquals("c01 c02 c03 c04 c06 c07 c09 c10 c11 ", ids.toString());
    }

    // region the form screen

    void open(String quality) throws Exception {
        mProjectId = downloadFormProject(quality);
        mScreen = Robolectric.buildActivity(ProjectActivity_.class,
                ProjectActivity_.intent(mApp).mProjectId(mProjectId).get()).setup().get();
        for (int i = 0; i < 200 && !(mScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FormViewpagerFragment); i++) {
            settle(20);
        }
        settle(50);
    }

    long downloadFormProject(String quality) {
        InstanceDataBusi_.getInstance_(mApp).ensureProfiles();
        InstanceDataBusi_.getInstance_(mApp).ensureInstanceForms();
        PrmNet net = PrmNet_.getInstance_(mApp);
        Project project = new Project();
        project.setName("Form " + quality);
        project.setZip("97401");
        project.setProfileId(2);
        project.setIsForm(true);
        project.setFormId(FORM_ID);
        project.setFormQuality(quality);
        Project downloaded = net.getProject(net.postProject(project).getId());
        long id = ProjectBusi_.getInstance_(mApp).addProject(downloaded);
        ProjectSummaryBusi_.getInstance_(mApp).addProjectSummary(ProjectSummaryBusi_.getInstance_(mApp).createProjectSummary(downloaded));
        return id;
    }

    FormViewpagerFragment pager() {
        return (FormViewpagerFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    FormDataProvider provider() {
        return mScreen.getFormFragmentController().getFormDataProvider();
    }

    FormFragment page() {
        ControlPath path = provider().getControlPathAtIndex(pager().mPager.getCurrentItem());
        for (Fragment fragment : pager().getChildFragmentManager().getFragments()) {
            if (fragment instanceof FormFragment && path.equals(((FormFragment) fragment).getControlPath())) {
                return (FormFragment) fragment;
            }
        }
        throw new AssertionError("No page for " + path.ControlId);
    }

    Fragment inner() {
        return page().getChildFragmentManager().findFragmentById(R.id.fragment_inner);
    }

    String shownLabel() {
        return page().label.getText().toString();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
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

    void click(int id) throws InterruptedException {
        View button = view(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        settle(50);
    }

    void check(String option) throws InterruptedException {
        View found = null;
        android.view.ViewGroup group = (android.view.ViewGroup) inner().getView();
        List<View> views = new ArrayList<>();
        group.findViewsWithText((ArrayList<View>) views, option, View.FIND_VIEWS_WITH_TEXT);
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
        android.support.v4.view.ViewPager viewPager = pager().mPager;
        viewPager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            viewPager.fakeDragBy(dx * viewPager.getWidth() / 10f);
        }
        viewPager.endFakeDrag();
        settle(400);
    }

    void attachPhoto() throws Exception {
        shadowOf((Application) mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(R.id.camera_button);
        Intent picker = shadowOf(mScreen).getNextStartedActivity();
        File photo = new File(mApp.getCacheDir(), "damage-1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Android's part: the picker answers with the chosen photo
        shadowOf(mScreen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("selected_image_uris", new Parcelable[]{Uri.fromFile(photo)}));
        settle(100);
    }

    String summary(String controlId) {
        for (int i = 0; i < provider().getVisibleControlCount(); i++) {
            ControlPath path = provider().getControlPathAtIndex(i);
            if (path.ControlId.equals(controlId)) {
                return provider().getAnswerSummary(provider().getControlViewModel(path));
            }
        }
        return null;
    }

    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    // endregion
}
