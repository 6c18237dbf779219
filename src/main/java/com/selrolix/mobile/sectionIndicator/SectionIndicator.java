/*
 * Contract for an indicator that takes a progress value, a section item and an alpha target.
 */
package com.selrolix.mobile.sectionIndicator;

public interface SectionIndicator<T> {

    void setProgress(float progress);

    void setSection(T object);

    void animateAlpha(float alpha);
}
