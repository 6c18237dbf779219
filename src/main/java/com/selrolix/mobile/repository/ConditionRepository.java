/*
 * Loads the Condition rows for a set of control ids in one query and groups them into a map keyed
 * by each condition's control id.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.google.common.base.Joiner;
import com.selrolix.mobile.data.forms.Condition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConditionRepository extends EntityRepository<Condition> {

	public ConditionRepository(Context context) {
		super(context, Condition.class);		
	}

	public HashMap<Long, ArrayList<Condition>> getConditions(List<String> controlIds)
	{
		// The ids are joined into the SQL text rather than bound, so ["4","7"] gives the selection
		// controlId in (4,7).
		String ids = Joiner.on(',').join(controlIds);
		String selectionArg = "controlId in ("+ids+")";
		
		ArrayList<Condition> conditions =  get(selectionArg);
		
		HashMap<Long, ArrayList<Condition>> sorted = new HashMap<Long, ArrayList<Condition>>();
	
		
		for(Condition condition : conditions){
			// A control's list is created the first time its id appears, so controls that have no
			// conditions get no key.
			ArrayList<Condition> toAdd = sorted.get(condition.getControlId());
			if(toAdd == null){
				toAdd = new ArrayList<Condition>();
				sorted.put(condition.getControlId(), toAdd);
			}
			toAdd.add(condition);
		}
		
		return sorted;	
	}
}
