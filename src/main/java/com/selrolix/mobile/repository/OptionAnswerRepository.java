/*
 * Reads and deletes FormOptionAnswer rows that belong to one answer id.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.FormOptionAnswer;

import java.util.ArrayList;

public class OptionAnswerRepository extends EntityRepository<FormOptionAnswer> {
    public OptionAnswerRepository(Context context) {
        super(context, FormOptionAnswer.class);
    }

    /**
     * The id is bound through id.toString(), so a null id throws before any query runs.
     */
    public ArrayList<FormOptionAnswer> getOptionAnswersWithAnswerId(Long id) {
        return get("answerId = ?", id.toString());
    }

    public void deleteWithAnswerId(Long id) {
        delete("answerId = ?", id.toString());
    }
}
