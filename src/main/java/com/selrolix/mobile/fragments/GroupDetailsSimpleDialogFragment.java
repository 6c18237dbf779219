/*
 * Shows an Add Group or Edit Group dialog around a GroupDetails view and returns the edited values
 * to a GroupDetailsListener. getInstance records the group and its original name in static fields,
 * so the latest call decides what any instance shows. onCreateDialog builds the alert, and
 * onResume replaces the Save handling so the dialog stays open until the name is non-empty and the
 * listener accepts it. On success the listener receives the group's content values, a note edit is
 * tracked and the dialog closes.
 */
package com.selrolix.mobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.analytics.events.GroupEvent;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.utils.projectDiff.CVGroupDiffContainer;
import com.selrolix.mobile.views.GroupDetails;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.dialog_group_simple)
public class GroupDetailsSimpleDialogFragment extends DialogFragment
{
    private AlertDialog mAlertDialog;

    /**
     * Set by getInstance and not kept across recreation; onCreateDialog can recover it from an
     * EstimateFragment target.
     */
    private GroupDetailsListener mListener;
    private GroupDetails mGroupDetails;
    private static String sOriginalGroupName;
    private static Group sGroup;

    @Bean
    Tracker mTracker;

    public static GroupDetailsSimpleDialogFragment getInstance(Group group, GroupDetailsListener listener)
    {
        sGroup = group;

        // A null group means adding: the new Group has no id, so the title becomes Add Group, and
        // the original name is empty.
        if (group == null)
        {
            sGroup = new Group();
            sOriginalGroupName = "";
        } else
        {
            sOriginalGroupName = group.getName();
        }

        GroupDetailsSimpleDialogFragment fragment = new GroupDetailsSimpleDialogFragment_();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //Override save button click listener so we don't auto dismiss when name empty
        Button saveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // By onResume the dialog has been shown, so getButton returns the Save button to rewire.
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String groupName = mGroupDetails.getGroupName();

                //Check for blank name
                if (groupName.equals(""))
                {
                    mGroupDetails.setGroupNameError("Enter a name");
                }
                //Check for pre-existing name
                else if (!mListener.isGroupNameValid(groupName, sOriginalGroupName))
                {
                    mGroupDetails.setGroupNameError("Name already exists");
                }else
                {
                    //Get group details into contentValues
                    CVGroupDiffContainer cv = mGroupDetails.getContentValues(sGroup);

                    //Pass back to listener and dismiss
                    mListener.onGroupDoneClick(cv);

                    // A note change is checked only after a successful save and after
                    // onGroupDoneClick has run.
                    if(mGroupDetails.getIsNoteChanged())
                    {
                        mTracker.event(GroupEvent.editNote());
                    }

                    dismiss();
                }
            }
        });

        // Logged on every resume, including a return to the app while the dialog is open.
        mTracker.screenView(PrmScreen.GROUP_DETAILS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View promptView = getActivity().getLayoutInflater().inflate(R.layout.view_simple_group, null);

        if (promptView == null)
        {
            throw new RuntimeException("Unable to inflate view");
        }
        // sGroup is null only if getInstance has not yet been called, because getInstance always
        // stores a non-null group.
        if (sGroup == null)
        {
            throw new RuntimeException("Group not set");
        }

        //Restored with its host: the new host's listener
        if (mListener == null && getTargetFragment() instanceof EstimateFragment)
        {
            mListener = ((EstimateFragment) getTargetFragment()).mGroupDetailsListener;
        }

        //Set up group details view
        mGroupDetails = (GroupDetails) promptView.findViewById(R.id.view_simple_group_details);
        // Fills the fields from the shared group, then sets focus and name autocomplete.
        mGroupDetails.setAllItemsInGroup(sGroup);
        mGroupDetails.setInitialFocus();
        mGroupDetails.setGroupNameAutoComplete();

        //Set up dialog
        String titleString = (sGroup.getId() == null) ? "Add Group" : "Edit Group";

        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleString)
                .setView(mGroupDetails)
                .setPositiveButton("Save", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                      // intentionally empty
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                      // intentionally empty
                    }
                })
                .create();

        return mAlertDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        //show the keyboard when the dialog opens
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    //Callbacks to the host of the dialog
    public interface GroupDetailsListener
    {
        /**
         * Receives the edited values for sGroup, and only after both name checks have passed.
         */
        void onGroupDoneClick(CVGroupDiffContainer cv);
        /**
         * Returning false rejects the name, and the dialog shows Name already exists.
         */
        boolean isGroupNameValid(String name, String originalName);
    }
}
