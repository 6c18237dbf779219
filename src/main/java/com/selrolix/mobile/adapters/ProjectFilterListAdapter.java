/*
 * Shows a list of filter labels. Each row has the label text, an icon chosen from the label, and a
 * check mark on the single current position. The current position is stored here and read by
 * getView, so a change reaches the rows only as they are redrawn. Item ids equal positions.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrolix.mobile.R;

import java.util.List;

public class ProjectFilterListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mListData;

    private final int allIcon, nearMeIcon, pinnedIcon, mineIcon;
    private  int mCurrPosition;

    /**
     * Only stores the value; visible rows keep their old check mark until getView runs again, for
     * example after notifyDataSetChanged.
     */
    public void setCurrPosition(int currPosition) {
        this.mCurrPosition = currPosition;
    }

    public int getCurrPosition() {
        return mCurrPosition;
    }

    public ProjectFilterListAdapter(Context context, List<String> listDataHeader, int currPosition) {
        this.mContext = context;
        this.mListData = listDataHeader;
        allIcon = R.drawable.all;
        nearMeIcon = R.drawable.nearme;
        pinnedIcon = R.drawable.pinned;
        mineIcon = R.drawable.mine;
        mCurrPosition = currPosition;

    }


    public int getCount() {

        return mListData.size();
    }

    @Override
    public int getViewTypeCount() {
        return mListData.size();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's default drop-down view comes from getView, so drop-down rows look the same
        // as the normal rows.
        return super.getDropDownView(position, convertView, parent);

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String listText = (String) getItem(position);
        // A recycled row is reused as it is, so every field below is set again on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drop_down_list_item, null);
        }

        // The tag carries the row's position.
        convertView.setTag(position);
        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        ImageView itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
        // Labels are matched exactly and case-sensitively. A label outside these four sets no
        // icon, so the view keeps whatever image it already had.
        switch (listText) {
            case "All":
                itemIcon.setImageResource(allIcon);
                break;

            case "Near Me":
                itemIcon.setImageResource(nearMeIcon);
                break;

            case "Pinned":
                itemIcon.setImageResource(pinnedIcon);
                break;

            case "Mine":
                itemIcon.setImageResource(mineIcon);
                break;
        }

        // Only the row at mCurrPosition shows the check mark. INVISIBLE keeps the mark's space, so
        // the labels stay aligned.
        if (position == mCurrPosition) {
            ImageView checkMark = (ImageView) convertView.findViewById(R.id.check_mark);
            checkMark.setVisibility(View.VISIBLE);
        } else {
            ImageView checkMark = (ImageView) convertView.findViewById(R.id.check_mark);
            checkMark.setVisibility(View.INVISIBLE);
        }
        txtListChild.setText(listText);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {

        return mListData.get(position);
    }
}
