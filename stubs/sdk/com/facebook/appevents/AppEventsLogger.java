// Stand-in for the Facebook SDK's app events (analytics, not rebuilt): it sends and keeps nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
