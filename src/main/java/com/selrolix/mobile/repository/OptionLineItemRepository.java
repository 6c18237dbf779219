/*
 * Loads OptionLineItem rows for a set of option ids and groups them on two levels, first by option
 * id and then by quality. The caller gets the whole nested map at once, so no cursor or iterable
 * is left open.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.google.common.base.Joiner;
import com.selrolix.mobile.data.forms.OptionLineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OptionLineItemRepository extends EntityRepository<OptionLineItem>{

    public OptionLineItemRepository(Context context) {
        super(context, OptionLineItem.class);
    }

    public HashMap<Long, HashMap<String, ArrayList<OptionLineItem>>> getOptionLineItemsMap(List<String> optionIds) {

        // The ids are joined with commas straight into the IN list, e.g. ["4","7"] gives optionId
        // in (4,7).
        String query = "optionId in (" + Joiner.on(',').join(optionIds) + ")";
        ArrayList<OptionLineItem> optionLineItems = get(query);

        HashMap<Long, HashMap<String, ArrayList<OptionLineItem>>> optionLineItemDictionary = new HashMap<>();

        // Each row lands in the inner map for its option id and then in the list for its quality.
        // Maps and lists are created on first use, so an option or quality appears as a key only
        // if at least one row has it. Within each list, rows keep the order get returned them in.
        for (OptionLineItem optionLineItem : optionLineItems) {
            HashMap<String, ArrayList<OptionLineItem>> controlOptionLineItemsDictionary = optionLineItemDictionary.get(optionLineItem.getOptionId());
            if (controlOptionLineItemsDictionary == null) {
                controlOptionLineItemsDictionary = new HashMap<>();
                optionLineItemDictionary.put(optionLineItem.getOptionId(), controlOptionLineItemsDictionary);
            }

            ArrayList<OptionLineItem> optionLineItemsQualityList = controlOptionLineItemsDictionary.get(optionLineItem.getQuality());
            if (optionLineItemsQualityList == null) {
                optionLineItemsQualityList = new ArrayList<>();
                controlOptionLineItemsDictionary.put(optionLineItem.getQuality(), optionLineItemsQualityList);
            }

            optionLineItemsQualityList.add(optionLineItem);
        }

        return optionLineItemDictionary;
    }
}
