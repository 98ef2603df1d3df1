package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded tours and the theme's properties.
 */
public class Application {

    private List<Tour> tourList = new ArrayList<>();
    private PropertySet propertySet;

    public List<Tour> getTourList() {
        return tourList;
    }

    public void setTourList(List<Tour> tourList) {
        this.tourList = tourList;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet propertySet) {
        this.propertySet = propertySet;
    }
}
