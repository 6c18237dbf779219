/*
 * Runs free-form recognition through a SpeechRecognizer, with this object as its
 * RecognitionListener. Progress callbacks set the optional dialog's message. onResults and onError
 * both funnel into notifyResult or notifyError, which tell every listener. stop cancels and
 * releases the recognizer. A subclass can override doVoiceRecognition and stop and report through
 * the protected notify methods.
 */
package com.selrolix.mobile.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.selrolix.mobile.interfaces.SpeechListener;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * Voice search through Android's {@link SpeechRecognizer}: the first recognized phrase, or the
 * error, goes to the listeners.
 */
public class SpeechRecognition implements SpeechListener, RecognitionListener {

    public interface VoiceSearchListener {
        void onSpeechRecognitionResult(String query);

        void onSpeechRecognitionError(String error);
    }

    /**
     * Copy-on-write, so a listener can remove itself while being notified.
     */
    private final Set<VoiceSearchListener> mListeners = new CopyOnWriteArraySet<>();

    private SpeechRecognizer mSpeechRecognizer;

    private PrmVoiceRecognitionDialog mDialog;

    @Override
    public void addListener(VoiceSearchListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(VoiceSearchListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void setDialog(PrmVoiceRecognitionDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void doVoiceRecognition(Context context) {
        // Each call makes a new recognizer. The field then holds only the newest one, so stop
        // reaches only that one.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mSpeechRecognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        // One match is requested, matching onResults, which uses only the first.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        mSpeechRecognizer.startListening(intent);
    }

    @Override
    public void stop() {
        if (mSpeechRecognizer != null) {
            // cancel then destroy releases the recognizer; nulling the field makes a second stop
            // do nothing.
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    /**
     * Protected so a subclass can report a phrase it obtained another way.
     */
    protected void notifyResult(String query) {
        Timber.d("Speech recognized: %s", query);
        for (VoiceSearchListener listener : mListeners) {
            listener.onSpeechRecognitionResult(query);
        }
    }

    protected void notifyError(String error) {
        Timber.d("Speech recognition error: %s", error);
        for (VoiceSearchListener listener : mListeners) {
            listener.onSpeechRecognitionError(error);
        }
    }

    private void setStatus(String status) {
        // Status updates are dropped while no dialog is set.
        if (mDialog != null) {
            mDialog.setStatus(status);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        setStatus("Speak now");
    }

    @Override
    public void onBeginningOfSpeech() {
        setStatus("Listening...");
    }

    /**
     * Sound level, raw audio, partial results and events are not used.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        setStatus("Searching...");
    }

    @Override
    public void onError(int error) {
        // Example: ERROR_SPEECH_TIMEOUT gives "No speech recognized" and ERROR_SERVER gives
        // "Network error". Any code not listed is reported as "Speech recognition error " with the
        // code appended.
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                notifyError("No speech recognized");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_SERVER:
                notifyError("Network error");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                notifyError("Microphone permission required");
                break;
            default:
                notifyError("Speech recognition error " + error);
                break;
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null or empty match list is treated like ERROR_NO_MATCH and gives the same message.
        if (matches == null || matches.isEmpty()) {
            notifyError("No speech recognized");
        } else {
            notifyResult(matches.get(0));
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
