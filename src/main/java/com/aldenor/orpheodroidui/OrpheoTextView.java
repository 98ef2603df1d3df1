/*
 * Text view that adds a setTextSize overload taking a FontSize and applies its pixel size.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that takes its text size from a {@link FontSize}.
 */
public class OrpheoTextView extends AppCompatTextView {

    public OrpheoTextView(Context context) {
        super(context);
    }

    public OrpheoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrpheoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses COMPLEX_UNIT_PX because getSize already converts sp to pixels; the plain float overload
     * would scale the value a second time.
     */
    public void setTextSize(FontSize size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size.getSize());
    }
}
