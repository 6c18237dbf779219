/*
 * Shows a line item's notes under a toolbar titled with its code, copying each text change into
 * the line item unless the project is completed, when the field is disabled and its hint cleared.
 */
package com.selrolix.mobile.activities;

import android.widget.EditText;

import com.selrolix.mobile.views.ViewBinder;

public class LineItemNotesEditActivity
        extends AbstractLineItemActivity {

    EditText mLineItemNotes;

    void afterViews() {
        mToolbar.setBackgroundColor(mToolbarColor);
        setupActionBarAndMenu(mToolbar, "Notes - " + mLineItem.getCode());
        mLineItemNotes.setText(mLineItem.getNotes());

        if (mProject.isCompleted()) {
            ViewBinder.setEnabled(false, mLineItemNotes);
            mLineItemNotes.setHint("");
        } else {
            ViewBinder.bindTextView(mLineItemNotes, new ViewBinder.OnTextChangeListener() {
                @Override
                public void onTextChange(String newValue) {
                    mLineItem.setNotes(newValue);
                }
            });
        }
        // Focus and the keyboard are requested even when the field is disabled.
        mLineItemNotes.requestFocus();
        showKeyboard();
    }
}
