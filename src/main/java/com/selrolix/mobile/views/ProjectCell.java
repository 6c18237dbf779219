/*
 * Checkable list row that shows a project's title, subtitle and address, plus one status indicator
 * chosen from the project's summary state. setProjectIconState maps each state to one of three
 * modes. Each mode sets both the pin icon and the progress wheel, so nothing from an earlier mode
 * stays visible. The child view fields are not assigned in this class and must be set before any
 * setter runs.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.selrolix.mobile.busi.ProjectSummaryBusi;
import com.selrolix.mobile.component.CheckableLinearLayout;

public class ProjectCell extends CheckableLinearLayout {

    TextView projectCellTitle;

    TextView projectCellSubtitle;

    TextView projectCellAddress;

    ImageView projectCellPinnedIcon;

    ProgressWheel progressBar;

    private final Context mContext;

    public ProjectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setCellTitle(String title) {
        this.projectCellTitle.setText(title);
    }

    public void setProjectCellSubtitle(String subtitle) {
        this.projectCellSubtitle.setText(subtitle);
    }

    public void setProjectCellAddress(String address) {
        this.projectCellAddress.setText(address);
    }

    private void setPinnedState() {
        this.projectCellPinnedIcon.setVisibility(VISIBLE);
        this.progressBar.setVisibility(GONE);
    }

    /**
     * Unpinned shows neither the pin nor the wheel.
     */
    private void setUnPinnedState() {
        this.projectCellPinnedIcon.setVisibility(GONE);
        this.progressBar.setVisibility(GONE);
    }

    /**
     * The wheel replaces the pin rather than appearing beside it.
     */
    private void showProgressIndicator() {
        this.projectCellPinnedIcon.setVisibility(GONE);
        this.progressBar.setVisibility(VISIBLE);
    }

    public void setProjectIconState(ProjectSummaryBusi.ProjectSummaryState projectSummaryState) {
        // A null state throws NullPointerException from the switch. Any state not listed leaves
        // both indicators as they were.
        switch (projectSummaryState) {
            case PINNED:
                setPinnedState();
                break;
            case UNPINNED:
                setUnPinnedState();
                break;
            // Queued and dirty projects both fall through to the spinning wheel.
            case QUEUED_FOR_DOWNLOAD:
            case DIRTY:
                showProgressIndicator();
                break;
        }
    }
}
