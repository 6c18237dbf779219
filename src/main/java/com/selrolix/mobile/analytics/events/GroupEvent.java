/*
 * Builds "Group" analytics events: a dimension selection that carries a label, and a note edit
 * that has an action only.
 */
package com.selrolix.mobile.analytics.events;

public class GroupEvent
    extends Event
{

    private GroupEvent(String action, String label) {
        super("Group", action, label);
    }

    private GroupEvent(String action) {
        super("Group", action);
    }

    public static GroupEvent selectDimension(String label) {
        return new GroupEvent("Dimension", label);
    }

    public static GroupEvent editNote() {
        return new GroupEvent("Note");
    }
}
