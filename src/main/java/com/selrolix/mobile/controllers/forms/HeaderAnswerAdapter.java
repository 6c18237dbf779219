/*
 * Converts between a FormAnswer that holds a shape name and a JSON-encoded dimension, and a typed
 * Dimension, with "Box" as the only accepted shape. The two strings are kept as the first and
 * second values of a MultiAnswerAdapter. The constructor reads and parses them, setDimension
 * replaces them in memory, and getFormAnswer writes them back. getFormattedDimension renders a box
 * as feet and inches.
 */
package com.selrolix.mobile.controllers.forms;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.selrolix.mobile.busi.MeasurementBusi;
import com.selrolix.mobile.data.dim.BoxDimension;
import com.selrolix.mobile.data.dim.Dimension;
import com.selrolix.mobile.data.forms.FormAnswer;

import java.util.ArrayList;

public class HeaderAnswerAdapter {
  private String mShapeType;
  /**
   * Stays null until an answer with values is parsed or setDimension is called.
   */
  Dimension mDimension;

  private MultiAnswerAdapter mMultiAnswerAdapter;
  private Gson mGson = new Gson();

  public HeaderAnswerAdapter(FormAnswer answer) {
    mMultiAnswerAdapter = new MultiAnswerAdapter(answer);

    // A null answer, or one with no values, leaves both shape and dimension null.
    if (answer != null && mMultiAnswerAdapter.getValues().size() > 0) {
      // Any failure, such as a missing second value or a shape other than Box, is rethrown as
      // IllegalArgumentException.
      try {
        mShapeType = mMultiAnswerAdapter.getValue(0);
        mDimension = parseDimensionFromAnswer(mMultiAnswerAdapter.getValue(1));
      } catch (Exception e) {
        throw new IllegalArgumentException("Error while parsing form answer", e);
      }
    }
  }

  public boolean hasDimensions() {
    return mDimension != null;
  }

  /**
   * A box is valid only when length, width and height are all above zero; for example 10 x 8 x 0
   * is invalid. The shape type must already be set.
   */
  public boolean hasValidDimensions() {
    boolean valid = true;

    if (mShapeType.equals("Box")) {
      BoxDimension dimension = (BoxDimension) mDimension;

      boolean validLength = dimension.getLength() > 0;
      boolean validWidth = dimension.getWidth() > 0;
      boolean validHeight = dimension.getHeight() > 0;

      valid = validLength && validWidth && validHeight;
    } else {
      throw new IllegalArgumentException("Dimension type not found");
    }

    return valid;
  }

  private Dimension parseDimensionFromAnswer(String json) {
    Dimension dimension = null;

    // Depends on the constructor having set mShapeType just before this call.
    if (getShapeType().equals("Box")) {
      dimension = mGson.fromJson(json, BoxDimension.class);
    } else {
      throw new IllegalArgumentException("Unexpected shape type: " + getShapeType());
    }
    return dimension;
  }

  public String getShapeType() {
    return mShapeType;
  }

  public Dimension getDimension() {
    return mDimension;
  }

  /**
   * Each side is read as a value in feet and split into feet and inches by MeasurementBusi, then
   * the three sides are joined as length x width x height.
   */
  public String getFormattedDimension() {
    BoxDimension boxDimension = (BoxDimension) mDimension;

    double feet = boxDimension.getLength();
    String length = MeasurementBusi.getFeet(feet) + "'" + MeasurementBusi.getInches(feet) + "\"";
    feet = boxDimension.getWidth();
    String width = MeasurementBusi.getFeet(feet) + "'" + MeasurementBusi.getInches(feet) + "\"";
    feet = boxDimension.getHeight();
    String height = MeasurementBusi.getFeet(feet) + "'" + MeasurementBusi.getInches(feet) + "\"";
    return String.format("%s x %s x %s", length, width, height);
  }

  public void setDimension(Dimension dimension) {
    // The class must match exactly, so a subclass of BoxDimension is rejected.
    if (dimension.getClass() == BoxDimension.class) {
      mShapeType = "Box";
      mDimension = dimension;
    } else {
      throw new IllegalArgumentException("Unexpected shape type: " + dimension.getClass());
    }
  }

  public FormAnswer getFormAnswer() {
    // An adapter built from a null answer gets a new FormAnswer here so there is something to
    // write into; later calls reuse it.
    if (mMultiAnswerAdapter.getFormAnswer() == null) {
      mMultiAnswerAdapter = new MultiAnswerAdapter(new FormAnswer());
    }

    // Index 0 is the shape and index 1 the JSON, the same order the constructor reads back.
    ArrayList<String> values = Lists.newArrayList(mShapeType, mGson.toJson(mDimension));
    mMultiAnswerAdapter.setValues(values);

    return mMultiAnswerAdapter.getFormAnswer();
  }
}
