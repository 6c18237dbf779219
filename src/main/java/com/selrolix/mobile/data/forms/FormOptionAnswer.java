/*
 * Holds one chosen option value for a form answer, linked by answerId, plus its line items. The
 * line items live in their own table and @Ignore keeps them out of this row. Deleting a FormAnswer
 * deletes its option answers, which in turn delete their line items, through triggers keyed on
 * _id.
 */
package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.Entity;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

public class FormOptionAnswer extends Entity {
    private Long answerId;
    private String value;
    @Ignore private ArrayList<FormAnswerLineItem> lineItems = new ArrayList<FormAnswerLineItem>();

    public FormOptionAnswer() { }

    /**
     * Copies the _id, answerId and value, then rebuilds each line item with FormAnswerLineItem's
     * copy constructor into this object's own list, so editing the copy's list leaves the source's
     * untouched; a source whose line item list was set to null throws NullPointerException here.
     */
    public FormOptionAnswer(FormOptionAnswer formOptionAnswer) {
        set_id(formOptionAnswer.get_id());
        answerId = formOptionAnswer.getAnswerId();
        value = formOptionAnswer.getValue();

        List<FormAnswerLineItem> lineItems = formOptionAnswer.getFormAnswerLineItems();
        for (FormAnswerLineItem lineItem : lineItems) {
            this.lineItems.add(new FormAnswerLineItem(lineItem));
        }
    }

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<FormAnswerLineItem> getFormAnswerLineItems() {
        return lineItems;
    }

    public void setFormAnswerLineItems(ArrayList<FormAnswerLineItem> formAnswerLineItems) {
        this.lineItems = formAnswerLineItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Defers first to Entity.equals, so the base fields must match as well.
        if (!super.equals(o)) return false;

        FormOptionAnswer that = (FormOptionAnswer) o;

        if (answerId != null ? !answerId.equals(that.answerId) : that.answerId != null)
            return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return !(lineItems != null ? !lineItems.equals(that.lineItems) : that.lineItems != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (answerId != null ? answerId.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (lineItems != null ? lineItems.hashCode() : 0);
        return result;
    }
}
