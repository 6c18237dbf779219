/*
 * Holds a user action's category, action and optional label; toString joins them for the log.
 */
package com.selrolix.mobile.analytics.events;

/**
 * A user action: its category, action and optional label.
 */
public class Event {
    private final String mCategory;
    private final String mAction;
    private final String mLabel;

    protected Event(String category, String action, String label) {
        mCategory = category;
        mAction = action;
        mLabel = label;
    }

    protected Event(String category, String action) {
        this(category, action, null);
    }

    @Override
    public String toString() {
        // Example: category "Form" and action "Save" give "Form / Save"; adding label "Roof" gives
        // "Form / Save / Roof".
        return mCategory + " / " + mAction + (mLabel == null ? "" : " / " + mLabel);
    }
}
