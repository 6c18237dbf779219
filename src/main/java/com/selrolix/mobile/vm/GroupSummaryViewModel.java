/*
 * Holds one preformatted total and group name for a summary row.
 */
package com.selrolix.mobile.vm;

public class GroupSummaryViewModel {
    public String total;
    public String name;

    public GroupSummaryViewModel(String total, String name) {
        this.total = total;
        this.name = name;
    }
}
