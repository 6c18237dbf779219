/*
 * Loads LineItemQuality rows for one form through the base EntityRepository.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.LineItemQuality;

import java.util.ArrayList;

public class LineItemQualityBinRepository extends EntityRepository<LineItemQuality> {
    public LineItemQualityBinRepository(Context context) {
        super(context, LineItemQuality.class);
    }

    /**
     * The id is bound as text, so a null formId fails at unboxing before any query runs.
     */
    public ArrayList<LineItemQuality> getQualities(Long formId) {
        return get("formId = ?", Long.toString(formId));
    }
}
