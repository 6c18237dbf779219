/*
 * Treats a FormAnswer as holding one value, kept in its first option answer. setValue creates that
 * option on first use, tagged with the answer's id, and overwrites it on later calls. The getters
 * return null or an empty list while no option exists.
 */
package com.selrolix.mobile.controllers.forms;

import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.FormOptionAnswer;

import java.util.ArrayList;
import java.util.List;

public class SingleAnswerAdapter {
  private final FormAnswer mFormAnswer;

  public SingleAnswerAdapter(FormAnswer answer) {
    mFormAnswer = answer;
  }

  public void setValue(String value, ArrayList<FormAnswerLineItem> lineItems) {
    List<FormOptionAnswer> formOptionAnswers = mFormAnswer.getFormOptionAnswers();
    FormOptionAnswer option;

    // Only the first option is ever read or written; any later options in the list are left
    // untouched.
    if (formOptionAnswers.size() == 0) {
      option = new FormOptionAnswer();
      option.setAnswerId(mFormAnswer.get_id());
      formOptionAnswers.add(option);
    } else {
      option = formOptionAnswers.get(0);
    }

    // Null line items leave the option's existing ones in place, so setValue(value) changes only
    // the value.
    if (lineItems != null) {
      option.setFormAnswerLineItems(lineItems);
    }

    option.setValue(value);
  }

  public void setValue(String value) {
    setValue(value, null);
  }

  public String getValue() {
    return (mFormAnswer.getFormOptionAnswers().size() == 0) ? null : mFormAnswer.getFormOptionAnswers().get(0).getValue();
  }

  public List<FormAnswerLineItem> getLineItems() {
    return (mFormAnswer.getFormOptionAnswers().size() == 0) ?
        new ArrayList<FormAnswerLineItem>() :
        mFormAnswer.getFormOptionAnswers().get(0).getFormAnswerLineItems();
  }

  /**
   * Does nothing when no option exists yet.
   */
  public void clearLineItems() {
    if (mFormAnswer.getFormOptionAnswers().size() != 0) {
      mFormAnswer.getFormOptionAnswers().get(0).setFormAnswerLineItems(new ArrayList<FormAnswerLineItem>());
    }
  }

  public static SingleAnswerAdapter create(FormAnswer formAnswer) {
    return new SingleAnswerAdapter(formAnswer);
  }

  public FormAnswer getFormAnswer() {
    return mFormAnswer;
  }
}
