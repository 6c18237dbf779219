/*
 * An indeterminate progress dialog whose message a SpeechListener updates. show links the two, and
 * cancelling the dialog stops the listener.
 */
package com.selrolix.mobile.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selrolix.mobile.interfaces.SpeechListener;

/**
 * Shows the state of a voice search (speak now, listening, searching); cancelling it stops the
 * recognition.
 */
public class PrmVoiceRecognitionDialog extends ProgressDialog {

    private SpeechListener mSpeech;

    public PrmVoiceRecognitionDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(true);
        // The back key cancels it, and that reaches the cancel listener, but a touch outside does
        // not.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // mSpeech is null until show(SpeechListener) has run.
                if (mSpeech != null) {
                    mSpeech.stop();
                }
            }
        });
    }

    public void show(SpeechListener speech) {
        mSpeech = speech;
        // The listener keeps this dialog so its callbacks can change the message through
        // setStatus.
        speech.setDialog(this);
        setMessage("Speak now");
        show();
    }

    public void setStatus(String status) {
        setMessage(status);
    }
}
