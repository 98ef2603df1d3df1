/*
 * Holds one asset parsed from an Asset element: the id that AssetRefs name, its sources in file
 * order, and its properties.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

/**
 * A media asset of a tour: its sources and properties.
 */
public class Asset {

    private String id;
    /**
     * Starts empty and has no setter, so it is never null and is filled in place.
     */
    private List<Source> sourceList = new ArrayList<>();
    private PropertySet propertySet;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Source> getSourceList() {
        return sourceList;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet propertySet) {
        this.propertySet = propertySet;
    }
}
