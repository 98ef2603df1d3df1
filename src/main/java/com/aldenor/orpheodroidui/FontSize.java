package com.aldenor.orpheodroidui;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Text sizes of the Material type scale, in sp, converted to pixels for the device.
 */
public enum FontSize {
    H3(48),
    H5(24),
    H6(20),
    subtitle1(16),
    subtitle2(14),
    caption(12),
    body1(16),
    button(14);

    private final float sp;

    FontSize(float sp) {
        this.sp = sp;
    }

    /**
     * @return the size in pixels
     */
    public float getSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public String toString() {
        return name() + ": " + (int) sp + "sp (" + getSize() + "px)";
    }
}
