package com.aldenor.orpheodroidmodel.triggering.gps;

/**
 * A point on Earth, in degrees; the longitude comes first.
 */
public class GPSPosition {

    private final double longitude;
    private final double latitude;

    public GPSPosition(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
