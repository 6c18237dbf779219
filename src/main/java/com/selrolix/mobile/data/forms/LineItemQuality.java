/*
 * Stores one line item quality string per row, linked to a form by formId, which the database
 * helper indexes for lookups by form.
 */
package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.Entity;

public class LineItemQuality extends Entity {

    private Long formId;

    private String lineItemQuality;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getLineItemQuality() {
        return lineItemQuality;
    }

    public void setLineItemQuality(String lineItemQuality) {
        this.lineItemQuality = lineItemQuality;
    }
}
