/*
 * Holds the property set that theme lookups read; TourMLManager fills it with the tour metadata's
 * own set object.
 */
package com.aldenor.orpheodroidmodel.tourml;

/**
 * The theme's properties.
 */
public class Application {

    private PropertySet propertySet;

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet propertySet) {
        this.propertySet = propertySet;
    }
}
