/*
 * Section title indicator for FormReviewSummary items: each constructor just forwards to the
 * superclass, and setSection shows the item's Title as the title text.
 */
package com.selrolix.mobile.sectionIndicator;

import android.content.Context;
import android.util.AttributeSet;

import com.selrolix.mobile.data.forms.FormReviewSummary;

public class HeaderGroupSectionTitleIndicator extends SectionTitleIndicator<FormReviewSummary> {

    public HeaderGroupSectionTitleIndicator(Context context) {
        super(context);
    }

    public HeaderGroupSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGroupSectionTitleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSection(FormReviewSummary item) {
        // A null item throws NullPointerException here.
        setTitleText(item.Title);
    }
}
