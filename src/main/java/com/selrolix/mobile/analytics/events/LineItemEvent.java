/*
 * Builds a "Line Item" analytics event whose only factory gives the auto-add confirmation edit
 * action, with no label.
 */
package com.selrolix.mobile.analytics.events;

public class LineItemEvent
    extends Event
{


    private LineItemEvent(String action) {
        super("Line Item", action);
    }

    public static LineItemEvent lineItemAutoAddConfirmationEdit() {
        return new LineItemEvent("Auto Add Confirmation Edit");
    }
}
