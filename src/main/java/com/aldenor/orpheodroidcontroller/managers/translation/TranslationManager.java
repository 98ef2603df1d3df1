package com.aldenor.orpheodroidcontroller.managers.translation;

import android.content.Context;

/**
 * Looks texts up among the app's string resources by name.
 */
public class TranslationManager {

    private static final TranslationManager INSTANCE = new TranslationManager();

    public static TranslationManager getInstance() {
        return INSTANCE;
    }

    /**
     * The string resource named key, in the device's locale, or null when there is none.
     */
    public String getTranslationForDefaultLocale(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
