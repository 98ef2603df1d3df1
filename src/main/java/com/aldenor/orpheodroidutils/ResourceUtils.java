package com.aldenor.orpheodroidutils;

import android.content.res.ColorStateList;

/**
 * Helpers building resources in code.
 */
public class ResourceUtils {

    private static final float PRESSED_SHADE = 0.8f;

    /**
     * @return a state list giving the colour, or a darker shade of it (alpha kept) when pressed or selected
     */
    public static ColorStateList getSelectableColorStateList(int color) {
        int darker = android.graphics.Color.argb(android.graphics.Color.alpha(color),
                (int) (android.graphics.Color.red(color) * PRESSED_SHADE),
                (int) (android.graphics.Color.green(color) * PRESSED_SHADE),
                (int) (android.graphics.Color.blue(color) * PRESSED_SHADE));
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{darker, darker, color});
    }
}
