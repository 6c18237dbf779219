/*
 * Adapts a list of group summary view models to a list widget. getView reuses the data binding of
 * a recycled row, or inflates a new cell if there is none, then binds the item at that position.
 * The list is kept by reference and not copied, so changes made to it appear once the adapter is
 * told the data changed.
 */
package com.selrolix.mobile.adapters;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrolix.mobile.R;
import com.selrolix.mobile.databinding.GroupSummaryCellBinding;
import com.selrolix.mobile.vm.GroupSummaryViewModel;

import java.util.ArrayList;

/**
 * Lists the groups of a project with their subtotals.
 */
public class GroupSummaryAdapter extends BaseAdapter {

    private final ArrayList<GroupSummaryViewModel> mGroupSummaries;

    public GroupSummaryAdapter(ArrayList<GroupSummaryViewModel> groupSummaries) {
        mGroupSummaries = groupSummaries;
    }

    @Override
    public int getCount() {
        return mGroupSummaries.size();
    }

    @Override
    public GroupSummaryViewModel getItem(int position) {
        return mGroupSummaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot and not the group once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries the binding from its first inflate, so getBinding
        // reuses it instead of inflating again; attachToRoot is false so the list can add the row
        // itself.
        GroupSummaryCellBinding binding = convertView == null
                ? DataBindingUtil.<GroupSummaryCellBinding>inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.group_summary_cell, parent, false)
                : DataBindingUtil.<GroupSummaryCellBinding>getBinding(convertView);
        binding.setGroupSummary(getItem(position));
        // Applies the new values at once rather than on the next frame, so a recycled row never
        // briefly shows the previous item.
        binding.executePendingBindings();
        return binding.getRoot();
    }
}
