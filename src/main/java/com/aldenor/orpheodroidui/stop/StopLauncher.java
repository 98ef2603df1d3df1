package com.aldenor.orpheodroidui.stop;

import android.app.Activity;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

/**
 * Opens a stop in a new {@link StopActivity}.
 */
public class StopLauncher {

    public static void openStop(Activity activity, Stop stop) {
        activity.startActivity(StopFactory.stopActivityIntent(activity, stop));
    }

    /**
     * @param tour the tour of the stop; only the current tour is shown, so it changes nothing
     */
    public static void openStop(Activity activity, Stop stop, Tour tour) {
        openStop(activity, stop);
    }
}
