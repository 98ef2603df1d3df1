package com.aldenor.orpheodroidcontroller.managers.theme;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Application;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;

/**
 * Serves the theme properties (colours, flags, images) of the current application.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * The colour under that key, or the default when it is missing or unreadable.
     */
    public int getColor(String key, int defaultColor) {
        Integer color = getProperty(key);
        return color != null ? color : defaultColor;
    }

    /**
     * The value as an Integer (decimal, or a #RRGGBB / #AARRGGBB colour), or null.
     */
    public Integer getProperty(String key) {
        TourMLManager manager = TourMLManager.getInstance();
        return manager.getColorProperty(manager.getCurrentTour(), key);
    }

    public String getPropertyString(String key) {
        Application application = TourMLManager.getInstance().getCurrentApplication();
        PropertySet set = application == null ? null : application.getPropertySet();
        if (set == null || set.getList() == null || key == null) {
            return null;
        }
        for (Property property : set.getList()) {
            if (key.equals(property.getName())) {
                return property.getProperty();
            }
        }
        return null;
    }

    /**
     * The value resolved against the tour's folder, or null when missing or empty.
     */
    public String getAssetUri(String key) {
        String value = getPropertyString(key);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return TourMLManager.getInstance().resolveUri(value.trim());
    }

    public boolean isProperty(String key) {
        String value = getPropertyString(key);
        return value != null && "true".equalsIgnoreCase(value.trim());
    }
}
