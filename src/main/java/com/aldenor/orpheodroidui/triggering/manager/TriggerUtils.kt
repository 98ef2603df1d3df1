/*
 * Turns tour stops into GPS triggers by reading each stop's keycode, coordinates and radii as
 * string properties through the shared TourMLManager instance, and drops stops without usable
 * coordinates.
 */
package com.aldenor.orpheodroidui.triggering.manager

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger

object TriggerUtils {

    /**
     * Convert a list of [Stop] into a list of [GPSTrigger]
     */
    fun stopsToGpsTrigger(
        stops: List<Stop>,
        defaultInnerRadius: Double,
        defaultOuterRadius: Double
    ): List<GPSTrigger> {

        // mapNotNull discards stops whose lambda returns null, so the result can be shorter than
        // the input.
        return stops.mapNotNull { stop ->

            val keycode = TourMLManager.getInstance().getIntProperty(stop, "keycode") ?: -1
            // A missing or non-numeric coordinate becomes 0.0.
            val latitude = TourMLManager.getInstance().getProperty(stop, "geoposition_latitude")?.toDoubleOrNull() ?: 0.0
            val longitude = TourMLManager.getInstance().getProperty(stop, "geoposition_longitude")?.toDoubleOrNull() ?: 0.0
            // Radii fall back to the caller's defaults when missing or unparsable, so "abc" yields
            // defaultInnerRadius.
            val innerRadius = TourMLManager.getInstance().getProperty(stop, "geoposition_inner_radius")?.toDoubleOrNull() ?: defaultInnerRadius
            val outerRadius = TourMLManager.getInstance().getProperty(stop, "geoposition_outer_radius")?.toDoubleOrNull() ?: defaultOuterRadius

            // Either coordinate equal to 0.0, whether missing, unparsable or stored as zero,
            // excludes the stop.
            if (longitude == 0.0 || latitude == 0.0) {
                return@mapNotNull null
            }

            GPSTrigger().also {
                // GPSPosition receives longitude first, then latitude.
                it.position = GPSPosition(longitude, latitude)
                it.innerRadius = innerRadius
                it.outerRadius = outerRadius
                it.keycode = keycode
                it.stop = stop
            }
        }
    }
}
