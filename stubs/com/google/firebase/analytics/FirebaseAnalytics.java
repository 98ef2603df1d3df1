package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Firebase Analytics client (an analytics service: not rebuilt). The version that
 * the registry serves (17.4.0) lacks the screen-view names the screens log, so this one takes their
 * place: it writes each event with its parameters to the log and sends nothing.
 */
public final class FirebaseAnalytics {

    /** Event names. */
    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    /** Parameter names. */
    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
