/*
 * Builds "Search" analytics events whose action tells text from voice search and whose label is
 * the caller's value.
 */
package com.selrolix.mobile.analytics.events;

public class SearchEvent
    extends Event
{

    private SearchEvent(String action, String label) {
        super("Search", action, label);
    }

    public static SearchEvent text(String label) {
        return new SearchEvent("Text", label);
    }

    public static SearchEvent voice(String label) {
        return new SearchEvent("Voice", label);
    }
}
