/*
 * Keeps an ordered list of the form's visible controls, rebuilt from a FormViewModel that is
 * assembled from the project's stored answers and the form's controls. Each pass walks headers,
 * groups and controls, keeps the controls whose logic rules leave them shown, and deletes the
 * answers of the controls they hide. The screens read controls by their index in that list. Answer
 * edits, duplicating a group, deleting a group and undoing that delete all go to storage first and
 * then rebuild the list. The same list drives validation and the flat rows of the review screen,
 * so any rebuild shifts the indexes callers hold.
 */
package com.selrolix.mobile.data.forms;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;
import com.selrolix.mobile.busi.FormAnswerBusi;
import com.selrolix.mobile.busi.FormGroupInstanceBusi;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.controllers.forms.HeaderAnswerAdapter;
import com.selrolix.mobile.controllers.forms.MultiAnswerAdapter;
import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;
import com.selrolix.mobile.fragments.forms.FormFragment;
import com.selrolix.mobile.views.ControlViewModel;
import com.selrolix.mobile.views.FormViewModel;
import com.selrolix.mobile.views.GroupViewModel;
import com.selrolix.mobile.views.HeaderViewModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Passes itself to FormViewModel as the group-instance listener, so the view model can have a
 * FormGroupInstance record created through onCreateFormGroupInstance.
 */
public class FormDataProvider implements HeaderViewModel.CreateFormGroupInstanceListener {

    /**
     * Month-day-year display pattern for DateTime summaries; no time zone is set on it, so it
     * formats in the default zone, while the ISO parsers below read UTC.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

    /**
     * Paths of the visible controls, in header, group and control order; evaluateControlConditions
     * clears and refills it in place, so any index taken from it is valid only until the next
     * rebuild.
     */
    private final List<ControlPath> mVisibleControls;
    private FormViewModel mFormViewModel;
    private Form mForm;
    private ProjectBusi mProjectBusi;
    private FormGroupInstanceBusi mFormGroupInstanceBusi;
    private FormAnswerBusi mFormAnswerBusi;
    private ImageInfoBusi mImageInfoBusi;
    private long mProjectId;
    /**
     * Both ISO formats are set to UTC, so their quoted 'Z' literal is read as UTC rather than in
     * the default zone; convertStringToDate tries them in turn.
     */
    private DateFormat iso8601Format;
    private DateFormat iso8601FormatNoMillis;
    /**
     * Only the most recently deleted duplicate group is remembered; each delete overwrites it, and
     * undo restores the deleted flag of this id.
     */
    private String mUndoableDeletedFormGroupInstanceId;

    public FormDataProvider(Form form, long projectId, FormAnswerBusi formAnswerBusi, ImageInfoBusi imageInfoBusi, FormGroupInstanceBusi formGroupInstanceBusi, ProjectBusi projectBusi) {
        mVisibleControls = new ArrayList<>();

        mForm = form;
        mProjectBusi = projectBusi;
        mFormGroupInstanceBusi = formGroupInstanceBusi;

        // The first parse attempt expects milliseconds; if a timestamp has none, this parse fails
        // and the no-millis format below is tried next.
        iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        iso8601FormatNoMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso8601FormatNoMillis.setTimeZone(TimeZone.getTimeZone("UTC"));

        mFormAnswerBusi = formAnswerBusi;
        mProjectId = projectId;

        // Must run after mForm, mFormAnswerBusi and mProjectId are assigned, since it reads all
        // three; it also hands `this` to the view model before the constructor has finished.
        updateFormViewModelFromRemote();

        mImageInfoBusi = imageInfoBusi;

        Timber.i("Form: %s has been initialized.", form.getName());
    }

    /**
     * A non-header control is visible when it has no logic rules or when its rules leave it shown;
     * a header control is listed only when it is dimensioned. A header control that is not
     * dimensioned is neither listed nor cleared.
     */
    private void evaluateControlConditions() {
        // The list is reused rather than replaced, so it must be emptied before the refill or
        // paths from the last pass would stay in it.
        mVisibleControls.clear();
        List<ControlViewModel> hiddenControls = new ArrayList<>();

        for (HeaderViewModel headerViewModel : mFormViewModel.getAllHeaderViewModels()) {
            for (GroupViewModel groupViewModel : headerViewModel.getGroups()) {
                for (ControlViewModel controlViewModel : groupViewModel.getControlViewModels()) {
                    if (!controlViewModel.isHeader()) {
                        if (controlViewModel.getLogicRules().isEmpty() || controlShouldBeVisible(controlViewModel)) {
                            mVisibleControls.add(controlViewModel.getControlPath());
                        } else {
                            hiddenControls.add(controlViewModel);
                        }
                    } else if (controlViewModel.isDimensioned()) {
                        mVisibleControls.add(controlViewModel.getControlPath());
                    }
                }
            }
        }

        // Deletion waits until the whole pass has run, so every condition in this pass reads
        // answers as they stood when the pass began.
        blowAwayHiddenAnswers(hiddenControls);
    }

    /**
     * Builds a new FormViewModel, dropping the current one and the ControlViewModels held in it,
     * and then rebuilds visibility on top of the stored answers.
     */
    public void updateFormViewModelFromRemote() {
        mFormViewModel = new FormViewModel(mFormAnswerBusi.getFormResponses(mProjectId), mForm.getControls(), mProjectId, this);
        evaluateControlConditions();
    }

    /**
     * An answer with an _id is deleted from storage; any non-null answer is cleared from its view
     * model, so an answer without an _id is only cleared in memory.
     */
    private void blowAwayHiddenAnswers(List<ControlViewModel> hiddenControls) {
        for (ControlViewModel controlViewModel : hiddenControls) {
            FormAnswer answerToDelete = controlViewModel.getFormAnswer();
            if (answerToDelete != null) {
                if (answerToDelete.get_id() != null) {
                    mFormAnswerBusi.deleteAnswer(answerToDelete);
                }
                controlViewModel.clearAnswer();
            }
        }
    }

    /**
     * Picks which stored answers of the source control a condition should read. If every stored
     * answer sits in the dependent control's header, only the one in the dependent control's own
     * group counts. Example: the source is answered in groups g1 and g2 of header H and the
     * dependent is in H/g2, so only the g2 answer is used. If any answer lies in another header,
     * every stored answer of the source is used. If there are no stored answers, the result is
     * empty.
     */
    private List<ControlViewModel> getSourceControlsForCondition(String sourceControlId, ControlPath dependentControlPath) {
        List<FormAnswer> possiblePriorAnswers = mFormAnswerBusi.getFormAnswersWithControlId(mProjectId, sourceControlId);

        boolean allMatchHeaderId = true;
        FormAnswer sourceAnswerInScope = null;

        for (FormAnswer possiblePriorAnswer : possiblePriorAnswers) {
            // The loop stops at the first answer from another header, so a group match found
            // before that point is dropped, because the list stays as fetched.
            if (!possiblePriorAnswer.getHeaderId().equals(dependentControlPath.HeaderId)) {
                allMatchHeaderId = false;
                break;
            }

            if (possiblePriorAnswer.getGroupId().equals(dependentControlPath.GroupId)) {
                // If several answers share the dependent control's group, the last one seen wins.
                sourceAnswerInScope = possiblePriorAnswer;
            }
        }

        if (allMatchHeaderId) {
            if (sourceAnswerInScope == null) {
                possiblePriorAnswers = new ArrayList<>();
            } else {
                possiblePriorAnswers = Lists.newArrayList(sourceAnswerInScope);
            }
        }

        ArrayList<ControlViewModel> returnValues = new ArrayList<>();
        for (FormAnswer answer : possiblePriorAnswers) {
            returnValues.add(mFormViewModel.getControlViewModel(answer.getHeaderId(), answer.getGroupId(), answer.getControlId()));
        }

        return returnValues;
    }

    private boolean controlShouldBeVisible(ControlViewModel controlViewModelToShow) {
        // The start value is true for a Hide action, so the control is shown until a met condition
        // flips it to false. Example with Hide: one met rule gives false, which means hidden, and
        // two met rules give true again.
        boolean showControl = controlViewModelToShow.getLogicAction().equals(ConditionAction.Hide);

        for (Condition condition : controlViewModelToShow.getLogicRules()) {
            List<ControlViewModel> sourceControls = getSourceControlsForCondition(condition.getSourceControlId(), controlViewModelToShow.getControlPath());
            for (ControlViewModel controlViewModel : sourceControls) {
                FormAnswer answer = controlViewModel.getFormAnswer();
                String currentAnswerValue;

                // For a checkbox the value is the list's toString, for example "[Red, Blue]", so
                // the checkbox tests in conditionIsMet are substring tests on that text.
                if (controlViewModel.getControlType() == ControlType.Checkbox) {
                    MultiAnswerAdapter adapter = MultiAnswerAdapter.create(answer);
                    currentAnswerValue = adapter.getValues().toString();
                } else {
                    SingleAnswerAdapter adapter = SingleAnswerAdapter.create(answer);
                    currentAnswerValue = adapter.getValue();
                }

                // An unanswered control compares as an empty string. For example, a NotEquals rule
                // on a text control with the value "x" is met while the control is empty.
                if (currentAnswerValue == null) {
                    currentAnswerValue = "";
                }

                // Each met condition flips the visibility
                if (conditionIsMet(currentAnswerValue, condition.getOperator(), condition.getValue(), controlViewModel.getControlType())) {
                    showControl = !showControl;
                    // The break means a condition flips the result at most once, even when several
                    // in-scope source instances meet it.
                    break;
                }
            }
        }

        return showControl;
    }

    /**
     * Returns true only when the operator's test passes for the control type. For a DateTime
     * control, both strings must parse, so an unparseable value meets neither Equals nor
     * NotEquals. An operator without a case here falls through to false.
     */
    private boolean conditionIsMet(String currentAnswerValue, ConditionOperator operator, String conditionValue, ControlType controlType) {
        switch (operator) {
            case Equals:
                // The checkbox text is the bracketed list, so condition "Red" matches "[Red,
                // Blue]" by containment.
                if (controlType.equals(ControlType.Checkbox)) {
                    if (currentAnswerValue.contains(conditionValue)) {
                        return true;
                    }
                } else if (controlType.equals(ControlType.DateTime)) {
                    Date currentAnswerDate = convertStringToDate(currentAnswerValue);
                    Date conditionDate = convertStringToDate(conditionValue);
                    if (currentAnswerDate != null && conditionDate != null && currentAnswerDate.equals(conditionDate)) {
                        return true;
                    }
                } else {
                    // Non-checkbox, non-date values compare as exact strings, so for a Number
                    // control, "5" does not equal "5.0".
                    if (currentAnswerValue.equals(conditionValue)) {
                        return true;
                    }
                }
                break;
            case NotEquals:
                if (controlType.equals(ControlType.Checkbox)) {
                    if (!currentAnswerValue.contains(conditionValue)) {
                        return true;
                    }
                } else if (controlType.equals(ControlType.DateTime)) {
                    Date currentAnswerDate = convertStringToDate(currentAnswerValue);
                    Date conditionDate = convertStringToDate(conditionValue);
                    if (currentAnswerDate != null && conditionDate != null && !currentAnswerDate.equals(conditionDate)) {
                        return true;
                    }
                } else {
                    if (!currentAnswerValue.equals(conditionValue)) {
                        return true;
                    }
                }
                break;
            case GreaterThan:
                if (controlType.equals(ControlType.DateTime)) {
                    Date currentAnswerDate = convertStringToDate(currentAnswerValue);
                    Date conditionDate = convertStringToDate(conditionValue);
                    if (currentAnswerDate != null && conditionDate != null && currentAnswerDate.after(conditionDate)) {
                        return true;
                    }
                } else if (controlType.equals(ControlType.Number) && Doubles.tryParse(currentAnswerValue) != null
                        && Doubles.tryParse(conditionValue) != null) {
                    if (Doubles.tryParse(currentAnswerValue) > Doubles.tryParse(conditionValue)) {
                        return true;
                    }
                } else {
                    // This is a lexicographic comparison: "10" compared with "9" counts as less,
                    // because '1' sorts before '9'.
                    if (currentAnswerValue.compareTo(conditionValue) > 0) {
                        return true;
                    }
                }
                break;
            case LessThan:
                if (controlType.equals(ControlType.DateTime)) {
                    Date currentAnswerDate = convertStringToDate(currentAnswerValue);
                    Date conditionDate = convertStringToDate(conditionValue);
                    if (currentAnswerDate != null && conditionDate != null && currentAnswerDate.before(conditionDate)) {
                        return true;
                    }
                } else if (controlType.equals(ControlType.Number) && Doubles.tryParse(currentAnswerValue) != null
                        && Doubles.tryParse(conditionValue) != null) {
                    if (Doubles.tryParse(currentAnswerValue) < Doubles.tryParse(conditionValue)) {
                        return true;
                    }
                } else {
                    if (currentAnswerValue.compareTo(conditionValue) < 0) {
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    public int getVisibleControlCount() {
        return mVisibleControls.size();
    }

    /**
     * Index into mVisibleControls; an index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException from List.get.
     */
    public ControlViewModel getControlViewModel(int controlIndex) {
        ControlPath controlPath = mVisibleControls.get(controlIndex);
        return getControlViewModel(controlPath);
    }

    /**
     * Each lookup through here also stores the current group suffix on the view model, so callers
     * using this overload get the label suffix refreshed.
     */
    public ControlViewModel getControlViewModel(ControlPath controlPath) {
        ControlViewModel viewModel = mFormViewModel.getControlViewModel(controlPath.HeaderId, controlPath.GroupId, controlPath.ControlId);
        if (viewModel != null) {
            viewModel.setHeaderLabelSuffix(getGroupSuffix(controlPath.HeaderId, controlPath.GroupId));
        }

        return viewModel;
    }

    public String getGroupSuffix(String headerId, String groupId) {
        return mFormViewModel.getGroupSuffix(headerId, groupId);
    }

    /**
     * The order matters. The group instance record is made before the save, and the stored answer
     * is read before the save overwrites it. The answer is saved even when nothing changed. Dirty
     * marking and the view model update happen only on a change or a newly added image, and the
     * return value reports the change alone. With shouldEvaluateConditions false, mVisibleControls
     * keeps its old contents until some later rebuild.
     */
    public boolean handleAnswerChange(FormAnswer uiFormAnswer, boolean shouldEvaluateConditions, boolean imageAnswerAdded) {
        ensureFormGroupInstance(uiFormAnswer.getHeaderId(), uiFormAnswer.getGroupId());
        FormAnswer dbFormAnswer = mFormAnswerBusi.getAnswer(mProjectId, uiFormAnswer.getHeaderId(), uiFormAnswer.getGroupId(), uiFormAnswer.getControlId());
        boolean answerChanged = !uiFormAnswer.equals(dbFormAnswer);
        mFormAnswerBusi.saveAnswer(uiFormAnswer);

        if (answerChanged || imageAnswerAdded) {
            setAnswerDirty(uiFormAnswer);
            // When the group is not in the view model, the answer is still saved and marked dirty,
            // but no view model is updated and no rebuild runs.
            if (mFormViewModel.groupExists(uiFormAnswer.getHeaderId(), uiFormAnswer.getGroupId())) {
                ControlViewModel controlViewModel = mFormViewModel.getControlViewModel(uiFormAnswer.getHeaderId(), uiFormAnswer.getGroupId(), uiFormAnswer.getControlId());
                controlViewModel.setFormAnswer(uiFormAnswer);
                if (shouldEvaluateConditions) {
                    evaluateControlConditions();
                }
            } else {
                Timber.i("Group didn't exist..." );
            }
        } else {
            Timber.i("Value didn't change for FormAnswer with HeaderId: %s, GroupId: %s, ControlId: %s, Dirty bit: %s", uiFormAnswer.getHeaderId(), uiFormAnswer.getGroupId(), uiFormAnswer.getControlId(), uiFormAnswer.getDirty());
        }

        return answerChanged;
    }


    /**
     * Sets the flag both on the caller's object and in storage, so the in-memory answer and the
     * stored row agree.
     */
    private void setAnswerDirty(FormAnswer formAnswer) {
        formAnswer.setDirty(true);
        mFormAnswerBusi.setAnswerDirty(formAnswer, true);
        Timber.i("Form Answer Saved for HeaderId: %s, GroupId: %s, ControlId: %s, Dirty bit: %s", formAnswer.getHeaderId(), formAnswer.getGroupId(), formAnswer.getControlId(), formAnswer.getDirty());
    }

    /**
     * The lookup uses only the project and group id; headerId is used only when a new record is
     * built. A new record is marked added before it is stored.
     */
    private void ensureFormGroupInstance(String headerId, String groupId) {
        if (mFormGroupInstanceBusi.getGroup(mProjectId, groupId) == null) {
            FormGroupInstance formGroupInstance = new FormGroupInstance(mProjectId, headerId, groupId, 0);
            formGroupInstance.setAdded(true);
            mFormGroupInstanceBusi.addOrUpdateFormGroupInstance(formGroupInstance);
        }
    }

    /**
     * Tries three parses in order: ISO with milliseconds, then without milliseconds (both in UTC),
     * then the first ten characters as year-month-day in the default zone. Returns null when all
     * three fail. DateFormat.parse(String) may stop before the end of the text, so trailing
     * characters after a match are ignored.
     */
    private Date convertStringToDate(String dateString) {
        Date convertedDate;
        try {
            convertedDate = iso8601Format.parse(dateString);
        } catch (ParseException e) {
            try {
                convertedDate = iso8601FormatNoMillis.parse(dateString);
            } catch (ParseException e1) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // Strings under ten characters cannot hold a full year-month-day, so they go
                    // straight to the null result instead of reaching substring.
                    if (dateString.length() < 10) {
                        throw new ParseException("",1);
                    }
                    convertedDate = dateFormat.parse(dateString.substring(0,10));
                } catch (ParseException e2) {
                    convertedDate = null;
                }
            }
        }

        return convertedDate;
    }

    /**
     * Returns -1 when the path is not currently visible, as List.indexOf does.
     */
    public int getIndexByControlPath(ControlPath controlPath) {
        return mVisibleControls.indexOf(controlPath);
    }

    /**
     * Returns the list size when no visible control has this header. For example, with five
     * visible controls and no match, the result is 5, one past the last valid index.
     */
    public int getIndexOfFirstControlWithHeaderId(String headerId) {
        int index = 0;
        for (ControlPath controlPath : mVisibleControls) {
            if (controlPath.HeaderId.equals(headerId)) {
                break;
            }
            index++;
        }

        return index;
    }

    /**
     * The header view model creates the new group. A returned instance is stored as added, and the
     * rebuild then adds the new group's controls to the visible list.
     */
    public void onDuplicateClick(String headerId) {
        HeaderViewModel headerViewModel = mFormViewModel.getHeaderViewModel(headerId);
        FormGroupInstance formGroupInstance = headerViewModel.duplicate();
        if (formGroupInstance != null) {
            formGroupInstance.setAdded(true);
            mFormGroupInstanceBusi.addOrUpdateFormGroupInstance(formGroupInstance);
        }
        evaluateControlConditions();
    }

    /**
     * Adds one to the index. In the review list the counter starts at 1, so the second group of a
     * header labelled "Room" becomes "Room 2", and the third becomes "Room 3".
     */
    private String buildDuplicateHeaderLabel(String baseHeaderLabel, int groupIndex) {
        return baseHeaderLabel + " " + String.valueOf(groupIndex + 1);
    }

    /**
     * Returns an empty string for a null id or for a header the view model does not hold.
     */
    public String getHeaderLabel(String headerId) {
        return (headerId != null && mFormViewModel.containsHeaderViewModel(headerId))
                ? mFormViewModel.getHeaderLabel(headerId)
                : "";
    }

    public long getProjectId() {
        return mProjectId;
    }

    /**
     * Only visible controls are checked, so a hidden required control never counts; the loop stops
     * at the first flagged one.
     */
    public boolean hasInvalidControls() {
        boolean hasInvalidControl = false;
        for (ControlPath controlPath : mVisibleControls) {
            ControlViewModel viewModel = getControlViewModel(controlPath);
            String summary = getAnswerSummary(viewModel);
            boolean isInvalid = isQuestionFlagged(summary, viewModel);

            if (isInvalid) {
                hasInvalidControl = true;
                break;
            }
        }

        return hasInvalidControl;
    }

    /**
     * TextBlock controls are never flagged. A dimensioned control is flagged when its summary is
     * empty or its dimensions are invalid, whether or not it is required; the dimensioned check
     * runs first, ahead of the type checks. An AttachImage control is flagged only when required
     * and it has no value or no stored images. Any other control is flagged only when required and
     * its summary is empty.
     */
    private boolean isQuestionFlagged(String answerSummary, ControlViewModel viewModel) {
        boolean isFlagged = false;
        if (viewModel.getControlType() == ControlType.TextBlock) {
            return isFlagged;
        }

        if (viewModel.isDimensioned()) {
            if (answerSummary == null ||
                    (answerSummary.equals("")) ||
                    (!new HeaderAnswerAdapter(viewModel.getFormAnswer()).hasValidDimensions())) {
                isFlagged = true;
            }
        } else if (viewModel.getControlType() == ControlType.AttachImage) {
            SingleAnswerAdapter answer = new SingleAnswerAdapter(viewModel.getFormAnswer());
            if (viewModel.isRequired() &&
                    (answer.getValue() == null || mImageInfoBusi.getImageIdsForFormControl(mProjectId, answer.getValue()).size() == 0)) {
                isFlagged = true;
            }
        } else if (viewModel.isRequired() &&
                (answerSummary == null || answerSummary.equals(""))) {
            isFlagged = true;
        }
        return isFlagged;
    }

    /**
     * A null answer gives an empty summary for every type. Otherwise the control type picks the
     * formatter, and the Header type uses the dimension summary.
     */
    public String getAnswerSummary(ControlViewModel viewModel) {
        String answerSummary;
        FormAnswer formAnswer = viewModel.getFormAnswer();

        if (formAnswer == null) {
            answerSummary = "";
        } else {
            switch (viewModel.getControlType()) {
                case Header:
                    answerSummary = getDimensionAnswerSummary(formAnswer);
                    break;
                case Checkbox:
                    answerSummary = getCheckBoxAnswerSummary(formAnswer);
                    break;
                case AttachImage:
                    answerSummary = getAttachImageAnswerSummary(formAnswer);
                    break;
                case DateTime:
                    answerSummary = getDateTimeAnswerSummary(formAnswer);
                    break;
                default:
                    answerSummary = getSimpleAnswerSummary(formAnswer);
            }
        }

        return answerSummary;

    }

    /**
     * With no option answers the summary is empty, which isQuestionFlagged then treats as a flag
     * for a dimensioned control.
     */
    private String getDimensionAnswerSummary(FormAnswer formAnswer) {
        String summary;
        if (formAnswer.getFormOptionAnswers().isEmpty()) {
            summary = "";
        } else {
            HeaderAnswerAdapter headerAnswerAdapter = new HeaderAnswerAdapter(formAnswer);
            summary = headerAnswerAdapter.getFormattedDimension();
        }
        return summary;
    }

    /**
     * Values are joined with a comma and a space, so Red and Blue give "Red, Blue"; no values
     * gives an empty string.
     */
    private String getCheckBoxAnswerSummary(FormAnswer formAnswer) {
        MultiAnswerAdapter multiAnswerAdapter = new MultiAnswerAdapter(formAnswer);
        final ArrayList<String> values = multiAnswerAdapter.getValues();
        String summary;

        if (values.size()==0) {
            summary = "";
        } else {
            summary = Joiner.on(", ").join(values);
        }

        return summary;
    }

    private String getSimpleAnswerSummary(FormAnswer formAnswer) {
        SingleAnswerAdapter singleAnswerAdapter = new SingleAnswerAdapter(formAnswer);
        String summary = singleAnswerAdapter.getValue();
        if (Strings.isNullOrEmpty(summary)) {
            summary = "";
        }
        return summary;
    }

    /**
     * A value that none of the parses accept is shown as stored. A parsed value is shown in
     * month-day-year in the default zone, so a UTC timestamp can show the day as seen in that
     * zone.
     */
    private String getDateTimeAnswerSummary(FormAnswer formAnswer) {
        SingleAnswerAdapter singleAnswerAdapter = new SingleAnswerAdapter(formAnswer);
        String value = singleAnswerAdapter.getValue();
        String summary;
        if (Strings.isNullOrEmpty(value)) {
            summary = "";
        } else {
            Date date = convertStringToDate(value);
            summary = date == null ? value : DATE_FORMAT.format(date);
        }
        return summary;
    }

    /**
     * The stored value is the key used to look up images. An empty value counts as zero, so the
     * text reads "0 images have been attached."; only a count of one gets the singular wording.
     */
    private String getAttachImageAnswerSummary(FormAnswer formAnswer) {
        SingleAnswerAdapter singleAnswerAdapter = new SingleAnswerAdapter(formAnswer);
        int imageCount = 0;

        String value = singleAnswerAdapter.getValue();
        if (!Strings.isNullOrEmpty(value)) {
            imageCount = mImageInfoBusi.getImageIdsForFormControl(mProjectId, value).size();
        }

        if (imageCount == 1) {
            return "1 image has been attached.";
        }

        return imageCount + " images have been attached.";
    }

    /**
     * Uses the same index space as getControlViewModel(int), and is invalid after any rebuild.
     */
    public ControlPath getControlPathAtIndex(int controlIndex) {
        return mVisibleControls.get(controlIndex);
    }

    /**
     * Flattens the visible controls into review rows: a section row when the header changes, a
     * numbered label row for each later group of that header, a question row for every control,
     * and a repeat row after a repeatable header while the project is open. Example with H1
     * repeatable: H1/g1/a, H1/g1/b, H1/g2/a and H2/g3/c give start H1 (0), 1. a, 2. b, "H1 label
     * 2" (1), 3. a, repeat H1, start H2 (2), 4. c. The last header follows the same rule.
     */
    public ArrayList<FormReviewSummary> getFormReviewSummaries() {
        boolean allowDuplicate;
        if (mProjectBusi.getProjectById(mProjectId).isCompleted()) {
            allowDuplicate = false;
        } else {
            allowDuplicate = true;
        }

        String prevControlHeaderId = null;
        String prevControlGroupId = null;
        int questionNumber = 1;
        int currDuplicateGroupIndex = 1;
        int overallGroupIndex = -1;

        ArrayList<FormReviewSummary> formReviewSummaries = new ArrayList<FormReviewSummary>();

        for (ControlPath visibleControlPath : mVisibleControls) {
            ControlViewModel controlViewModel = getControlViewModel(visibleControlPath);

            int sectionStartType = FormReviewSummary.SECTION_START;
            // This is worked out per control and used for both section and group rows: a delete
            // option appears only when the header holds more than one group and the project is
            // open.
            if (mFormViewModel.getGroupSizeForHeaderViewModel(visibleControlPath.HeaderId) > 1 && allowDuplicate) {
                sectionStartType = FormReviewSummary.SECTION_START_WITH_DELETE;
            }

            String answerSummary = getAnswerSummary(controlViewModel);
            boolean isFlagged = isQuestionFlagged(answerSummary, controlViewModel);

            // Controls with HeaderId "-1" open neither a section nor a group row; they get a
            // question row under the current overallGroupIndex, which is -1 if no section has
            // started yet.
            boolean hasAnchorHeader = visibleControlPath.HeaderId.equals("-1");

            // The repeat row for the previous header is emitted before the new section starts, so
            // it comes after that header's last group; it carries the new control's path.
            if (!visibleControlPath.HeaderId.equals(prevControlHeaderId) && !hasAnchorHeader) {
                if (prevControlHeaderId != null &&
                        mFormViewModel.headerIsRepeatable(prevControlHeaderId) &&
                        allowDuplicate) {
                    formReviewSummaries.add(new FormReviewSummary(
                            prevControlHeaderId,
                            getHeaderLabel(prevControlHeaderId),
                            FormReviewSummary.SECTION_REPEAT,
                            visibleControlPath,
                            overallGroupIndex
                    ));
                }

                prevControlHeaderId = visibleControlPath.HeaderId;
                overallGroupIndex += 1;
                formReviewSummaries.add(new FormReviewSummary(
                        prevControlHeaderId,
                        getHeaderLabel(prevControlHeaderId),
                        sectionStartType,
                        visibleControlPath,
                        overallGroupIndex
                ));

                // Resets group tracking so that the next group change inside this header is
                // labelled with suffix 2.
                prevControlGroupId = visibleControlPath.GroupId;
                currDuplicateGroupIndex = 1;
            } else if (!visibleControlPath.GroupId.equals(prevControlGroupId) && !hasAnchorHeader) {
                prevControlGroupId = visibleControlPath.GroupId;
                String groupLabel = buildDuplicateHeaderLabel(getHeaderLabel(prevControlHeaderId), currDuplicateGroupIndex);
                currDuplicateGroupIndex++;
                overallGroupIndex += 1;
                formReviewSummaries.add(new FormReviewSummary(
                        prevControlHeaderId,
                        groupLabel,
                        sectionStartType,
                        visibleControlPath,
                        overallGroupIndex
                ));
            }

            formReviewSummaries.add(new FormReviewSummary(
                    questionNumber++ + ".",
                    controlViewModel.getLabel(),
                    answerSummary,
                    isFlagged,
                    visibleControlPath,
                    overallGroupIndex
            ));
        }

        // The last header has no following control, so its repeat row gets a path built from the
        // last header and group ids.
        if (prevControlHeaderId != null &&
                mFormViewModel.headerIsRepeatable(prevControlHeaderId) &&
                allowDuplicate) {
            formReviewSummaries.add(new FormReviewSummary(
                    prevControlHeaderId,
                    getHeaderLabel(prevControlHeaderId),
                    FormReviewSummary.SECTION_REPEAT,
                    ControlPath.create(prevControlHeaderId, prevControlGroupId, prevControlHeaderId),
                    overallGroupIndex
            ));
        }

        return formReviewSummaries;
    }

    /**
     * Returns the dimension answer that the header view model holds for this group of the header.
     */
    public FormAnswer getHeaderAnswer(ControlPath visibleControlPath) {
        return mFormViewModel.getHeaderViewModel(visibleControlPath.HeaderId).getDimensionAnswer(visibleControlPath.GroupId);
    }

    /**
     * One visible control gives LONER, and otherwise index 0 gives START. Example with three
     * controls: 0 is START, 1 is MIDDLE, and 2 is END. Any index at or beyond the last one also
     * gives END.
     */
    public FormFragment.FormControlLocation getFormControlLocation(int controlIndex) {
        return (getVisibleControlCount() == 1)
                ? FormFragment.FormControlLocation.LONER
                : (controlIndex == 0)
                ? FormFragment.FormControlLocation.START
                : ((controlIndex > 0) && (controlIndex < getVisibleControlCount() - 1))
                ? FormFragment.FormControlLocation.MIDDLE
                : FormFragment.FormControlLocation.END;
    }

    /**
     * The group is removed from the view model, its stored answers are deleted, and its instance
     * record is only flagged as deleted so that undo can clear the flag. The group id is kept for
     * undo, and the rebuild then drops the group's controls.
     */
    public void onDeleteDuplicateClick(String headerId, String groupId) {
        HeaderViewModel headerViewModel = mFormViewModel.getHeaderViewModel(headerId);
        headerViewModel.deleteDuplicateGroup(groupId);
        mFormAnswerBusi.deleteDuplicateGroupAnswers(mProjectId, headerId, groupId);
        mFormGroupInstanceBusi.setDeletedGroup(mProjectId, groupId, true);

        mUndoableDeletedFormGroupInstanceId = groupId;
        evaluateControlConditions();
    }

    /**
     * The answers come back from the header view model and are saved again. The deleted flag is
     * cleared on the remembered group id, not on headerId, so undo always targets the most recent
     * delete.
     */
    public void undoDuplicateGroupDeletion(String headerId) {
        HeaderViewModel headerViewModel = mFormViewModel.getHeaderViewModel(headerId);
        List<FormAnswer> formAnswers = headerViewModel.undoDuplicateGroupDeletion();
        for (FormAnswer answer : formAnswers) {
            mFormAnswerBusi.saveAnswer(answer);
        }

        mFormGroupInstanceBusi.setDeletedGroup(mProjectId, mUndoableDeletedFormGroupInstanceId, false);
        evaluateControlConditions();
    }

    /**
     * Reached through the listener handed to FormViewModel at construction; it creates a record
     * only when none exists for the group id.
     */
    @Override
    public void onCreateFormGroupInstance(String headerId, String formGroupInstanceId) {
        ensureFormGroupInstance(headerId, formGroupInstanceId);
    }
}
