/*
 * Builds a four-row numeric keypad once at construction, with rows and cells sharing space
 * equally. Each key's digit goes to a listener set afterwards. Only the real keys are kept in
 * keys, so the colour setters restyle the digits and leave the blank cells beside 0 untouched.
 */
package com.aldenor.orpheodroidui.stop.keyboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.aldenor.orpheodroidui.FontSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Numeric keypad built in code: keys 1 to 9 on three rows of three, then 0 centred on the last
 * row. A click on a key gives its digit to the {@link OnKeyClickedListener}.
 */
public class KeyboardView extends LinearLayout {

    public interface OnKeyClickedListener {
        void onKeyClicked(String key);
    }

    /**
     * A null entry becomes an empty cell of the same weight, which keeps 0 in the middle column.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {null, "0", null}
    };

    private final List<TextView> keys = new ArrayList<>();
    private OnKeyClickedListener onKeyClickedListener;

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Each cell gets a 2dp margin on every side, so neighbouring keys are 4dp apart.
        int margin = dpToPx(2);

        for (String[] rowKeys : KEYS) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            // A height of 0 with weight 1 splits the keypad's height evenly among the four rows.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

            for (String key : rowKeys) {
                // Likewise, a width of 0 with weight 1 gives the three cells of a row equal
                // widths.
                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                params.setMargins(margin, margin, margin, margin);

                if (key == null) {
                    row.addView(new View(getContext()), params);
                    continue;
                }

                TextView keyView = new AppCompatTextView(getContext());
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                // The autosize minimum is 8px, or the H5 size itself when that is smaller, so the
                // minimum never exceeds the maximum. Example: with H5 at 20px the digit ranges
                // from 8px to 20px in 1px steps; with H5 at 6px both bounds are 6px.
                keyView.setIncludeFontPadding(false);
                // H5 at most, smaller when the keypad has little room.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(keyView,
                        Math.min(8, (int) FontSize.H5.getSize()), (int) FontSize.H5.getSize(), 1, TypedValue.COMPLEX_UNIT_PX);
                keyView.setClickable(true);
                keyView.setFocusable(true);
                // The listener is read at click time, so one set after construction still works;
                // with none set, a click does nothing.
                keyView.setOnClickListener(v -> {
                    if (onKeyClickedListener != null) {
                        onKeyClickedListener.onKeyClicked(key);
                    }
                });
                row.addView(keyView, params);
                keys.add(keyView);
            }
        }
    }

    public void setOnKeyClickedListener(OnKeyClickedListener listener) {
        onKeyClickedListener = listener;
    }

    public void setKeyTextColor(int color) {
        for (TextView key : keys) {
            key.setTextColor(color);
        }
    }

    /**
     * Fills each key with the background colour, framed by a 1dp stroke of the stroke colour.
     */
    public void setKeyBackgroundColor(int backgroundColor, int strokeColor) {
        for (TextView key : keys) {
            // Each key gets its own drawable, so changing one key's background leaves the others
            // as they are.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(backgroundColor);
            drawable.setStroke(dpToPx(1), strokeColor);
            key.setBackground(drawable);
        }
    }

    /**
     * Example: at a density of 2.0, 2dp becomes 4px and 1dp becomes 2px; fractional results round
     * to the nearest pixel.
     */
    private int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
