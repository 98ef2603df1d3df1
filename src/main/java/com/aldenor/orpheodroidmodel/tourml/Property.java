/*
 * Holds one name and value pair. The loader stores the value trimmed, and the name may be null.
 */
package com.aldenor.orpheodroidmodel.tourml;

/**
 * A named text property.
 */
public class Property {

    private String name;
    private String property;

    public Property(String name, String property) {
        this.name = name;
        this.property = property;
    }

    public String getName() {
        return name;
    }

    public String getProperty() {
        return property;
    }
}
