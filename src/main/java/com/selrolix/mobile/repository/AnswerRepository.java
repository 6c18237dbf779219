/*
 * Looks up a project's FormAnswer rows by header, group and control id, and tracks unsent changes
 * through the isDirty column. Every selection binds the project id as a string. Dirty answers and
 * per-control answers come back sorted by header, group, then control id.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.FormAnswer;

import java.util.ArrayList;
import java.util.List;

public class AnswerRepository extends EntityRepository<FormAnswer>
{
	public AnswerRepository(Context context)
	{
		super(context, FormAnswer.class);		
	}
	
	public FormAnswer getAnswer(Long projectId,String headerId,String groupId,String controlId)
	{
		ArrayList<FormAnswer> answer = get("headerId = ? and groupId = ? and controlId = ? and projectId = ?", headerId, groupId, controlId, projectId.toString());
		
		// If several rows match, only the first one returned is used; if none match, the result is
		// null.
		if (answer.size() == 0)
		{
			return null;
		}
		
		return answer.get(0);
	}
	
	public List<FormAnswer> getDirtyAnswers(Long projectId)
	{		
		return query()
				.withSelection("projectId = ? and isDirty = 1", projectId.toString())
				.orderBy("headerId, groupId, controlId")
				.list();
	}
	
	public boolean hasDirtyAnswers(Long projectId)
	{
		// SELECT count(*) answers the question without loading any rows.
		return count("projectId = ? and isDirty = 1", projectId.toString()) > 0;	
	}
	
	public List<FormAnswer> getAnswersWithControlId(Long projectId, String controlId)
	{		
		return query()
				.withSelection("projectId = ? and controlId = ?", projectId.toString(), controlId)
				.orderBy("headerId, groupId, controlId")
				.list();
	}
	
	public List<FormAnswer> getAnswersWithGroupId(Long projectId, String headerId,String groupId)
	{		
		return query()
				.withSelection("projectId = ? and headerId = ? and groupId = ?", projectId.toString(), headerId,groupId)
				.list();
	}

	public void setAnswerDirty(FormAnswer answer, boolean status)
	{
		// Only the isDirty column of the row with this answer's local _id is written; the answer
		// object passed in is not changed.
		updateValue(answer.get_id(), "isDirty", status);
	}

	public boolean formGroupInstanceHasAnswers(String formGroupInstanceId, Long projectId)
	{
		return count("groupId = ? and projectId = ?", formGroupInstanceId, projectId.toString()) > 0;
	}
}
