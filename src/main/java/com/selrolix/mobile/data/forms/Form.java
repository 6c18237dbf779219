/*
 * Published form row stored by cupboard with only its name; the quality names and controls live in
 * lists cupboard skips, filled by the setters and read through getters that create and keep an
 * empty list on first use.
 */
package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.PrmEntity;

import java.util.ArrayList;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * A published form: its controls and the line item qualities it can be filled in with.
 */
public class Form extends PrmEntity {

    private String name;

    @Ignore
    private ArrayList<String> lineItemQualityBins;
    @Ignore
    private ArrayList<Control> controls;

    public String getName() {
        return name;
    }

    /**
     * Its strings are quality names, the kind of key Option.getLineItems maps to line item lists.
     */
    public ArrayList<String> getLineItemQualityBins() {
        if (lineItemQualityBins == null) {
            lineItemQualityBins = new ArrayList<>();
        }
        return lineItemQualityBins;
    }

    public void setLineItemQualityBins(ArrayList<String> lineItemQualityBins) {
        this.lineItemQualityBins = lineItemQualityBins;
    }

    public ArrayList<Control> getControls() {
        if (controls == null) {
            controls = new ArrayList<>();
        }
        return controls;
    }

    public void setControls(ArrayList<Control> controls) {
        this.controls = controls;
    }
}
