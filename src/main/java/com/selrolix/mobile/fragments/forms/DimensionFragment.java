/*
 * Edits box length, width and height, each as a separate feet field and inches field, stored
 * through a HeaderAnswerAdapter. afterViews fills the fields from stored box dimensions and then
 * attaches watchers, so every text change converts all six fields into a BoxDimension and saves at
 * once along with a validity flag. A dimension counts as valid when its feet or its inches field
 * holds something other than empty text or "0".
 */
package com.selrolix.mobile.fragments.forms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.selrolix.mobile.busi.MeasurementBusi;
import com.selrolix.mobile.controllers.forms.HeaderAnswerAdapter;
import com.selrolix.mobile.data.dim.BoxDimension;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class DimensionFragment extends FormControlFragment {
    @ViewById
    EditText mLength_ft, mWidth_ft, mHeight_ft, mLength_in, mWidth_in, mHeight_in;
    @ViewById
    TextView mLength_label, mWidth_label, mHeight_label;

    private HeaderAnswerAdapter mHeaderAnswerAdapter;

    public static DimensionFragment newInstance() {
        return new DimensionFragment_();
    }

    @AfterViews
    public void afterViews() {
        mHeaderAnswerAdapter = new HeaderAnswerAdapter(getAnswer());

        // Fields are filled only when the stored answer already has dimensions.
        if (mHeaderAnswerAdapter.hasDimensions()) {
            setupView();
        }

        // Attached after setupView, so filling the fields from the stored answer does not fire
        // saves.
        setOnTextChangeListener(mLength_ft, mLength_in, mWidth_ft, mWidth_in, mHeight_ft, mHeight_in);

        setEditable(isEditable(), mLength_ft, mLength_in, mWidth_ft, mWidth_in, mHeight_ft, mHeight_in);
    }

    private void setEditable(boolean isEditable, TextView ... textViews) {
        for(TextView textView : textViews){
            textView.setEnabled(isEditable);
        }
    }

    private void setOnTextChangeListener(EditText ... texts) {
        for(EditText textView : texts)
        {
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every text change in any of the six fields saves all three dimensions, not
                    // just the one edited.
                    save();
                }
            });
        }
    }

    private void save() {
        BoxDimension boxDimension = getDimensions();
        mHeaderAnswerAdapter.setDimension(boxDimension);

        // Called even when a dimension is missing; the flag tells the controller whether all three
        // are set.
        getController().saveDimensionAnswer(mHeaderAnswerAdapter.getFormAnswer(), dimensionEntriesAreValid());
    }

    private boolean dimensionEntriesAreValid()
    {
        boolean allValid = true;
        if (!(validateHeight()))
        {
            allValid = false;
        }
        if (!(validateWidth()))
        {
            allValid = false;
        }
        if (!validateLength())
        {
            allValid = false;
        }

        return allValid;
    }

    private boolean validateLength()
    {
        return validateText(mLength_ft, mLength_in);
    }

    private boolean validateWidth()
    {
        return validateText(mWidth_ft, mWidth_in);
    }

    private boolean validateHeight()
    {
        return validateText(mHeight_ft, mHeight_in);
    }

    private boolean validateText(EditText feetInput, EditText inchInput)
    {
        boolean isValid = false;

        String feetVal = feetInput.getText().toString().trim();
        // Only the exact text "0" counts as zero. For example, feet "" with inches "6" is valid,
        // while feet "0" with inches "0" is not.
        boolean hasFeetText = (!feetVal.equals("0") && !feetVal.equals(""));

        String inchVal = inchInput.getText().toString().trim();
        boolean hasInchText = (!inchVal.equals("0") && !inchVal.equals(""));

        if (hasFeetText || hasInchText)
        {
            isValid = true;
        }

        return isValid;
    }

    private BoxDimension getDimensions() {
        int lengthFeet = getMeasurement(mLength_ft);
        int lengthInch = getMeasurement(mLength_in);
        // MeasurementBusi merges whole feet and whole inches into the single double that
        // BoxDimension stores.
        double length = MeasurementBusi.convertToImperialDouble(lengthFeet, lengthInch);

        int widthFeet = getMeasurement(mWidth_ft);
        int widthInch = getMeasurement(mWidth_in);
        double width  = MeasurementBusi.convertToImperialDouble(widthFeet, widthInch);

        int heightFeet = getMeasurement(mHeight_ft);
        int heightInch = getMeasurement(mHeight_in);
        double height = MeasurementBusi.convertToImperialDouble(heightFeet, heightInch);

        return new BoxDimension(length, width, height);
    }

    private int getMeasurement(EditText measurement) {
        String measurementText = measurement.getText().toString();

        if (Strings.isNullOrEmpty(measurementText)) {
            // An empty field counts as 0; any other text is parsed as an integer.
            return 0;
        }

        return Integer.valueOf(measurement.getText().toString());
    }

    private void setupView() {
        String shapeType = mHeaderAnswerAdapter.getShapeType();
        if (shapeType != null) {
            if (shapeType.equals("Box")) {
                // The cast depends on the shape check above; other shape types leave the fields
                // empty.
                BoxDimension boxDimension = (BoxDimension) mHeaderAnswerAdapter.getDimension();
                double length = boxDimension.getLength();
                setDimensionText(MeasurementBusi.getFeet(length), mLength_ft);
                setDimensionText(MeasurementBusi.getInches(length), mLength_in);

                double width = boxDimension.getWidth();
                setDimensionText(MeasurementBusi.getFeet(width), mWidth_ft);
                setDimensionText(MeasurementBusi.getInches(width), mWidth_in);

                double height = boxDimension.getHeight();
                setDimensionText(MeasurementBusi.getFeet(height), mHeight_ft);
                setDimensionText(MeasurementBusi.getInches(height), mHeight_in);
            }
        }
    }

    private void setDimensionText(String measurement, TextView view) {
        // Zero or empty parts are shown as blank fields instead of "0".
        view.setText((measurement.equals("0") || measurement.equals("")) ? null : measurement);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Focuses the length-in-feet field with the keyboard shown whenever this page becomes
            // visible.
            showKeyboard(mLength_ft);
        }
    }
}
