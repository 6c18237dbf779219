package com.selrolix.mobile.controllers.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.selrolix.mobile.controllers.SpeechRecognition;

/**
 * Voice search for testing (the useVoiceSearchTesting preference): instead of listening, it asks
 * for the phrase to be typed and reports it to the listeners as the recognized speech.
 */
public class TestingSpeechRecognition extends SpeechRecognition {

    private AlertDialog mInputDialog;

    @Override
    public void doVoiceRecognition(Context context) {
        final EditText phrase = new EditText(context);
        phrase.setHint("What was said");
        mInputDialog = new AlertDialog.Builder(context)
                .setTitle("Voice search testing")
                .setView(phrase)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyResult(phrase.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyError("Cancelled");
                    }
                })
                .create();
        // shown after the progress dialog the caller opens next, so it is on top
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mInputDialog.show();
            }
        });
    }

    @Override
    public void stop() {
        if (mInputDialog != null && mInputDialog.isShowing()) {
            mInputDialog.dismiss();
        }
    }
}
