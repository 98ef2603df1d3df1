package com.aldenor.orpheodroidui.scenarios;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Scenario rules of a tour (chaining, bag items, intro, map markers) and the stops visited, kept
 * per tour in the preferences "scenario_" + tour id.
 */
public class ScenarioManager {

    private static final String PREFS_PREFIX = "scenario_";
    private static final String KEY_VISITED = "visited";
    private static final String KEY_LAST_VISITED = "last_visited";

    /**
     * @return true when the tour's "chaining" property is "true", in any case
     */
    public static boolean hasChaining(Tour tour) {
        return "true".equalsIgnoreCase(getTourProperty(tour, "chaining"));
    }

    public static boolean isBagItem(Stop stop) {
        return TourMLManager.getInstance().isProperty(stop, "bag_item");
    }

    /**
     * @return true when the stop is the tour's intro, named by its "intro_ref" property
     */
    public static boolean isIntro(Tour tour, String stopId) {
        String introRef = getTourProperty(tour, "intro_ref");
        return introRef != null && introRef.equals(stopId);
    }

    /**
     * @return true when the stop has non-zero GPS coordinates
     */
    public static boolean hasMapMarker(Tour tour, Stop stop) {
        return isNonZeroNumber(stop, "geoposition_latitude") && isNonZeroNumber(stop, "geoposition_longitude");
    }

    /**
     * Stores the stop as visited, and as the last visited stop of its tour unless it is the intro:
     * StopFragment records a stop before it reads the last visited one, and only the intro leads
     * on to the stop where the visit stopped.
     */
    public static void visitStop(Context context, Tour tour, Stop stop) {
        if (context == null || tour == null || stop == null || stop.getId() == null) {
            return;
        }
        SharedPreferences prefs = getPreferences(context, tour.getId());
        Set<String> visited = new HashSet<>(prefs.getStringSet(KEY_VISITED, Collections.emptySet()));
        visited.add(stop.getId());
        SharedPreferences.Editor editor = prefs.edit().putStringSet(KEY_VISITED, visited);
        if (!isIntro(tour, stop.getId())) {
            editor.putString(KEY_LAST_VISITED, stop.getId());
        }
        editor.apply();
    }

    public static boolean isVisited(Context context, String tourId, String stopId) {
        if (context == null || stopId == null) {
            return false;
        }
        return getPreferences(context, tourId).getStringSet(KEY_VISITED, Collections.emptySet()).contains(stopId);
    }

    /**
     * @return the id of the stop visited last in the tour, or null
     */
    public static String getLastVisitedStopId(Context context, String tourId) {
        if (context == null) {
            return null;
        }
        return getPreferences(context, tourId).getString(KEY_LAST_VISITED, null);
    }

    private static SharedPreferences getPreferences(Context context, String tourId) {
        return context.getSharedPreferences(PREFS_PREFIX + tourId, Context.MODE_PRIVATE);
    }

    private static String getTourProperty(Tour tour, String name) {
        if (tour == null || tour.getPropertySet() == null || tour.getPropertySet().getList() == null) {
            return null;
        }
        for (Property p : tour.getPropertySet().getList()) {
            if (p != null && name.equals(p.getName())) {
                return p.getProperty();
            }
        }
        return null;
    }

    private static boolean isNonZeroNumber(Stop stop, String name) {
        String value = TourMLManager.getInstance().getProperty(stop, name);
        if (value == null) {
            return false;
        }
        try {
            double number = Double.parseDouble(value.trim());
            return number != 0 && !Double.isNaN(number);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
