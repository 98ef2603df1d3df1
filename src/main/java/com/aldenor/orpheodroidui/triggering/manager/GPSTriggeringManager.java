/*
 * Compares each location update with the GPS triggers built from the current tour's stops. Both
 * the trigger list and the set of stops the user is inside are rebuilt whenever the current tour
 * changes. A stop is triggered once when its distance falls within the inner radius and exited
 * once when it goes beyond the outer radius; the band between the radii changes nothing. The
 * observers list is kept by reference, so observers added to it later are told too.
 */
package com.aldenor.orpheodroidui.triggering.manager;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Triggers the current tour's stops by location ({@link TriggerUtils#stopsToGpsTrigger}): coming
 * inside a stop's inner radius triggers it; going past its outer radius afterwards exits it.
 */
public class GPSTriggeringManager implements LocationListener {

    /** Radii (metres) of the stops that give none. */
    public static final double DEFAULT_INNER_RADIUS = 10;
    public static final double DEFAULT_OUTER_RADIUS = 20;

    private final List<ITriggeringServiceObserver> observers;
    /**
     * Stops currently triggered; each is added on entry and removed on exit, so each crossing
     * fires once.
     */
    private final Set<Stop> inside = new HashSet<>();
    private Tour tour;
    private List<GPSTrigger> triggers = Collections.emptyList();

    public GPSTriggeringManager(List<ITriggeringServiceObserver> observers) {
        this.observers = observers;
    }

    @Override
    public void onLocationChanged(Location location) {
        Tour current = TourMLManager.getInstance().getCurrentTour();
        // Compared by reference: a different tour object, or null, resets the state and the
        // triggers.
        if (current != tour) {
            tour = current;
            inside.clear();
            triggers = current == null ? Collections.emptyList()
                    : TriggerUtils.INSTANCE.stopsToGpsTrigger(current.getStopList(), DEFAULT_INNER_RADIUS, DEFAULT_OUTER_RADIUS);
        }
        // Reused for every trigger; distanceBetween writes the metres into index 0.
        float[] distance = new float[1];
        for (GPSTrigger trigger : triggers) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    trigger.getPosition().getLatitude(), trigger.getPosition().getLongitude(), distance);
            // Example with the default radii of 10 and 20 m: 8 m triggers the stop, 15 m keeps it
            // inside, 25 m exits it.
            if (distance[0] <= trigger.getInnerRadius()) {
                if (inside.add(trigger.getStop())) {
                    for (ITriggeringServiceObserver observer : observers) {
                        if (observer.triggerStop(trigger)) break;
                    }
                }
            } else if (distance[0] > trigger.getOuterRadius() && inside.remove(trigger.getStop())) {
                // Unlike a trigger, an exit is passed to every observer.
                for (ITriggeringServiceObserver observer : observers) observer.exitTrigger(trigger);
            }
        }
    }

    // Abstract up to API 29: a location alone triggers, so the provider's state asks for nothing.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
