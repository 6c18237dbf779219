/*
 * Form view for a Group's name, notes and dimension. setAllItemsInGroup fills it from a Group, and
 * getContentValues reads the views back into a CVGroupDiffContainer. The child views and tracker
 * are assigned from outside before afterViews runs; afterViews then watches the notes for edits
 * and hides the keyboard when the spinner is touched. Dimension selections after the first are
 * reported to the tracker.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.analytics.events.GroupEvent;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.utils.projectDiff.CVGroupDiffContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * View for editing the name, notes and dimension of a group.
*/
public class GroupDetails extends LinearLayout {

    private final Context mContext;
    /**
     * Package-private and assigned by a subclass, like the three views below; these constructors
     * set none of them.
     */
    Tracker mTracker;

    AutoCompleteTextView mGroupName;

    TextView mGroupNotes;

    Spinner mDimensionSpinner;

    private ArrayAdapter<String> mDimensionSpinnerAdapter;
    /**
     * Set on any notes change after the watcher is attached, including text set by setGroupNotes,
     * and never cleared.
     */
    private boolean mIsNoteChanged;
    /**
     * Lets the first onItemSelected call pass untracked, so only later selections send an event.
     */
    private boolean mIsDimensionSpinnerInitialized;

    public GroupDetails(Context context) {
        super(context);
        mContext = context;
    }

    public GroupDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GroupDetails(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    private String getGroupNotes() {
        final CharSequence notes = mGroupNotes.getText();
        return notes != null ? notes.toString() : "";
    }

    private void setGroupNotes(String notes) {
        mGroupNotes.setText(notes);
    }

    public String getGroupName() {
        final Editable name = mGroupName.getText();
        return name != null ? name.toString() : "";
    }
    public void setGroupNameError(String error) { mGroupName.setError(error); }

    private void setGroupName(String name) {
        mGroupName.setText(name);
    }

    private String getDimensionSpinner() {
        // Needs setDimensionSpinnerItems to have run first, because the adapter is created there.
        return mDimensionSpinnerAdapter.getItem(mDimensionSpinner.getSelectedItemPosition());
    }

    private void setDimensionSpinnerItems(List<String> items) {
        mDimensionSpinnerAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, items);
        mDimensionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDimensionSpinner.setAdapter(mDimensionSpinnerAdapter);
        mDimensionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mIsDimensionSpinnerInitialized) {
                    mTracker.event(GroupEvent.selectDimension(getDimensionSpinner()));
                }
                mIsDimensionSpinnerInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setDimensionSpinner(String dimension) {
        // getPosition returns -1 for a missing item, but setAllItemsInGroup first adds the
        // dimension to the list, so it is always found there.
        mDimensionSpinner.setSelection(mDimensionSpinnerAdapter.getPosition(dimension));
    }

    public void setGroupNameAutoComplete() {

        Resources res = getResources();
        // If resources or the context are unavailable, the name field gets no suggestions.
        if (res != null) {
            String[] names = res.getStringArray(R.array.group_names);
            Context c = getContext();
            if (c != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, names);
                mGroupName.setAdapter(adapter);
            }
        }
    }

    public void setAllItemsInGroup(Group group) {

        setGroupName(group.getName());
        setGroupNotes(group.getNotes());

        // The dimension spinner can be customized if the item selected is not already in the list.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dimension_spinner)));

        // If the array holds A and B and the group's dimension is C, the list becomes A, B, C and
        // the spinner can select C.
        if (!items.contains(group.getDimension())) {
            items.add(group.getDimension());
        }

        setDimensionSpinnerItems(items);
        setDimensionSpinner(group.getDimension());
    }

    public CVGroupDiffContainer getContentValues(Group group) {
        final CVGroupDiffContainer cv = new CVGroupDiffContainer();

        // Only the SQLite id comes from the passed group; the name, dimension and notes are read
        // from the views as they now stand.
        cv.setSqliteId(group.get_id());
        cv.setName(getGroupName());
        cv.setDimension(getDimensionSpinner());
        cv.setNotes(getGroupNotes());

        return cv;
    }

    public void setInitialFocus(){
        Editable text = mGroupName.getText();
        if (text != null) {
            mGroupName.setSelection(text.length());
        }
        mGroupName.requestFocus();
    }

    public void afterViews() {
        mGroupNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                mIsNoteChanged = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mDimensionSpinner.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Dismisses the soft keyboard through the notes view's window token. Returning
                // false lets the spinner still handle the touch and open.
                imm.hideSoftInputFromWindow(mGroupNotes.getWindowToken(), 0);
                return false;
            }
        });
    }

    public boolean getIsNoteChanged() {
        return mIsNoteChanged;
    }
}
