package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.Entity;

/**
 * A line item an option of a control suggests for one form quality; calculation names the
 * dimension variable its default quantity comes from.
 */
public class OptionLineItem extends Entity {

    private Long optionId;
    private String quality;
    private String category;
    private String selector;
    private String activity;
    private String description;
    private String unit;
    private String calculation;

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getCategory() {
        return category;
    }

    public String getSelector() {
        return selector;
    }

    public String getActivity() {
        return activity;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public String getCalculation() {
        return calculation;
    }
}
