/*
 * Holds one stop parsed from a Stop element. Its id is what connections and getStopById match, and
 * its AssetRefs pick assets from the tour by id.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop of a tour: its screen (view), title, properties and references to assets.
 */
public class Stop {

    private String id;
    private String view;
    private String title;
    private PropertySet propertySet;
    /**
     * Starts empty and has no setter, so it is never null; the loader adds refs in file order.
     */
    private List<AssetRef> assetRefList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet propertySet) {
        this.propertySet = propertySet;
    }

    public List<AssetRef> getAssetRefList() {
        return assetRefList;
    }

    /**
     * The title for analytics: the property "ga_title" when present, else the title.
     */
    public String getGATitle() {
        // The first "ga_title" with a non-null value wins, and one with a null value is skipped.
        // Without a property set, the title is returned, which may itself be null.
        if (propertySet != null && propertySet.getList() != null) {
            for (Property p : propertySet.getList()) {
                if ("ga_title".equals(p.getName()) && p.getProperty() != null) {
                    return p.getProperty();
                }
            }
        }
        return title;
    }
}
