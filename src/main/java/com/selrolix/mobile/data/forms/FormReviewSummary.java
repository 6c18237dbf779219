/*
 * Describes one row of a form review list, with ItemViewType choosing its layout: SUMMARY rows
 * carry a number, a subtitle and a flag, while the other three kinds mark a section by header id.
 */
package com.selrolix.mobile.data.forms;

public class FormReviewSummary {
    public static final int SECTION_START = 0;
    public static final int SUMMARY = 1;
    public static final int SECTION_REPEAT = 2;
    public static final int SECTION_START_WITH_DELETE = 3;

    public String Number;
    public final String Title;
    public String SubTitle;
    public boolean Flagged;
    public ControlPath ControlPath;
    public int GroupIndex;

    public String HeaderId;
    public int ItemViewType;

    public FormReviewSummary(String number, String title, String subTitle, boolean flagged,
                             ControlPath controlPath, int groupIndex) {
        Number = number;
        Title = title;
        SubTitle = subTitle;
        Flagged = flagged;
        ControlPath = controlPath;
        ItemViewType = SUMMARY;
        GroupIndex = groupIndex;
    }

    /**
     * Builds a section row of the given view type; Number and SubTitle stay null and Flagged stays
     * false.
     */
    public FormReviewSummary(String headerId, String title, int itemViewType, ControlPath controlPath, int groupIndex) {
        HeaderId = headerId;
        Title = title;
        ItemViewType = itemViewType;
        ControlPath = controlPath;
        GroupIndex = groupIndex;
    }
}
