package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.Entity;

import java.util.ArrayList;
import java.util.HashMap;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * A choice of a radio, drop down or check box control, with its line items by form quality.
 */
public class Option extends Entity {

    private Long controlId;
    private String value;
    @Ignore
    private HashMap<String, ArrayList<OptionLineItem>> lineItems = new HashMap<>();

    public Long getControlId() {
        return controlId;
    }

    public void setControlId(Long controlId) {
        this.controlId = controlId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public HashMap<String, ArrayList<OptionLineItem>> getLineItems() {
        return lineItems;
    }

    public void setLineItems(HashMap<String, ArrayList<OptionLineItem>> lineItems) {
        this.lineItems = lineItems;
    }

    // what a drop down shows
    @Override
    public String toString() {
        return value;
    }
}
