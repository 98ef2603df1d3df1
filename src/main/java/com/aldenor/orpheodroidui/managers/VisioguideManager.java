package com.aldenor.orpheodroidui.managers;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Tells whether the app runs on a Visioguide device, from the device identity.
 */
public class VisioguideManager {

    public static boolean isVisioguide(Context context) {
        return contains(Build.MANUFACTURER) || contains(Build.MODEL);
    }

    private static boolean contains(String value) {
        return value != null && value.toLowerCase(Locale.ROOT).contains("visioguide");
    }
}
