package com.selrolix.mobile.analytics;

import android.content.Context;

import com.selrolix.mobile.analytics.events.Event;

import timber.log.Timber;

/**
 * Records screen views and user events. No analytics service is served: they go to the log.
 */
public class Tracker {

    public Tracker(Context context) {
    }

    public void screenView(Screen screen) {
        Timber.i("Tracker = Screen: %s", screen.getName());
    }

    public void event(Event event) {
        Timber.i("Tracker = Event: %s", event);
    }
}
