package com.aldenor.orpheodroidutils;

import android.content.Context;

import java.util.Locale;

/**
 * Wraps HTML fragments into whole pages for WebViews.
 */
public class StringFormat {

    /**
     * @param fontSizePx font size in physical pixels
     * @param paddingPx  body padding in physical pixels
     * @return a whole HTML page with html as its body (empty when null)
     */
    public static String embbedHTMLString(String html, int fontSizePx, int paddingPx, Context context) {
        return buildPage(html, fontSizePx, paddingPx, context, null, null);
    }

    /**
     * Same page, with textColor on a transparent background (the view behind shows through), and a
     * JavaScript function toggleDarkMode() switching to bgColor text on a textColor background and back.
     */
    public static String embbedHTMLString(String html, int fontSizePx, int paddingPx, Context context,
                                          int textColor, int bgColor) {
        return buildPage(html, fontSizePx, paddingPx, context, textColor, bgColor);
    }

    private static String buildPage(String html, int fontSizePx, int paddingPx, Context context,
                                    Integer textColor, Integer bgColor) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        if (density <= 0) {
            density = 1f;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>body{font-size:").append(number(fontSizePx / density))
                .append("px;padding:").append(number(paddingPx / density)).append("px;margin:0");
        if (textColor != null) {
            page.append(";color:").append(rgba(textColor)).append(";background-color:transparent");
        }
        page.append("}</style>");
        if (textColor != null) {
            page.append("<script>var darkMode=false;function toggleDarkMode(){darkMode=!darkMode;")
                    .append("var s=document.body.style;")
                    .append("s.color=darkMode?'").append(rgba(bgColor)).append("':'").append(rgba(textColor)).append("';")
                    .append("s.backgroundColor=darkMode?'").append(rgba(textColor)).append("':'transparent';}</script>");
        }
        return page.append("</head><body>").append(html != null ? html : "").append("</body></html>").toString();
    }

    /** CSS rgba() of an ARGB int. */
    private static String rgba(int color) {
        return "rgba(" + android.graphics.Color.red(color) + "," + android.graphics.Color.green(color) + ","
                + android.graphics.Color.blue(color) + "," + number(android.graphics.Color.alpha(color) / 255f) + ")";
    }

    /** A CSS number: at most 3 decimals, no trailing zeros. */
    private static String number(float value) {
        String s = String.format(Locale.US, "%.3f", value);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }
}
