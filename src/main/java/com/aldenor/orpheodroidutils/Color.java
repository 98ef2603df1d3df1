package com.aldenor.orpheodroidutils;

/**
 * Colour helpers.
 */
public class Color {

    /**
     * @return {@link android.graphics.Color#BLACK} on light colours (relative luminance above 0.5),
     * {@link android.graphics.Color#WHITE} otherwise; alpha is ignored
     */
    public static int getTextColorForBackground(int color) {
        double luminance = 0.2126 * linear(android.graphics.Color.red(color))
                + 0.7152 * linear(android.graphics.Color.green(color))
                + 0.0722 * linear(android.graphics.Color.blue(color));
        return luminance > 0.5 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    /** sRGB channel (0..255) to linear light (0..1). */
    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
