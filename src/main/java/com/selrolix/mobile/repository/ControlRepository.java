/*
 * Fetches the Control rows of one form by its numeric id. It also holds option and condition
 * repository fields, which are assigned after construction.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.Control;

import java.util.ArrayList;

public class ControlRepository extends EntityRepository<Control> {

	OptionRepository mOptionRepository;
	
	ConditionRepository mConditionRepository;
	
	
	public ControlRepository(Context context)
	{
		super(context, Control.class);		
	}
	
	public ArrayList<Control> getFormControls(long formId)
	{
		return get("formId = ?", Long.toString(formId));
	}
}
