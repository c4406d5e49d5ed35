/*
 * Wraps an analytics tracker. trackAppView sets the screen name and sends a screen view hit.
 * trackEvent sends one event hit built from a category, an action and a label.
 */
package sk.lorviria.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends the app's screen views and events through the analytics tracker it wraps.
 */
public class Tracker {

    private com.google.android.gms.analytics.Tracker tracker;

    public Tracker(Context context, com.google.android.gms.analytics.Tracker tracker) {
        this.tracker = tracker;
    }

    public void trackAppView(String path) {
        // The screen name stays set on the wrapped tracker, so later hits sent through it carry
        // the same name.
        tracker.setScreenName(path);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
