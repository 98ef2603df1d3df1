/*
 * Holds a whole parsed tour. Its stops, assets and connections refer to each other only by id
 * strings, which TourMLManager's lookups resolve by scanning these lists.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

/**
 * A TourML tour: its stops, assets, connections and metadata properties.
 */
public class Tour {

    private String id;
    private String lang;
    /**
     * After loading, this same object is also the Application's set, so theme and tour colour
     * lookups read the same properties.
     */
    private PropertySet propertySet;
    /**
     * The three lists start empty and have no setters, so they are never null and are filled in
     * place.
     */
    private List<Stop> stopList = new ArrayList<>();
    private List<Asset> assetList = new ArrayList<>();
    private List<Connection> connectionList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet propertySet) {
        this.propertySet = propertySet;
    }

    public List<Stop> getStopList() {
        return stopList;
    }

    public List<Asset> getAssetList() {
        return assetList;
    }

    public List<Connection> getConnectionList() {
        return connectionList;
    }
}
