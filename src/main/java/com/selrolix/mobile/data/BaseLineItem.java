/*
 * Holds the pricing fields a price list item and a line item share, and derives code from category
 * and selector. Setting either one recomputes code, and getCode recomputes it again before
 * returning, so code follows the two fields even when they were copied in without the setters.
 * activitySymbol starts as "+".
 */
package com.selrolix.mobile.data;

import com.google.common.base.MoreObjects;

/**
 * Fields shared by price list items and line items.
 */
public abstract class BaseLineItem extends DeletablePrmEntity {

    private String category;
    private String selector;
    private String calculation;
    private String description;
    private String unit;
    private String activitySymbol = "+";
    private String code;

    BaseLineItem() {
    }

    /**
     * Copies only the fields declared in this class; anything inherited from the parent classes is
     * not copied here.
     */
    BaseLineItem(BaseLineItem baseLineItem) {
        code = baseLineItem.code;
        category = baseLineItem.category;
        selector = baseLineItem.selector;
        calculation = baseLineItem.calculation;
        description = baseLineItem.description;
        unit = baseLineItem.unit;
        activitySymbol = baseLineItem.activitySymbol;
    }

    public String getCategory() {
        return category;
    }

    public void updateCode() {
        // A null part counts as empty: category "DRY" with a null selector gives "DRY", and both
        // null give an empty string.
        code = MoreObjects.firstNonNull(category, "") + MoreObjects.firstNonNull(selector, "");
    }

    public void setCategory(String category) {
        this.category = category;
        updateCode();
    }

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
        updateCode();
    }

    public String getCalculation() {
        return calculation;
    }

    public void setCalculation(String calculation) {
        this.calculation = calculation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getActivitySymbol() {
        return activitySymbol;
    }

    public void setActivitySymbol(String activitySymbol) {
        this.activitySymbol = activitySymbol;
    }

    @Override
    public String toString() {
        return getCode();
    }

    public String getCode() {
        updateCode();
        return code;
    }
}
