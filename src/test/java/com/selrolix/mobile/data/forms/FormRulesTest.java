/*
 * Checks the form visibility and completeness rules through FormDataProvider. open() parses a form
 * from JSON written with single quotes and upper-camel field names, publishes it, reads it back
 * and builds a provider over the project created in setUp. answer() changes a control's answer as
 * the screens do and hands it to handleAnswerChange. visible() and flagged() read the control ids
 * the provider shows and those its review summaries flag. Every control path here uses header 1
 * and group 1.
 */
package com.selrolix.mobile.data.forms;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.FormBusi_;
import com.selrolix.mobile.busi.FormGroupInstanceBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.controllers.forms.HeaderAnswerAdapter;
import com.selrolix.mobile.controllers.forms.MultiAnswerAdapter;
import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.dim.BoxDimension;
import com.selrolix.mobile.views.ControlViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the form screens rest on, through FormDataProvider as they use it: conditions show and hide
 * controls (their hidden answers go), and a form is complete only with its required answers, its
 * dimensions and its required images.
 */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
    private long mProjectId;
    private Context mApp;
    private FormDataProvider mProvider;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        // Each test gets a new project, and its local id scopes every answer the provider saves.
        mProjectId = ProjectBusi_.getInstance_(mApp).addProject(new Project());
    }

    @Test
    public void conditionsShowAndHideControlsAsAnswersChangeAndHiddenAnswersGo() {
        open("{'Id': 'f-rules', 'Name': 'Rules', 'LineItemQualityBins': ['Standard'], 'Controls': ["
                + "{'Id': '1', 'ControlType': 'Header', 'Label': 'Unit', 'LogicAction': 'Hide'},"
                + "{'Id': '2', 'ControlType': 'Number', 'Label': 'Floors', 'LogicAction': 'Hide'},"
                + "{'Id': '3', 'ControlType': 'TextField', 'Label': 'Roof', 'LogicAction': 'Hide'},"
                + "{'Id': '4', 'ControlType': 'DateTime', 'Label': 'Visited', 'LogicAction': 'Hide'},"
                + "{'Id': '5', 'ControlType': 'Checkbox', 'Label': 'Rooms', 'LogicAction': 'Hide', 'Options': [{'Value': 'Bath'}, {'Value': 'Bed'}]},"
                + "{'Id': '6', 'ControlType': 'TextField', 'Label': 'Stairs', 'LogicAction': 'Show', 'LogicRules': [{'SourceControlId': '2', 'Operator': 'GreaterThan', 'Value': '1'}]},"
                + "{'Id': '7', 'ControlType': 'TextField', 'Label': 'Crawl space', 'LogicAction': 'Hide', 'LogicRules': [{'SourceControlId': '2', 'Operator': 'LessThan', 'Value': '2'}]},"
                + "{'Id': '8', 'ControlType': 'TextField', 'Label': 'Roof kind', 'LogicAction': 'Show', 'LogicRules': [{'SourceControlId': '3', 'Operator': 'NotEquals', 'Value': 'None'}]},"
                + "{'Id': '9', 'ControlType': 'TextField', 'Label': 'Bath fan', 'LogicAction': 'Show', 'LogicRules': [{'SourceControlId': '5', 'Operator': 'Equals', 'Value': 'Bath'}]},"
                + "{'Id': '10', 'ControlType': 'TextField', 'Label': 'Late visit', 'LogicAction': 'Show', 'LogicRules': [{'SourceControlId': '4', 'Operator': 'GreaterThan', 'Value': '2026-01-01T00:00:00Z'}]}]}");
        // The header is absent from this list. Stairs (6) waits for its show rule. Crawl space (7)
        // is visible because Floors has no answer yet to hide it. Controls 8, 9 and 10 wait on
        // answers.
        assertEquals("[2, 3, 4, 5, 7]", visible());

        answer("2", "3");
        assertEquals("[2, 3, 4, 5, 6, 7]", visible());
        // With Floors at 10, Crawl space stays visible: as numbers, 10 is not less than 2, though
        // as text "10" sorts before "2".
        answer("2", "10");
        assertEquals("[2, 3, 4, 5, 6, 7]", visible());
        answer("6", "Straight");
        answer("2", "1");
        // Floors at 1 hides Stairs (1 is not greater than 1) and hides Crawl space (1 is less than
        // 2).
        assertEquals("[2, 3, 4, 5]", visible());
        // The answer just given to the now hidden Stairs was deleted.
        assertNull(FormAnswerBusi_.getInstance_(mApp).getAnswer(mProjectId, "1", "1", "6"));

        answer("3", "Metal");
        answer("5", "Bed", "Bath");
        answer("4", "2026-01-12T00:00:00Z");
        // Roof not None shows 8. Bath among the checked rooms satisfies the Equals rule and shows
        // 9. A visit later than the rule's value shows 10.
        assertEquals("[2, 3, 4, 5, 8, 9, 10]", visible());
        answer("3", "None");
        answer("5", "Bed");
        answer("4", "2025-12-24T00:00:00Z");
        // Reversing each answer (Roof None, only Bed checked, an earlier visit) hides all three
        // again.
        assertEquals("[2, 3, 4, 5]", visible());
        answer("4", "next week");
        // A value that is not a date is still summarized as typed.
        assertEquals("next week", mProvider.getAnswerSummary(viewModel("4")));
    }

    @Test
    public void aFormIsCompleteOnlyWithItsRequiredAnswersDimensionsAndImages() {
        open("{'Id': 'f-flags', 'Name': 'Flags', 'LineItemQualityBins': ['Standard'], 'Controls': ["
                + "{'Id': '1', 'ControlType': 'Header', 'Label': 'Room', 'Dimensioned': true, 'LogicAction': 'Hide'},"
                + "{'Id': '2', 'ControlType': 'TextField', 'Label': 'Name', 'Required': true, 'LogicAction': 'Hide'},"
                + "{'Id': '3', 'ControlType': 'TextField', 'Label': 'Note', 'LogicAction': 'Hide'},"
                + "{'Id': '4', 'ControlType': 'AttachImage', 'Label': 'Photos', 'Required': true, 'LogicAction': 'Hide'},"
                + "{'Id': '5', 'ControlType': 'TextBlock', 'Label': 'Read me', 'Required': true, 'LogicAction': 'Hide'}]}");
        assertEquals("[1, 2, 3, 4, 5]", visible());
        // Here header 1 is listed. The dimensioned header, the required text and the required
        // image are flagged, but the required TextBlock (5) is not.
        assertEquals("[1, 2, 4]", flagged());

        HeaderAnswerAdapter room = new HeaderAnswerAdapter(new FormAnswer(viewModel("1").getFormAnswer()));
        room.setDimension(new BoxDimension(12, 10, 0));
        mProvider.handleAnswerChange(room.getFormAnswer(), false, false);
        answer("2", "Kitchen");
        answer("4", "photos-of-room-1");
        // Name is answered, which clears its flag. The header stays flagged with a zero third
        // side. The photo answer stays flagged because no image has its key yet.
        assertEquals("[1, 4]", flagged());

        room.setDimension(new BoxDimension(12, 10, 8));
        mProvider.handleAnswerChange(room.getFormAnswer(), false, false);
        ImageInfo photo = new ImageInfo("file:///photos/room-1.jpg", "room-1", mProjectId);
        photo.setFormKey("photos-of-room-1");
        ImageInfoBusi_.getInstance_(mApp).addImageInfo(photo);
        // A full box clears the header flag, and an image whose form key matches the photo answer
        // clears the image flag.
        assertEquals("[]", flagged());
        assertFalse(mProvider.hasInvalidControls());
        answer("2", "");
        // Emptying the required name makes the form invalid again.
        assertTrue(mProvider.hasInvalidControls());

        HeaderAnswerAdapter unanswered = new HeaderAnswerAdapter(null);
        unanswered.setDimension(new BoxDimension(12, 10, 8));
        // A header adapter with no answer still builds one once a dimension is set, and the first
        // value names the dimension's kind.
        assertEquals("Box", new MultiAnswerAdapter(unanswered.getFormAnswer()).getValue(0));
    }

    private void open(String json) {
        Form form = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson(json.replace('\'', '"'), Form.class);
        FormBusi_.getInstance_(mApp).addPublishedForm(form);
        // The provider is built on the form read back by id after publishing, not on the parsed
        // object.
        mProvider = new FormDataProvider(FormBusi_.getInstance_(mApp).getForm(form.getId()), mProjectId, FormAnswerBusi_.getInstance_(mApp),
                ImageInfoBusi_.getInstance_(mApp), FormGroupInstanceBusi_.getInstance_(mApp), ProjectBusi_.getInstance_(mApp));
    }

    private ControlViewModel viewModel(String controlId) {
        return mProvider.getControlViewModel(ControlPath.create("1", "1", controlId));
    }

    /** Answers as the control's fragment does: a copy of its answer with the new value(s), conditions evaluated. */
    private void answer(String controlId, String... values) {
        FormAnswer answer = new FormAnswer(viewModel(controlId).getFormAnswer());
        // Checkbox controls take the whole list of checked values, and other types take only the
        // first value.
        if (viewModel(controlId).getControlType() == ControlType.Checkbox) {
            new MultiAnswerAdapter(answer).setValues(new ArrayList<>(Arrays.asList(values)));
        } else {
            new SingleAnswerAdapter(answer).setValue(values[0]);
        }
        mProvider.handleAnswerChange(answer, true, false);
    }

    private String visible() {
        List<String> ids = new ArrayList<>();
        // Indexes run over visible controls only, so ids come out in display order.
        for (int i = 0; i < mProvider.getVisibleControlCount(); i++) {
            ids.add(mProvider.getControlPathAtIndex(i).ControlId);
        }
        return ids.toString();
    }

    private String flagged() {
        List<String> ids = new ArrayList<>();
        for (FormReviewSummary summary : mProvider.getFormReviewSummaries()) {
            // Only flagged summaries are kept, in the order the provider returns them.
            if (summary.Flagged) {
                ids.add(summary.ControlPath.ControlId);
            }
        }
        return ids.toString();
    }
}
