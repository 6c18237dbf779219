/*
 * Loads Option rows for a set of control ids and groups them into lists keyed by control id.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.google.common.base.Joiner;
import com.selrolix.mobile.data.forms.Option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OptionRepository extends EntityRepository<Option> {
    /**
     * Set by OptionRepository_.init_ to the shared OptionLineItemRepository instance.
     */
    OptionLineItemRepository mOptionLineItemRepository;

    public OptionRepository(Context context) {
        super(context, Option.class);
    }

    public HashMap<Long, ArrayList<Option>> getControlOptions(List<String> controlIds) {

        // For example, controlIds ["3","9"] produce controlId in (3,9). Each option is appended to
        // the list for its control id, so a control with no options gets no key at all.
        String query = "controlId in (" + Joiner.on(',').join(controlIds) + ")";
        ArrayList<Option> options = get(query);

        HashMap<Long, ArrayList<Option>> optionDictionary = new HashMap<>();
        for (Option option : options) {
            ArrayList<Option> optionsList = optionDictionary.get(option.getControlId());
            if (optionsList == null) {
                optionsList = new ArrayList<>();
                optionDictionary.put(option.getControlId(), optionsList);
            }
            optionsList.add(option);
        }

        return optionDictionary;

    }
}
