/*
 * Binds one EditText to the control's single answer and saves it on a short debounce. Each edit
 * marks a save as pending and restarts a 200 ms timer, whose background task switches to the UI
 * thread to call save. onPause cancels any timer still waiting and saves a pending edit directly,
 * so the last keystrokes are not lost when the page goes away. mSavePending is the state that
 * tells onPause whether the timer's save has already run.
 */
package com.selrolix.mobile.fragments.forms;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selrolix.mobile.R;
import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that shows a single free-text box bound to the control's answer.
 * The answer is saved shortly after the user stops typing.
 */
@EFragment(R.layout.fragment_text_box)
public class TextBoxFragment extends FormControlFragment {

    @ViewById
    EditText textBox;

    /**
     * Built in afterViews from the form answer; save checks it for null because a timer task can
     * reach save before afterViews has run.
     */
    private SingleAnswerAdapter mAnswer;

    private Timer timer = new Timer();
    /**
     * Debounce window: with keystrokes 100 ms apart, each one restarts the wait, so save runs
     * once, 200 ms after the last key.
     */
    private final long DELAY = 200; // in ms
    private boolean mSavePending = false;

    public static TextBoxFragment newInstance(){
        return new TextBoxFragment_();
    }

    @AfterViews
    void afterViews() {
        mAnswer = new SingleAnswerAdapter(getAnswer());

        textBox.setEnabled(isEditable());
        // The stored answer is loaded before the watcher is attached below, so filling in the box
        // does not mark a save as pending.
        textBox.setText(mAnswer.getValue());
        textBox.setHint(getControlViewModel().getPlaceholder());

        textBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mSavePending = true;
                timer.cancel();
                // A cancelled java.util.Timer cannot schedule again, so each edit needs a fresh
                // one; cancelling the old one drops the save queued by the previous keystroke.
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the timer's own thread, and views may only be read on the
                        // UI thread, hence runOnUiThread; getActivity is null once the fragment is
                        // detached, and then nothing is saved here.
                        FragmentActivity activity = getActivity();
                        if( activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    save();
                                }
                            });
                        }
                    }
                };

                timer.schedule(task, DELAY);

            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showKeyboard(textBox);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if( timer != null) {
            timer.cancel();
        }
        // the edit that the cancelled timer would have saved
        if (mSavePending) {
            mSavePending = false;
            mAnswer.setValue(textBox.getText().toString());
            getController().saveAnswer(mAnswer.getFormAnswer(), true, false);
        }
    }

    @UiThread
    public void save(){
        // Both are set up in afterViews, so a save that arrives earlier does nothing and leaves
        // the pending flag set.
        if( textBox != null && mAnswer != null) {
            mSavePending = false;
            mAnswer.setValue(textBox.getText().toString());
            getController().saveAnswer(mAnswer.getFormAnswer(), true, true);
        }
    }
}
