/*
 * Shows one form Control as a question with one radio button per option, and saves each selection
 * through the host activity's AspenGroveFragmentListener. The host must implement that interface;
 * onAttach fails otherwise. Swiping right pops the back stack and swiping left asks the listener
 * for the next question. The control whose id is "11" is handled apart: the menu item reads
 * SUBMIT, the code-of-conduct link shows and swiping left does nothing. A stored answer is checked
 * again when the view is built; otherwise the first option is checked, which saves it through the
 * change listener.
 */
package com.selrolix.mobile.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.data.forms.Option;
import com.selrolix.mobile.interfaces.AspenGroveFragmentListener;
import com.selrolix.mobile.listener.OnSwipeTouchListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EFragment
public class AspenGroveQuestionFragment extends Fragment {

    @ViewById
    TextView mQuestionTextView;

    @ViewById
    RadioGroup mRadioGroup;

    @ViewById
    LinearLayout mShowCodeOfConduct;

    /**
     * Valid between onAttach and onDetach; every callback here goes through it.
     */
    private AspenGroveFragmentListener mListener;

    private Control mControl;

    /**
     * The control is held only in a field set here, not in the fragment arguments.
     */
    public static AspenGroveQuestionFragment newInstance(Control control) {
        AspenGroveQuestionFragment fragment = new AspenGroveQuestionFragment_();
        fragment.setControl(control);
        return fragment;
    }

    private void setControl(Control control) {
        mControl = control;
    }

    void next() {
        mListener.loadNextFragment(mControl.getId());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mControl != null) {
            // The literal is compared first, so a null id does not throw here.
            if ("11".equals(mControl.getId())) {
                MenuItem submit = menu.findItem(R.id.action_next_or_submit);
                submit.setTitle("SUBMIT");
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @AfterViews
    public void afterViews() {
        mShowCodeOfConduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showCodeOfConductActivity();
            }
        });
        // An id of -1 means the selection was cleared, and only real selections are saved.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId != -1) {
                    setChecklistValue();
                }
            }
        });
        if (getView() != null) {
            getView().setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSwipeRight() {
                    // Pops at once, so the previous question shows within the same gesture.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onSwipeLeft() {
                    // On the control with id "11", a left swipe does nothing.
                    if (!"11".equals(mControl.getId())) {
                        next();
                    }
                }
            });
        }
        // Runs after the change listener is set, so the checks made while building save the
        // answer.
        buildQuestionView(mControl);

        mListener.closeKeyboard(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        if (v != null) {
            mListener.closeKeyboard(getView());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (AspenGroveFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private int addRadioButton(String text) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(text);

        int padding = dpToPx(20);
        // At density 2.0, padding is 40px: left grows by 20, top and bottom are 40, and right is
        // 0.
        radioButton.setPadding(radioButton.getPaddingLeft() + padding/2, padding, 0, padding);

        mRadioGroup.addView(radioButton);
        // RadioGroup gives the button an id when it is added, so the id read after addView is one
        // that check() accepts.
        return radioButton.getId();
    }

    private static int dpToPx(int dp)
    {
        // Uses the system display density, not the activity's resources.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private String getSelectRadioButton() {
        int radioButtonId;
        radioButtonId = mRadioGroup.getCheckedRadioButtonId();
        if (getView() != null) {
            // With nothing checked the id is -1, no view is found, and null is returned.
            RadioButton radioButton = (RadioButton) getView().findViewById(radioButtonId);
            if (radioButton != null) {
                return radioButton.getText().toString();
            }
        }
        return null;
    }

    private void buildQuestionView(Control control) {
        // Set the question text
        setQuestion(control.getLabel());

        // Show the code of conduct link on the last question
        if ("11".equals(mControl.getId())) {
            mShowCodeOfConduct.setVisibility(View.VISIBLE);
        }
        // Add a radio button for each option
        ArrayList<String> options = new ArrayList<>();
        for (Option o : control.getOptions()) {
            options.add(o.getValue());
        }
        addRadioButtons(options);

        // Falls back to the first option when no stored answer matched; this assumes the control
        // has at least one option.
        if(mRadioGroup.getCheckedRadioButtonId() == -1) {
            ((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
        }
    }

    private void setQuestion(String question) {
        mQuestionTextView.setText(question);
    }

    private void addRadioButtons(List<String> radioButtons) {
        // Read once; each option text is compared to it exactly.
        String answer = mListener.getAnswer(mControl.getId());
        for (String radioButton : radioButtons) {
            int radioButtonId = addRadioButton(radioButton);
            Boolean isChecked =  answer != null && radioButton.equals(answer);
            if (isChecked) {
                mRadioGroup.check(radioButtonId);
            }
        }
    }

    /**
     * Saves the checked button's text under the control id, or null if no button is found.
     */
    private void setChecklistValue() {
        //get the value that is selected
        mListener.saveAnswer(mControl.getId(), getSelectRadioButton());
    }

}
