package com.selrolix.mobile.interfaces;

import android.content.Context;

import com.selrolix.mobile.controllers.PrmVoiceRecognitionDialog;
import com.selrolix.mobile.controllers.SpeechRecognition;

/**
 * Interface for voice recognition
 */
public interface SpeechListener {

    /**
     * Adds a listener for voice search results.
     *
     * @param listener the listener to be added.
     */
    void addListener(SpeechRecognition.VoiceSearchListener listener);

    /**
     * Removes a listener for voice search results.
     *
     * @param listener the listener to be removed.
     */
    void removeListener(SpeechRecognition.VoiceSearchListener listener);

    /**
     * Sets the dialog that is used to prompt user to speak
     *
     * @param dialog Dialog that is used to prompt the user to speak
     */
    void setDialog(PrmVoiceRecognitionDialog dialog);

    /**
     * Display the dialog to prompt user to speak.
     *
     * @param context context to display the dialog in
     */
    void doVoiceRecognition(Context context);

    /**
     * Stops speech recognition
     */
    void stop();
}
