/*
 * Renders a text block control without a layout file. A vertical LinearLayout holds the control's
 * label as bold 18sp text above its description at 16sp. The fragment hides the soft keyboard
 * whenever its page becomes visible.
 */
package com.selrolix.mobile.fragments.forms;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrolix.mobile.views.ControlViewModel;

/**
 * Shows a text block control: its label and text, with nothing to answer.
 */
public class TextBlockFragment extends FormControlFragment {

    public static TextBlockFragment newInstance() {
        return new TextBlockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The control comes from getControlViewModel(), so it must be available by the time the
        // view is created, or the getLabel call below fails.
        ControlViewModel control = getControlViewModel();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView label = new TextView(getActivity());
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setText(control.getLabel());
        layout.addView(label);

        TextView text = new TextView(getActivity());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setText(control.getDescription());
        layout.addView(text);
        return layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only on becoming visible: the block takes no input, so a keyboard still open is
        // closed.
        if (isVisibleToUser) {
            hideKeyboard();
        }
    }
}
