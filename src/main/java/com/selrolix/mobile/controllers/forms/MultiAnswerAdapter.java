/*
 * Wraps a FormAnswer so that its option answers can be read and written as an ordered list of
 * string values, with optional line items attached to each value. Writes go through the list
 * returned by getFormOptionAnswers, which setValues clears and refills. getFormAnswer hands back
 * the same wrapped answer.
 */
package com.selrolix.mobile.controllers.forms;

import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.FormOptionAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiAnswerAdapter {
  private final FormAnswer mFormAnswer;

  public MultiAnswerAdapter(FormAnswer answer) {
    mFormAnswer = answer;
  }

  /**
   * Replaces every option: the list is cleared first, then one new option is added per value, in
   * order. Line items are looked up by value text, so values with no map entry get none. For
   * example, ["A","B"] with a map holding only "B" gives A without line items and B with them.
   */
  public void setValues(ArrayList<String> values, HashMap<String, ArrayList<FormAnswerLineItem>> lineItemsMap) {
    // Retrieve the list of mFormAnswerOptions, and clear out any existing values
    List<FormOptionAnswer> formOptionAnswers = mFormAnswer.getFormOptionAnswers();
    formOptionAnswers.clear();


    // For each new value, create an FormOptionAnswer with that value and add it to the answer
    for (int i = 0; i < values.size(); i++) {
      String value = values.get(i);

      FormOptionAnswer formOptionAnswer = new FormOptionAnswer();
      formOptionAnswer.setValue(value);

      if (lineItemsMap != null) {
        ArrayList<FormAnswerLineItem> lineItems = lineItemsMap.get(value);
        if (lineItems != null) {
          formOptionAnswer.setFormAnswerLineItems(lineItems);
        }
      }

      formOptionAnswers.add(formOptionAnswer);
    }
  }

  public void setValues(ArrayList<String> values) {
    setValues(values, null);
  }

  public ArrayList<String> getValues() {
    ArrayList<String> values = new ArrayList<String>();

    // Retrieve the list of mFormAnswerOptions and create a new array
    for (FormOptionAnswer option : mFormAnswer.getFormOptionAnswers()) {
      values.add(option.getValue());
    }

    return values;
  }

  public String getValue(int index) {
    List<FormOptionAnswer> formOptionAnswers = mFormAnswer.getFormOptionAnswers();

    // For a list of two options only indexes 0 and 1 pass; any other index throws.
    if (index >= 0 && index <= formOptionAnswers.size() - 1) {
      return formOptionAnswers.get(index).getValue();
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Returns the line items of the first option whose value matches; a value with no match gives a
   * new empty list rather than null.
   */
  public ArrayList<FormAnswerLineItem> getLineItems(String value) {
    for (FormOptionAnswer option : mFormAnswer.getFormOptionAnswers()) {
      if (option.getValue().equals(value)) {
        return option.getFormAnswerLineItems();
      }
    }

    return new ArrayList<FormAnswerLineItem>();
  }

  /**
   * Unlike getLineItems, this clears every option with a matching value, not just the first.
   */
  public void clearLineItemsForOption(String value) {
    for (FormOptionAnswer option : mFormAnswer.getFormOptionAnswers()) {
      if (option.getValue().equals(value)) {
        option.setFormAnswerLineItems(new ArrayList<FormAnswerLineItem>());
      }
    }
  }

  public static MultiAnswerAdapter create(FormAnswer formAnswer) {
    return new MultiAnswerAdapter(formAnswer);
  }

  public FormAnswer getFormAnswer() {
    return mFormAnswer;
  }
}
