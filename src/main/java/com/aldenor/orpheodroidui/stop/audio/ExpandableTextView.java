package com.aldenor.orpheodroidui.stop.audio;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidutils.Color;

/**
 * A text showing its first lines only; a tap shows it whole, another folds it back. Its
 * background is the theme's {@code theme_gallery_image_description_bg_color}, when set.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 2;

    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        Integer background = ThemeManager.getInstance().getProperty("theme_gallery_image_description_bg_color");
        if (background != null) {
            setBackgroundColor(background);
            setTextColor(Color.getTextColorForBackground(background));
        }
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        });
    }
}
