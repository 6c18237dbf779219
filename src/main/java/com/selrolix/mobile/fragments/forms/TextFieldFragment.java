/*
 * Binds a single-line EditText to the control's single answer, picking the keyboard type from the
 * control type. Edits are saved on a 200 ms debounce: each edit sets a pending flag and replaces
 * the timer, and the timer's task switches to the UI thread to call save. onPause stops the timer
 * and saves any edit still pending, so typing just before leaving the page is kept. The pending
 * flag is set by the watcher and cleared by whichever of save or onPause runs first.
 */
package com.selrolix.mobile.fragments.forms;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selrolix.mobile.R;
import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;
import com.selrolix.mobile.views.ControlViewModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that shows a single-line text field bound to the control's answer. The
 * input type follows the control type. The answer is saved shortly after the user
 * stops typing.
 */
@EFragment(R.layout.fragment_text_field)
public class TextFieldFragment extends FormControlFragment {

    @ViewById
    EditText textField;

    /**
     * Built in afterViews from the form answer; save checks it for null because it can be reached
     * before afterViews has run.
     */
    private SingleAnswerAdapter mAnswer;

    private Timer timer = new Timer();
    /**
     * Each keystroke restarts this wait, so typing "12.5" with keys 100 ms apart triggers one
     * save, 200 ms after the "5".
     */
    private final long DELAY = 200; // in ms
    private boolean mSavePending = false;

    public static TextFieldFragment newInstance(){
        return new TextFieldFragment_();
    }

    @AfterViews
    void afterViews() {

        mAnswer = new SingleAnswerAdapter(getAnswer());

        // Set before the watcher is added below, so loading the stored answer does not trigger a
        // save.
        textField.setText(mAnswer.getValue());
        textField.setEnabled(isEditable());
        ControlViewModel control = getControlViewModel();
        // Number allows a decimal point through the decimal flag, Phone shows the phone keypad,
        // and any other type gets normal text with sentence capitals and autocorrect.
        switch(control.getControlType()){
            case Number:
                textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case Phone:
                textField.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                break;
        }

        textField.setHint(control.getPlaceholder());
        textField.addTextChangedListener(new TextWatcher() {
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
                // A cancelled java.util.Timer cannot schedule again, so each edit builds a new one
                // after cancelling the task queued by the previous keystroke.
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's background thread; getActivity is null once
                        // the fragment is detached, in which case this save is skipped, and the UI
                        // thread hop is needed because save reads the view.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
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

    @UiThread
    public void save(){
        // A save that arrives before the view is bound or the adapter is built does nothing and
        // leaves the pending flag set.
        if (textField != null && mAnswer != null) {
            mSavePending = false;
            mAnswer.setValue(textField.getText().toString());
            getController().saveAnswer(mAnswer.getFormAnswer(), true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a debounced save that has not fired yet; the pending flag below decides whether
        // that edit still needs saving.
        timer.cancel();
        // the edit that the cancelled timer would have saved
        if (mSavePending) {
            mSavePending = false;
            mAnswer.setValue(textField.getText().toString());
            getController().saveAnswer(mAnswer.getFormAnswer(), true, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showKeyboard(textField);
        }
    }
}
