/*
 * Reads Form rows by their string id and collects the quality names linked to a form, using a
 * quality bin repository that is assigned after construction.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.LineItemQuality;

import java.util.ArrayList;

public class FormRepository extends PrmEntityRepository<Form> {

	
	ControlRepository mControlRepository;
	
	
	LineItemQualityBinRepository mLineItemQualityBinRepository;
	
	
	public FormRepository(Context context)
	{
		super(context, Form.class);		
	}
	
	public Form getForm(String formId)
	{
		return get(formId);
	}
	
	public String getFormName(String formId)
	{
		return get(formId).getName();
	}
	
	public ArrayList<String> getLineItemQualityBins(String formId){
		Form form = get(formId);
		// Quality bins are looked up by the form's local _id, not by the string id passed in. Each
		// bin's lineItemQuality text is copied into the result in the order the bins were
		// returned.
		ArrayList<LineItemQuality> lineItemQualityBins = mLineItemQualityBinRepository.getQualities(form.get_id());
		ArrayList<String> arrayToPass = new ArrayList<String>();
		
		for(LineItemQuality lineItemQuality : lineItemQualityBins)
		{
			arrayToPass.add(lineItemQuality.getLineItemQuality());
		}
		return arrayToPass;
	}
}
