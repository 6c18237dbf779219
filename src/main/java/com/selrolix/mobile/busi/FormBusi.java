/*
 * Stores downloaded form definitions locally and rebuilds them on request. A form is stored level
 * by level: forms, then their quality bins and controls, then the controls' conditions and
 * options, then the options' line items. Each child copies its parent's _id after the parent is
 * put, so the levels must be stored in that order. getForm reverses this, loading controls and
 * then batch-loading their options, line items and logic rules by id. A profile-to-form mapping
 * from PrmNet decides which forms each profile gets, and missing forms are downloaded before the
 * mapping is rewritten.
 */
package com.selrolix.mobile.busi;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.selrolix.mobile.data.forms.Condition;
import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.data.forms.ControlType;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.InstanceForms;
import com.selrolix.mobile.data.forms.LineItemQuality;
import com.selrolix.mobile.data.forms.Option;
import com.selrolix.mobile.data.forms.OptionLineItem;
import com.selrolix.mobile.data.forms.ProfileForm;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.repository.ConditionRepository;
import com.selrolix.mobile.repository.ControlRepository;
import com.selrolix.mobile.repository.FormRepository;
import com.selrolix.mobile.repository.LineItemQualityBinRepository;
import com.selrolix.mobile.repository.OptionLineItemRepository;
import com.selrolix.mobile.repository.OptionRepository;
import com.selrolix.mobile.repository.ProfileFormRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormBusi {

    ProfileFormRepository mProfileFormRepository;
    FormRepository mFormRepository;
    ControlRepository mControlRepository;
    ConditionRepository mConditionRepository;
    OptionRepository mOptionRepository;
    OptionLineItemRepository mOptionLineItemRepository;
    LineItemQualityBinRepository mLineItemQualityBinRepository;
    PrmNet mPRMNet;

    /**
     * Forms are stored before the profile mapping so that each mapping row can read its form's
     * name from the form repository.
     */
    public void storeInstanceForms(InstanceForms instanceForms) {
        if (instanceForms != null) {
            storeForms(instanceForms.getForms());
            putProfileFormsFromMapping(instanceForms.getProfileForms());

        }
    }

    /**
     * Wraps one form in a list so a single download takes the same batch path as a full set.
     */
    private void storeForm(Form form) {
        ArrayList<Form> forms = new ArrayList<Form>();
        forms.add(form);
        storeForms(forms);
    }

    private void storeForms(ArrayList<Form> forms) {
        mFormRepository.put(forms);
        storeNestedFormObjects(forms);
    }

    /**
     * Reads form.get_id() for quality bins and controls, so the forms must already have been put.
     */
    private void storeNestedFormObjects(List<Form> forms) {
        ArrayList<LineItemQuality> lineItemQualities = new ArrayList<>();
        ArrayList<Control> controls = new ArrayList<>();
        for (Form form : forms) {
            lineItemQualities.addAll(getLineItemQualities(form));
            controls.addAll(getControls(form));
        }
        mLineItemQualityBinRepository.put(lineItemQualities);
        mControlRepository.put(controls);
        storeNestedControlObjects(controls);
    }

    /**
     * Gives each control the id of the nearest Header control at or before it; a header takes its
     * own id, and controls before any header get "-1". For example, [text a, header h1, text b]
     * gives a "-1", h1 "h1" and b "h1".
     */
    private ArrayList<Control> getControls(Form form) {
        ArrayList<Control> controls = new ArrayList<>();

        String currentHeaderId = "-1";
        for (Control control : form.getControls()) {
            if (control.getControlType() == ControlType.Header) {
                currentHeaderId = control.getId();
            }
            control.setFormId(form.get_id());
            control.setHeaderId(currentHeaderId);
            controls.add(control);
        }
        return controls;
    }

    /**
     * Turns each quality bin string into a LineItemQuality row tied to the form's _id.
     */
    private ArrayList<LineItemQuality> getLineItemQualities(Form form) {
        ArrayList<LineItemQuality> lineItemQualities = new ArrayList<>();
        for (String quality : form.getLineItemQualityBins()) {
            LineItemQuality newQuality = new LineItemQuality();
            newQuality.setFormId(form.get_id());
            newQuality.setLineItemQuality(quality);
            lineItemQualities.add(newQuality);
        }
        return lineItemQualities;
    }

    /**
     * The controls were put just before this call, so their _id is there for options and
     * conditions to copy. Options are then put before their line items for the same reason.
     */
    private void storeNestedControlObjects(List<Control> controls) {
        ArrayList<Option> options = new ArrayList<Option>();
        ArrayList<Condition> conditions = new ArrayList<Condition>();
        for (Control control : controls) {
            options.addAll(getOptions(control));
            conditions.addAll(getConditions(control));
        }
        mConditionRepository.put(conditions);
        mOptionRepository.put(options);
        storeNestedOptionObjects(options);
    }

    private ArrayList<Condition> getConditions(Control control) {
        ArrayList<Condition> conditions = new ArrayList<>();
        for(Condition condition : control.getLogicRules()){
            condition.setControlId(control.get_id());
            conditions.add(condition);
        }

        return conditions;
    }

    private ArrayList<Option> getOptions(Control control) {
        ArrayList<Option> options = new ArrayList<Option>();
        for (Option option : control.getOptions()) {
            option.setControlId(control.get_id());
            options.add(option);
        }
        return options;
    }

    private void storeNestedOptionObjects(List<Option> options) {
        ArrayList<OptionLineItem> items = new ArrayList<OptionLineItem>();
        for (Option option : options) {
            items.addAll(getOptionLineItems(option));
        }
        mOptionLineItemRepository.put(items);
    }

    /**
     * Flattens the option's map of quality to line items into one list, writing the map key into
     * each item's quality so the grouping can be rebuilt on load. For example, {"q1":[x,y]} gives
     * x and y, each with quality "q1".
     */
    private ArrayList<OptionLineItem> getOptionLineItems(Option option) {

        ArrayList<OptionLineItem> allOptionLineItems =new ArrayList<>();
        Map<String, ArrayList<OptionLineItem>> lineItemMap = option.getLineItems();

        for (String quality : lineItemMap.keySet()){
            ArrayList<OptionLineItem> optionLineItems = lineItemMap.get(quality);

            for (OptionLineItem lineItem: optionLineItems){
                lineItem.setQuality(quality);
                lineItem.setOptionId(option.get_id());
                allOptionLineItems.add(lineItem);
            }
        }

        return allOptionLineItems;
    }

    /**
     * formId must name a stored form, since the result is used straight away. Options are loaded
     * before logic rules, and inside loadControlOptions before line items, which are found through
     * the options' ids.
     */
    public Form getForm(String formId) {
        Form form = mFormRepository.getForm(formId);
        form.setLineItemQualityBins(getLineItemQualityBins(formId));
        form.setControls(mControlRepository.getFormControls(form.get_id()));
        loadControlOptions(form.getControls());
        loadControlLogicRules(form.getControls());

        return form;
    }

    private void loadControlLogicRules(ArrayList<Control> controls) {
        // Lists.transform gives a lazy view, so the ids are computed as the repository reads them.
        // Ids are passed as strings, while the returned map is keyed by the numeric id.
        List<String> controlIds = Lists.transform(controls, new Function<Control, String>() {
            @Override
            public String apply(Control control) {
                return Long.toString(control.get_id());
            }
        });

        HashMap<Long, ArrayList<Condition>> conditionsMap =  mConditionRepository.getConditions(controlIds);

        for (Control control : controls) {
            // Controls with no stored conditions keep whatever logic rules they already had.
            if (conditionsMap.containsKey(control.get_id())) {
                control.setLogicRules(conditionsMap.get(control.get_id()));
            }
        }
    }

    /**
     * Collects the option ids of all controls for one lookup, then gives each option its
     * quality-keyed map of line items. Options with no entry keep their current map.
     */
    private void loadControlOptionLineItems(List<Control> controls) {
        ArrayList<String> optionIds = new ArrayList<>();
        for (Control control : controls) {
            for (Option option : control.getOptions()) {
                optionIds.add(Long.toString(option.get_id()));
            }
        }
        HashMap<Long, HashMap<String, ArrayList<OptionLineItem>>> optionsLineItemsMap = mOptionLineItemRepository.getOptionLineItemsMap(optionIds);

        for (Control control : controls) {
            for (Option option : control.getOptions()) {
                if (optionsLineItemsMap.containsKey(option.get_id())) {
                    option.setLineItems(optionsLineItemsMap.get(option.get_id()));
                }
            }
        }
    }

    /**
     * Must run before the line-item step at its end, since line items are found through the
     * options it sets.
     */
    private void loadControlOptions(List<Control> controls) {
        List<String> controlIds = Lists.transform(controls, new Function<Control, String>() {
            @Override
            public String apply(Control control) {
                return Long.toString(control.get_id());
            }
        });
        HashMap<Long, ArrayList<Option>> optionsMap = mOptionRepository.getControlOptions(controlIds);

        for (Control control : controls) {
            if (optionsMap.containsKey(control.get_id())) {
                control.setOptions(optionsMap.get(control.get_id()));
            }
        }

        //load option line items
        loadControlOptionLineItems(controls);
    }

    public ArrayList<String> getLineItemQualityBins(String formId) {
        return mFormRepository.getLineItemQualityBins(formId);
    }

    public List<ProfileForm> getFormsForProfile(int profile){
        return mProfileFormRepository.getProfileForms(profile);
    }

    /**
     * Downloads and stores every mapped form that is not yet in the database.
     */
    private void ensureExistenceOfAllLatestForms(List<ProfileForm> profileForms){
        for(ProfileForm profileForm:profileForms){
            if(formIsMissing(profileForm.getFormId())){
                Form publishedForm = mPRMNet.getPublishedForm(profileForm.getFormId(), true);
                if(publishedForm != null) storeForm(publishedForm);
            }
        }
    }

    /**
     * True when the form repository returns nothing for this id.
     */
    public boolean formIsMissing(String formId){
        return mFormRepository.get(formId) == null;
    }

    public void addPublishedForm(Form form){
        storeForm(form);
    }

    /**
     * Fetches the mapping from PrmNet; if the response or its profile map is null, the stored
     * mapping is left untouched. Otherwise every stored mapping row is deleted, missing forms are
     * downloaded, and then the new rows are written.
     */
    public void ensureProfileFormMapping(){
        InstanceForms instanceFormMapping = mPRMNet.getForms(false);
        if(instanceFormMapping != null) {
            HashMap<Integer, ArrayList<String>> profileFormMap = instanceFormMapping.getProfileForms();
            if (profileFormMap != null) {
                mProfileFormRepository.deleteAll();
                // Downloads run before the mapping is written so that getFormName can find the
                // newly stored forms.
                ensureExistenceOfAllLatestForms(mProfileFormRepository.getSimpleListFromMap(profileFormMap));
                putProfileFormsFromMapping(profileFormMap);
            }
        }
    }

    /**
     * Produces one ProfileForm per profile and form id pair, so a form listed under two profiles
     * gives two rows. Names are read from the form repository at the moment of the call.
     */
    private void putProfileFormsFromMapping(HashMap<Integer, ArrayList<String>> profileFormMap) {
        ArrayList<ProfileForm> profileForms=new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<String>> entry : profileFormMap.entrySet()) {
            for(String formId:entry.getValue()){
                ProfileForm profileForm = new ProfileForm();
                profileForm.setFormId(formId);
                profileForm.setFormName(mFormRepository.getFormName(formId));
                profileForm.setProfileId(entry.getKey());
                profileForms.add(profileForm);
            }
        }
        mProfileFormRepository.put(profileForms);
    }

    /**
     * Only delegates to ensureProfileFormMapping.
     */
    public void ensureNewOrUnpublishedForms(){
        ensureProfileFormMapping();
    }

    /**
     * Empties the seven form-related repositories this class writes to.
     */
    public void deleteAll(){
        mProfileFormRepository.deleteAll();
        mLineItemQualityBinRepository.deleteAll();
        mFormRepository.deleteAll();
        mControlRepository.deleteAll();
        mConditionRepository.deleteAll();
        mOptionRepository.deleteAll();
        mOptionLineItemRepository.deleteAll();
    }

}
