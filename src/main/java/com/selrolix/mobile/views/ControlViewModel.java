/*
 * Wraps one form Control with its current FormAnswer and forwards most reads to the control. For a
 * control that is both dimensioned and a header, the label becomes "Dimensions" and the
 * description and placeholder become empty. The answer can be swapped by setFormAnswer, or reset
 * by clearAnswer to a new FormAnswer that keeps only the old answer's ids.
 */
package com.selrolix.mobile.views;

import com.selrolix.mobile.data.forms.Condition;
import com.selrolix.mobile.data.forms.ConditionAction;
import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.ControlType;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.Option;

import java.util.ArrayList;
import java.util.List;

/*
 * Pairs a form control with its answer and the label of the header it belongs to.
*/
public class ControlViewModel {

    private FormAnswer mFormAnswer;
    private Control mControl;
    private String mHeaderLabel;
    /**
     * Set only through setHeaderLabelSuffix; the constructor leaves it unset.
     */
    private String mHeaderLabelSuffix;

    public ControlViewModel(Control control, FormAnswer formAnswer, String headerLabel) {
        mFormAnswer = formAnswer;
        mControl = control;
        mHeaderLabel = headerLabel;
    }

    public ControlPath getControlPath() {
        return mFormAnswer.getControlPath();
    }

    public List<Condition> getLogicRules() {
        return mControl.getLogicRules();
    }

    public ConditionAction getLogicAction() {
        return mControl.getLogicAction();
    }

    public FormAnswer getFormAnswer() {
        return mFormAnswer;
    }

    public void setFormAnswer(FormAnswer formAnswer) {
        mFormAnswer = formAnswer;
    }

    public ControlType getControlType() {
        return mControl.getControlType();
    }

    public ArrayList<Option> getOptions() {
        return mControl.getOptions();
    }

    public String getLabel() {
        // The override needs both checks to hold, so a dimensioned control that is not a header
        // keeps its own label.
        return (isDimensioned() && isHeader()) ? "Dimensions" : mControl.getLabel();
    }

    public String getDescription() {
        return (isDimensioned() && isHeader()) ? "" : mControl.getDescription();
    }

    public boolean isRequired() {
        return mControl.isRequired();
    }

    public boolean isDimensioned() {
        return mControl.isDimensioned();
    }

    public String getPlaceholder() {
        return (isDimensioned() && isHeader()) ? "" : mControl.getPlaceholder();
    }

    public String getHeaderLabel() {
        return mHeaderLabel + mHeaderLabelSuffix;
    }

    public void setHeaderLabelSuffix(String headerLabelSuffix) {
        mHeaderLabelSuffix = headerLabelSuffix;
    }

    /**
     * Header and control ids come from the old answer's control path, while project and group ids
     * come from its plain getters. Every other field of the new FormAnswer keeps its default.
     */
    public void clearAnswer() {
        FormAnswer noFormAnswer = new FormAnswer();
        noFormAnswer.setProjectId(mFormAnswer.getProjectId());
        noFormAnswer.setHeaderId(mFormAnswer.getControlPath().HeaderId);
        noFormAnswer.setGroupId(mFormAnswer.getGroupId());
        noFormAnswer.setControlId(mFormAnswer.getControlPath().ControlId);
        mFormAnswer = noFormAnswer;
    }

    public boolean isHeader() {
        return (mControl.getControlType() == ControlType.Header);
    }
}
