/*
 * Holds a location trigger as plain data: a centre position and two radii in metres, read and
 * written through getters and setters that store each value as given, without checks.
 */
package com.aldenor.orpheodroidmodel.triggering.gps;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

/**
 * A trigger by location: entered inside the inner radius, left past the outer radius (metres).
 */
public class GPSTrigger extends Trigger {

    /**
     * Centre shared by both radii; null until setPosition is called.
     */
    private GPSPosition position;
    private double innerRadius;
    private double outerRadius;

    public GPSPosition getPosition() {
        return position;
    }

    public void setPosition(GPSPosition position) {
        this.position = position;
    }

    public double getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(double innerRadius) {
        this.innerRadius = innerRadius;
    }

    public double getOuterRadius() {
        return outerRadius;
    }

    public void setOuterRadius(double outerRadius) {
        this.outerRadius = outerRadius;
    }
}
