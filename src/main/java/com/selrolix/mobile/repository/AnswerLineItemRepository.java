/*
 * Reads and deletes FormAnswerLineItem rows by the option answer they belong to, binding that id
 * as a string argument to the inherited query and delete helpers.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.FormAnswerLineItem;

import java.util.ArrayList;

public class AnswerLineItemRepository extends EntityRepository<FormAnswerLineItem> {
	
	public AnswerLineItemRepository(Context context)
	{
		super(context, FormAnswerLineItem.class);		
	}
	
	public ArrayList<FormAnswerLineItem> getAnswerLineItemsWithOptionAnswerId(Long optionAnswerId)
	{
		// A null id throws NullPointerException, because toString is called before the query runs.
		return get("optionAnswerId = ?",optionAnswerId.toString());
	}
	
	public void deleteAnswerLineItemsWithOptionAnswerId(Long optionAnswerId)
	{
		delete("optionAnswerId = ?",optionAnswerId.toString());
	}
}
