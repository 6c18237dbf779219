/*
 * Runs a check-in questionnaire that gathers workers, a work order number and answers into one
 * submission, saves it, and reports the outcome to the caller. The worker fragments come first;
 * after that, questions are shown one fragment at a time, each replacing the container, and
 * fragments call back through the two listener interfaces. The submission survives recreation as
 * JSON in the saved state, while location and address are always taken again from the launch
 * intent. The result carries "ASPEN_CHECKIN_SUCCESSFUL", which is false until the last question is
 * passed.
 */
package com.selrolix.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import com.selrolix.mobile.R;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.selrolix.mobile.busi.AspenGroveBusi;
import com.selrolix.mobile.data.AspenGroveAnswer;
import com.selrolix.mobile.data.AspenGroveFormSubmission;
import com.selrolix.mobile.data.Worker;
import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.fragments.AspenGroveQuestionFragment;
import com.selrolix.mobile.fragments.AspenGroveWorkerFragment;
import com.selrolix.mobile.fragments.AspenGroveWorkerListFragment;
import com.selrolix.mobile.interfaces.AspenGroveFragmentListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AspenGroveActivity extends AbstractActivity implements AspenGroveWorkerFragment.AspenGroveWorkerListener,
        AspenGroveFragmentListener {

    /**
     * Ordered questions; the numeric ids passed to loadNextFragment index into this list.
     */
    private List<Control> mQuestions;
    private AspenGroveBusi mAspenGroveBusi;
    private AspenGroveFormSubmission mAspenGroveFormSubmission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aspen_grove);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAspenGroveBusi = new AspenGroveBusi(this);
        mQuestions = mAspenGroveBusi.getQuestions();
        mAspenGroveFormSubmission = new AspenGroveFormSubmission();
        mAspenGroveFormSubmission.setAspenGroveAnswers(new ArrayList<AspenGroveAnswer>());
        mAspenGroveFormSubmission.setWorkers(new ArrayList<Worker>());

        // The first fragment is only added on a fresh start; after recreation the fragment manager
        // restores the back stack itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AspenGroveWorkerFragment.newInstance(false),
                            "ADD_WORKER_FRAGMENT").commit();
        } else {
            // the restored fragments show the workers and answers entered before the recreation
            mAspenGroveFormSubmission = new Gson().fromJson(savedInstanceState.getString("submission"),
                    AspenGroveFormSubmission.class);
        }

        // The launch intent is returned as the result, so it also carries back the "projectId"
        // extra that AddNewProjectActivity reads; leaving early reports false.
        Intent intent = getIntent().putExtra("ASPEN_CHECKIN_SUCCESSFUL", false);
        setResult(0, intent);

        // Applied after any restore as well, so these fields always come from the intent; missing
        // coordinates become 0.
        mAspenGroveFormSubmission.setLatitude(intent.getDoubleExtra("latitude", 0));
        mAspenGroveFormSubmission.setLongitude(intent.getDoubleExtra("longitude", 0));
        mAspenGroveFormSubmission.setAddress1(intent.getStringExtra("street"));
        mAspenGroveFormSubmission.setCity(intent.getStringExtra("city"));
        mAspenGroveFormSubmission.setState(intent.getStringExtra("state"));
        mAspenGroveFormSubmission.setZipCode(intent.getStringExtra("zip"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("submission", new Gson().toJson(mAspenGroveFormSubmission));
    }

    @Override
    public void loadNextFragment(String id) {
        // Once the id reaches the number of questions, all questions are answered and the submission is saved.
        if (Integer.parseInt(id) == mQuestions.size()) {
            mAspenGroveFormSubmission.setSubmissionDate(new Date());
            mAspenGroveBusi.addOrUpdateFormSubmission(mAspenGroveFormSubmission);
            getIntent().putExtra("ASPEN_CHECKIN_SUCCESSFUL", true);
            setResult(0, getIntent());
            finish();
        } else {
            Control control = getNextQuestion(id);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.container,
                            AspenGroveQuestionFragment.newInstance(control)).addToBackStack(null).commit();
        }
    }

    @Override
    public void saveAnswer(String controlId, String value) {
        mAspenGroveBusi.saveAnswer(mAspenGroveFormSubmission, controlId, value);
    }

    @Override
    public String getAnswer(String controlId) {
        AspenGroveAnswer aspenGroveAnswer = AspenGroveFormSubmission.getAnswer(mAspenGroveFormSubmission, controlId);
        return aspenGroveAnswer == null ? null : aspenGroveAnswer.getValue();
    }

    private Control getNextQuestion(String id) {
        int maxSize = mQuestions.size();
        Integer index = Integer.valueOf(id);
        // An index equal to the size is never reached from loadNextFragment, because that case
        // saves and finishes first.
        return index <= maxSize ? mQuestions.get(index) : null;
    }

    @Override
    public List<Worker> getWorkerList() {
        return mAspenGroveFormSubmission.getWorkers();
    }

    @Override
    public void onDeleteNameClicked(int position) {
        // Removes by list index, so the position must come from the list currently shown.
        mAspenGroveFormSubmission.getWorkers().remove(position);
    }

    @Override
    public void showAddWorkerFragment() {
        // Put on the back stack so back returns to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                AspenGroveWorkerFragment.newInstance(true), "ADD_WORKER_FRAGMENT")
                .addToBackStack(null).commit();
    }

    @Override
    public void showCodeOfConductActivity() {
        Intent intent = new Intent(this, AspenGroveCodeOfConductActivity_.class);
        startActivity(intent);
    }

    @Override
    public boolean addWorker(Worker worker) {
        // Returns the list's add result for the caller.
        return mAspenGroveFormSubmission.getWorkers().add(worker);
    }


    @Override
    public void showWorkerListFragment() {
        // Not put on the back stack, so back does not return to the add-worker screen shown before
        // it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                AspenGroveWorkerListFragment.newInstance(), "WORKER_LIST_FRAGMENT").commit();
    }

    @Override
    public void closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null) {
            // With no view there is no window token, so nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void saveWorkOrderNumber(String workOrderNumber) {
        mAspenGroveFormSubmission.setWorkOrderNumber(workOrderNumber);
    }
}
