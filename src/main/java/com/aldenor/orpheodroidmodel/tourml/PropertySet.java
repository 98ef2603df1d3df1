/*
 * Wraps a mutable list that lookups scan in order, so the first of duplicate names wins.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of properties.
 */
public class PropertySet {

    private List<Property> list = new ArrayList<>();

    public List<Property> getList() {
        return list;
    }
}
