/*
 * Checks how FormAnswerBusi stores form answers under Robolectric. An answer is looked up by
 * project, header, group instance and control, holds option answers, and these may hold line
 * items. Whole FormResponses are also saved and read back per project. The helpers build detached
 * objects: option() adds one line item per calculation string, answer() fills the four keys,
 * instance() maps answers by control id, and group() maps instances by id under a header and
 * registers that group on the responses.
 */
package com.selrolix.mobile.busi;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.FormGroup;
import com.selrolix.mobile.data.forms.FormGroupInstance;
import com.selrolix.mobile.data.forms.FormOptionAnswer;
import com.selrolix.mobile.data.forms.FormResponses;
import com.selrolix.mobile.repository.AnswerLineItemRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormAnswerBusiTest {

    private FormAnswerBusi mBusi;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        mBusi = FormAnswerBusi_.getInstance_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savingAnAnswerReplacesItsOptionsAndTheirLineItems() {
        FormAnswer answer = answer(3L, "h1", "g1", "c1", option("Yes", "2"), option("Partly", "1"));
        // The second save carries a single option with no line items. The earlier two options and
        // their line items are replaced, not merged.
        mBusi.saveAnswer(answer);
        answer.setFormOptionAnswers(Arrays.asList(option("No")));
        mBusi.saveAnswer(answer);

        FormAnswer saved = mBusi.getAnswer(3L, "h1", "g1", "c1");
        assertEquals(1, saved.getFormOptionAnswers().size());
        assertEquals("No", saved.getFormOptionAnswers().get(0).getValue());
        assertTrue(saved.getFormOptionAnswers().get(0).getFormAnswerLineItems().isEmpty());
        // Counting the whole answer line item table shows that the old options' line items were
        // deleted, not just unlinked.
        assertEquals(0, new AnswerLineItemRepository(RuntimeEnvironment.getApplication()).query().list().size());

        // a question left without options is not kept
        mBusi.saveAnswer(answer(3L, "h1", "g1", "c2"));
        // An answer saved with no options is not stored, so reading c2 gives null. Group g1 still
        // has the answer for c1.
        assertNull(mBusi.getAnswer(3L, "h1", "g1", "c2"));
        assertTrue(mBusi.hasFormGroupInstanceAnswers("g1", 3L));
        assertFalse(mBusi.hasFormGroupInstanceAnswers("g2", 3L));
    }

    @Test
    public void formResponsesComeBackGroupedByHeaderAndInstance() {
        FormResponses responses = new FormResponses();
        // These answers carry no project id of their own. The id read back on c3 below comes from
        // the project passed to saveFormResponses.
        group(responses, "h2", instance("g3", 0, answer(null, null, null, "c3", option("C", "5"))));
        // g2, with order 1, is entered before g1, with order 0. Read back, h1's instance keys list
        // g1 then g2.
        group(responses, "h1", instance("g2", 1, answer(null, null, null, "c2", option("B"))),
                instance("g1", 0, answer(null, null, null, "c1", option("A"))));
        mBusi.saveFormResponses(responses, 4L);
        // Project 5 gets a header whose one instance has no answers, yet its header still comes
        // back. Deleting project 4's answers leaves it alone.
        mBusi.saveFormResponses(group(new FormResponses(), "h1", instance("g9", 0)), 5L);

        FormResponses read = mBusi.getFormResponses(4L);
        assertEquals(2, read.getGroups().size());
        FormGroup h1 = read.getGroups().get("h1");
        assertEquals("[g1, g2]", h1.getGroupInstances().keySet().toString());
        assertEquals("A", h1.getGroupInstances().get("g1").getAnswers().get("c1").getFormOptionAnswers().get(0).getValue());
        assertEquals("B", h1.getGroupInstances().get("g2").getAnswers().get("c2").getFormOptionAnswers().get(0).getValue());
        FormAnswer c3 = read.getGroups().get("h2").getGroupInstances().get("g3").getAnswers().get("c3");
        // The option's line item keeps its calculation through the round trip.
        assertEquals("5", c3.getFormOptionAnswers().get(0).getFormAnswerLineItems().get(0).getCalculation());
        assertEquals(Long.valueOf(4L), c3.getProjectId());

        mBusi.deleteAllAnswersInForm(4L);
        // After deleteAllAnswersInForm(4), project 4 has no groups and g3 reports no answers.
        assertTrue(mBusi.getFormResponses(4L).getGroups().isEmpty());
        assertFalse(mBusi.hasFormGroupInstanceAnswers("g3", 4L));
        assertEquals(1, mBusi.getFormResponses(5L).getGroups().size());
    }

    private static FormResponses group(FormResponses responses, String headerId, FormGroupInstance... instances) {
        FormGroup group = new FormGroup();
        group.setId(headerId);
        for (FormGroupInstance instance : instances) {
            group.getGroupInstances().put(instance.getId(), instance);
        }
        responses.getGroups().put(headerId, group);
        return responses;
    }

    private static FormGroupInstance instance(String id, int order, FormAnswer... answers) {
        FormGroupInstance instance = new FormGroupInstance();
        instance.setId(id);
        instance.setOrderId(order);
        for (FormAnswer answer : answers) {
            instance.getAnswers().put(answer.getControlId(), answer);
        }
        return instance;
    }

    private static FormAnswer answer(Long projectId, String headerId, String groupId, String controlId, FormOptionAnswer... options) {
        FormAnswer answer = new FormAnswer();
        answer.setProjectId(projectId);
        answer.setHeaderId(headerId);
        answer.setGroupId(groupId);
        answer.setControlId(controlId);
        answer.setFormOptionAnswers(Arrays.asList(options));
        return answer;
    }

    private static FormOptionAnswer option(String value, String... calculations) {
        FormOptionAnswer option = new FormOptionAnswer();
        option.setValue(value);
        for (String calculation : calculations) {
            FormAnswerLineItem lineItem = new FormAnswerLineItem();
            lineItem.setCalculation(calculation);
            option.getFormAnswerLineItems().add(lineItem);
        }
        return option;
    }
}
