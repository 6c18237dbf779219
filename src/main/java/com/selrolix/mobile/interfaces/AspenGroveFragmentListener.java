package com.selrolix.mobile.interfaces;

import android.view.View;

import com.selrolix.mobile.data.Worker;

import java.util.List;

public interface AspenGroveFragmentListener {
    /**
     * Load the answer from the question step controller.  If no answer
     * found return empty string.
     *
     * @param questionStep group name of the answer.
     * @return the group name'd answer
     */
    String getAnswer(String questionStep);

    /**
     * Save question answer for a specific question step
     *
     * @param questionStep group name to save question under
     * @param answer       answer to question
     */
    void saveAnswer(String questionStep, String answer);

    /**
     * Move to the next step in the wizard
     *
     * @param currentStep current step in the wizard
     */
    void loadNextFragment(String currentStep);

    /**
     * Show the add worker fragment
     */
    void showAddWorkerFragment();

    /**
     * Start the code of conduct activity
     */
    void showCodeOfConductActivity();

    /**
     * Show keyboard
     */
    void showKeyboard();

    /**
     * Close keyboard
     *
     * @param view view that was clicked
     */
    void closeKeyboard(View view);

    /**
     * Save the work order number for the project.
     *
     * @param workOrderNumber work order number to save
     */
    void saveWorkOrderNumber(String workOrderNumber);

    /**
     * Get the list of workers.
     *
     * @return list of workers
     */
    List<Worker> getWorkerList();

    /**
     * Handle a click on deleting a worker name.
     *
     * @param workerId id of the worker to be removed.
     */
    void onDeleteNameClicked(int workerId);
}
