/*
 * Shows a date answer as MM-dd-yyyy text and lets the user pick a new date from a calendar dialog.
 * afterViews parses the stored ISO value. Tapping the text opens the picker preset to that date,
 * or to today when none is set. onDateSet moves the choice to the start of the day, refreshes the
 * text and saves it in ISO date-time form without milliseconds.
 */
package com.selrolix.mobile.fragments.forms;

import android.view.View;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

@EFragment
public class DateTimeFragment extends FormControlFragment
        implements CalendarDatePickerDialogFragment.OnDateSetListener {
    /**
     * The storage format; mDisplayDateTimeFormatter is used only for the on-screen text.
     */
    private final DateTimeFormatter mDateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis();
    private final DateTimeFormatter mDisplayDateTimeFormatter = DateTimeFormat.forPattern("MM-dd-yyyy");
    private SingleAnswerAdapter mSingleAnswerAdapter;
    /**
     * Null until a stored value is parsed or a date is picked, and save does nothing while it is
     * null.
     */
    private DateTime mDateTime;

    @ViewById
    TextView dateTime;

    public static FormControlFragment newInstance() {
        return new DateTimeFragment_();
    }

    @AfterViews
    void afterViews() {
        //only on initialization:
        mSingleAnswerAdapter = new SingleAnswerAdapter(getAnswer());
        // A missing or empty stored value leaves the text blank.
        if (mSingleAnswerAdapter.getValue() != null && mSingleAnswerAdapter.getValue().length() > 0) {
            mDateTime = new DateTime(mSingleAnswerAdapter.getValue());
            updateTextView();
        }

        dateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerClicked();
            }
        });

        dateTime.setEnabled(isEditable());
    }

    private void datePickerClicked() {
        DateTime dateTime = (mDateTime == null) ? new DateTime() : mDateTime;

        CalendarDatePickerDialogFragment calendarDatePickerDialog = new CalendarDatePickerDialogFragment();
        calendarDatePickerDialog.setOnDateSetListener(this);
        // Joda months run 1 to 12, while the picker takes 0 to 11; onDateSet adds the 1 back.
        calendarDatePickerDialog.setPreselectedDate(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
        calendarDatePickerDialog.setShowsDialog(true);
        calendarDatePickerDialog.show(getChildFragmentManager(), "fragment_date_picker_name");
    }

    private void updateTextView() {
        dateTime.setText(mDateTime.toString(mDisplayDateTimeFormatter));
    }

    public void save() {
        if (mDateTime != null) {
            mSingleAnswerAdapter.setValue(mDateTime.toString(mDateTimeFormatter));
            getController().saveAnswer(mSingleAnswerAdapter.getFormAnswer(), true, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hideKeyboard();
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        dialog.dismiss();

        // Starts from the current instant in the default zone, replaces its date, then drops the
        // time, so the saved value is local midnight of the chosen day with that zone's offset.
        mDateTime = new DateTime().withDate(year, monthOfYear+1, dayOfMonth).toDateTime().withTimeAtStartOfDay();
        updateTextView();
        save();
    }
}
