/*
 * Contract for deriving a scroll progress value from a RecyclerView's current state.
 */
package com.selrolix.mobile.sectionIndicator;

import android.support.v7.widget.RecyclerView;

public interface ScrollProgressCalculator {

    float calculateScrollProgress(RecyclerView recyclerView);
}
