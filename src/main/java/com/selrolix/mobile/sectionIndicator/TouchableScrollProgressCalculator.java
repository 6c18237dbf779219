/*
 * Adds a variant that derives scroll progress from a touch event instead.
 */
package com.selrolix.mobile.sectionIndicator;

import android.view.MotionEvent;

public interface TouchableScrollProgressCalculator extends ScrollProgressCalculator {

    float calculateScrollProgress(MotionEvent ev);
}
