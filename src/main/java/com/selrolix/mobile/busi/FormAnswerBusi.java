/*
 * Reads and writes a project's form answers as a tree: each answer holds option answers, and each
 * option answer holds line items, each level kept in its own repository and linked to its parent's
 * local _id. A single answer is saved by deleting its stored children and writing the in-memory
 * tree again. Whole responses are saved in four batches (group instances, answers, option answers,
 * line items), each batch taking its parent's _id after the parent is put. Reads go the other way:
 * an answer is fetched and then filled by loadFullAnswer. The four repository fields are set by
 * the FormAnswerBusi_ subclass; the bare constructor leaves them null.
 */
package com.selrolix.mobile.busi;

import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.FormGroup;
import com.selrolix.mobile.data.forms.FormGroupInstance;
import com.selrolix.mobile.data.forms.FormOptionAnswer;
import com.selrolix.mobile.data.forms.FormResponses;
import com.selrolix.mobile.data.forms.OptionLineItem;
import com.selrolix.mobile.repository.AnswerLineItemRepository;
import com.selrolix.mobile.repository.AnswerRepository;
import com.selrolix.mobile.repository.FormGroupInstanceRepository;
import com.selrolix.mobile.repository.OptionAnswerRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class FormAnswerBusi {
    /**
     * Every public method goes through these fields, so they must be assigned, as
     * FormAnswerBusi_.init_ does, before any call.
     */
    AnswerRepository mAnswerRepository;
    OptionAnswerRepository mOptionAnswerRepository;
    AnswerLineItemRepository mAnswerLineItemRepository;
    FormGroupInstanceRepository mFormGroupInstanceRepository;

    public FormAnswerBusi() {

    }

    /**
     * Returns null when no answer matches project, header, group and control; otherwise the answer
     * comes back with its option answers and their line items attached.
     */
    public FormAnswer getAnswer(Long projectId, String headerId, String groupId, String controlId) {
        FormAnswer answerDb = mAnswerRepository.getAnswer(projectId, headerId, groupId, controlId);
        if(answerDb != null) {
            loadFullAnswer(answerDb);
        }

        return answerDb;
    }

    /**
     * Makes storage match the in-memory tree. The old option answers are found in the database,
     * not on the object, so children dropped in memory are removed from storage too. The answer
     * row is written only when it holds at least one option answer; with none, its old children
     * are deleted and the answer row is left as it was, or not written at all if it is new.
     */
    public void saveAnswer(FormAnswer answer) {
        //delete the option answers and line items to make sure they are in a synced state
        if (answer.get_id() != null) {

            List<FormOptionAnswer> optionAnswers = mOptionAnswerRepository.getOptionAnswersWithAnswerId(answer.get_id());
            for (FormOptionAnswer optionAnswer : optionAnswers) {
                // Line items are deleted first, keyed by each old option answer id, because that
                // id can no longer be found once the option answers are deleted by answer id
                // below.
                mAnswerLineItemRepository.deleteAnswerLineItemsWithOptionAnswerId(optionAnswer.get_id());
            }
            mOptionAnswerRepository.deleteWithAnswerId(answer.get_id());
        }

        if(answer.getFormOptionAnswers().size() != 0) {
            // The answer is put first so its _id can be copied into each option answer; likewise
            // each option answer is put before its line items read its _id.
            mAnswerRepository.put(answer);

            for(FormOptionAnswer optionAnswer : answer.getFormOptionAnswers()) {
                optionAnswer.setAnswerId(answer.get_id());
                mOptionAnswerRepository.put(optionAnswer);
                for(FormAnswerLineItem lineItem : optionAnswer.getFormAnswerLineItems()){
                    lineItem.setOptionAnswerId(optionAnswer.get_id());
                    mAnswerLineItemRepository.put(lineItem);
                }
            }
        }
    }

    /**
     * Replaces, not merges, the answer's option answers with those stored under its _id, then
     * fills each one with its line items. This costs one query for the option answers plus one per
     * option answer.
     */
    public void loadFullAnswer(FormAnswer answerDb){
        answerDb.setFormOptionAnswers(mOptionAnswerRepository.getOptionAnswersWithAnswerId(answerDb.get_id()));
        for(FormOptionAnswer opAnswerDb: answerDb.getFormOptionAnswers()) {
            opAnswerDb.setFormAnswerLineItems(mAnswerLineItemRepository.getAnswerLineItemsWithOptionAnswerId(opAnswerDb.get_id()));
        }
    }

    /**
     * Each dirty answer is loaded fully, so the list comes back with option answers and line items
     * attached.
     */
    public List<FormAnswer> getDirtyAnswers(Long projectId){
        List<FormAnswer> answers = mAnswerRepository.getDirtyAnswers(projectId);
        for(FormAnswer answer:answers) loadFullAnswer(answer);
        return answers;
    }

    /**
     * Builds the in-memory tree for a project: groups keyed by header id, instances keyed by
     * instance id, answers keyed by control id, each answer fully loaded.
     */
    public FormResponses getFormResponses(long projectId) {
        FormResponses responses = new FormResponses();

        List<FormGroupInstance> instances = mFormGroupInstanceRepository.getFormGroupInstances(projectId, false);
        int totalAnswers = 0;

        String currentGroupId = null;
        Timber.i("getFormAnswers() called for localProjectId:%s", projectId);
        for (FormGroupInstance instance: instances) {
            // A new FormGroup starts whenever the header id differs from the previous instance's,
            // so groups come from runs of equal header ids. For example, headers A, A, B give two
            // groups; A, B, A puts a fresh group under A that replaces the first one in the map.
            if(!instance.getHeaderId().equals(currentGroupId)){
                FormGroup formGroup = new FormGroup();
                formGroup.setId(instance.getHeaderId());
                responses.getGroups().put(formGroup.getId(), formGroup);
                currentGroupId=formGroup.getId();
            }
            Timber.i("Form group instance with headerId:%s, isAdded:%s, currentGroupId:%s, loaded into memory.", instance.getHeaderId(), instance.isAdded(), currentGroupId);
            responses.getGroups().get(currentGroupId).getGroupInstances().put(instance.getId(), instance);
            // Answers are looked up by header id and instance id. Two answers with the same
            // control id in one instance leave only the later one in the map, though both are
            // counted in totalAnswers.
            List<FormAnswer> answers = mAnswerRepository.getAnswersWithGroupId(projectId,currentGroupId,instance.getId());
            for (FormAnswer answer : answers) {
                loadFullAnswer(answer);
                instance.getAnswers().put(answer.getControlId(), answer);
            }
            totalAnswers += answers.size();
        }

        Timber.i("Project has %s form answers associated with it.", String.valueOf(totalAnswers));

        return responses;
    }

    /**
     * Stamps each answer with its instance's header id, the instance id and the project id, then
     * stores all of them in one put. The list is returned so the next batch can read each answer's
     * _id.
     */
    private ArrayList<FormAnswer> batchInsertFormAnswers(long projectId, List<FormGroupInstance> instances) {
        ArrayList<FormAnswer> answersInsert = new ArrayList<FormAnswer>();

        for (FormGroupInstance instance: instances) {
            for(FormAnswer answer : instance.getAnswers().values()) {
                answer.setHeaderId(instance.getHeaderId());
                answer.setGroupId(instance.getId());
                answer.setProjectId(projectId);
                answersInsert.add(answer);
            }
        }

        // An empty batch is skipped, so no put is made with an empty list; the same check guards
        // the other batch methods.
        if (answersInsert.size() > 0) mAnswerRepository.put(answersInsert);

        return answersInsert;
    }

    /**
     * Flattens every group's instances into one list. Each instance gets its header id from the
     * group's map key, not from the group object, and also gets the project id.
     */
    private ArrayList<FormGroupInstance> batchInsertGroupInstances(long projectId, Map<String, FormGroup> groups) {
        ArrayList<FormGroupInstance> instanceInsert = new ArrayList<FormGroupInstance>();

        for (String key: groups.keySet()) {
            FormGroup group = groups.get(key);

            for (String instanceKey : group.getGroupInstances().keySet()){
                FormGroupInstance instance = group.getGroupInstances().get(instanceKey);
                instance.setProjectId(projectId);
                instance.setHeaderId(key);
                instanceInsert.add(instance);
            }
        }

        if (instanceInsert.size() > 0) mFormGroupInstanceRepository.put(instanceInsert);

        return instanceInsert;
    }

    /**
     * Links option answers by reading each answer's _id, so this must run after
     * batchInsertFormAnswers has put the answers.
     */
    private ArrayList<FormOptionAnswer> batchInsertFormOptionAnswers(List<FormAnswer> answers) {
        ArrayList<FormOptionAnswer> optionAnswerInsert = new ArrayList<FormOptionAnswer>();
        for(FormAnswer answer:answers){
            for(FormOptionAnswer optionAnswer:answer.getFormOptionAnswers()){
                optionAnswer.setAnswerId(answer.get_id());
                optionAnswerInsert.add(optionAnswer);
            }
        }

        if (optionAnswerInsert.size() > 0) mOptionAnswerRepository.put(optionAnswerInsert);

        return optionAnswerInsert;
    }

    /**
     * Reads each option answer's _id, so this must run after batchInsertFormOptionAnswers has put
     * the option answers.
     */
    private void batchInsertFormAnswerLineItems(ArrayList<FormOptionAnswer> optionAnswerInsert) {
        ArrayList<FormAnswerLineItem> lineItemInsert = new ArrayList<FormAnswerLineItem>();

        for(FormOptionAnswer optionAnswer:optionAnswerInsert){
            for(FormAnswerLineItem lineItem:optionAnswer.getFormAnswerLineItems()){
                lineItem.setOptionAnswerId(optionAnswer.get_id());
                lineItemInsert.add(lineItem);
            }
        }

        if (lineItemInsert.size() > 0) mAnswerLineItemRepository.put(lineItemInsert);
    }

    /**
     * Each stage runs only when the stage before it returned rows, and a null responses writes
     * nothing. No existing rows are deleted here; deleteAllAnswersInForm is the separate call for
     * that.
     */
    public void saveFormResponses(FormResponses responses, long projectId) {
        if (responses != null) {
            ArrayList<FormGroupInstance> instances = batchInsertGroupInstances(projectId, responses.getGroups());
            if (instances.size() > 0) {
                ArrayList<FormAnswer> answers = batchInsertFormAnswers(projectId, instances);
                if (answers.size() > 0) {
                    ArrayList<FormOptionAnswer> optionAnswers = batchInsertFormOptionAnswers(answers);
                    if (optionAnswers.size() > 0) {
                        batchInsertFormAnswerLineItems(optionAnswers);
                    }
                }
            }
        }
    }

    public void deleteAllAnswersInForm(Long projectId) {
        mFormGroupInstanceRepository.deleteAllFromGroupInstances(projectId);
    }

    /**
     * Line items are found through the option answers held in memory, so the answer should first
     * be filled by loadFullAnswer, as deleteDuplicateGroupAnswers does. The option answers
     * themselves are deleted by answer id in storage.
     */
    public void deleteAnswer(FormAnswer answer){
        deleteOptionAnswers(answer);
        mAnswerRepository.delete(answer.get_id());
    }

    private void deleteOptionAnswers(FormAnswer answer) {
        for (FormOptionAnswer opAnswerDb : answer.getFormOptionAnswers()) {
            Long localOpAnswerId = opAnswerDb.get_id();
            mAnswerLineItemRepository.deleteAnswerLineItemsWithOptionAnswerId(localOpAnswerId);
        }
        mOptionAnswerRepository.deleteWithAnswerId(answer.get_id());
    }

    /**
     * Builds an unsaved line item from the option line item's category, selector, activity,
     * description and unit, with count kept as the calculation. No ids are set and nothing is
     * written.
     */
    public FormAnswerLineItem getAnswerLineItem(OptionLineItem item, String count) {
        FormAnswerLineItem lineItem = new FormAnswerLineItem();

        lineItem.setCategory(item.getCategory());
        lineItem.setSelector(item.getSelector());
        lineItem.setActivity(item.getActivity());
        lineItem.setDescription(item.getDescription());
        lineItem.setUnit(item.getUnit());
        lineItem.setCalculation(count);

        return lineItem;
    }

    public List<FormAnswer> getFormAnswersWithControlId(long projectId, String controlId){
        return mAnswerRepository.getAnswersWithControlId(projectId, controlId);
    }

    /**
     * Deletes every stored answer under the given header and instance. Each one is loaded fully
     * first so its line items and option answers are deleted with it.
     */
    public void deleteDuplicateGroupAnswers(Long projectId, String headerId, String groupId) {
        List<FormAnswer> questionsToDelete = mAnswerRepository.getAnswersWithGroupId(projectId, headerId, groupId);
        for (FormAnswer answer : questionsToDelete) {
            loadFullAnswer(answer);
            deleteAnswer(answer);
        }
    }

    /**
     * Null answers, and answers with no local _id (never stored), are skipped.
     */
    public void setAnswerDirty(FormAnswer answer, boolean isDirty) {
        if(answer != null && answer.get_id() != null)
            mAnswerRepository.setAnswerDirty(answer, isDirty);
    }

    public boolean hasDirtyAnswers(Long projectId) {
        return mAnswerRepository.hasDirtyAnswers(projectId);
    }

    public boolean hasFormGroupInstanceAnswers(String groupInstanceId, Long projectId) {
        return mAnswerRepository.formGroupInstanceHasAnswers(groupInstanceId, projectId);
    }

}
