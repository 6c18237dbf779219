/*
 * Line item stored under an option answer, holding the same text fields as OptionLineItem minus
 * quality; callers set it field by field and only calculation is read back here. The copy
 * constructor and equality both cover the row id and all seven fields, so a fresh copy equals its
 * source.
 */
package com.selrolix.mobile.data.forms;

import com.google.common.base.Objects;
import com.selrolix.mobile.data.Entity;

/**
 * A line item chosen with an option answer; calculation holds the quantity entered for it.
 */
public class FormAnswerLineItem extends Entity {

    private Long optionAnswerId;
    private String category;
    private String selector;
    private String activity;
    private String description;
    private String unit;
    private String calculation;

    public FormAnswerLineItem() {
    }

    public FormAnswerLineItem(FormAnswerLineItem lineItem) {
        // Every copied field is a String or Long, both immutable, so this field-by-field copy
        // shares nothing changeable with the source.
        set_id(lineItem.get_id());
        optionAnswerId = lineItem.optionAnswerId;
        category = lineItem.category;
        selector = lineItem.selector;
        activity = lineItem.activity;
        description = lineItem.description;
        unit = lineItem.unit;
        calculation = lineItem.calculation;
    }

    public void setOptionAnswerId(Long optionAnswerId) {
        this.optionAnswerId = optionAnswerId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCalculation() {
        return calculation;
    }

    public void setCalculation(String calculation) {
        this.calculation = calculation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Entity.equals compares _id only; items not yet saved share a null _id and are then told
        // apart by the fields below.
        if (!super.equals(o)) return false;

        FormAnswerLineItem that = (FormAnswerLineItem) o;

        return Objects.equal(optionAnswerId, that.optionAnswerId) && Objects.equal(category, that.category)
                && Objects.equal(selector, that.selector) && Objects.equal(activity, that.activity)
                && Objects.equal(description, that.description) && Objects.equal(unit, that.unit)
                && Objects.equal(calculation, that.calculation);
    }

    @Override
    public int hashCode() {
        // Mixes _id's hash, or 0 when it is null, with the same seven fields equals compares, so
        // changing a field while the item sits in a HashSet leaves it filed under the old hash.
        return Objects.hashCode(super.hashCode(), optionAnswerId, category, selector, activity, description, unit, calculation);
    }
}
