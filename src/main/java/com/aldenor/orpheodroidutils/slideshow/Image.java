package com.aldenor.orpheodroidutils.slideshow;

import android.graphics.Bitmap;

/**
 * One image of a slideshow: its bitmap, the time it shows at (ms, -1 for none) and its texts.
 */
public class Image {
    public String id;
    public Bitmap bitmap;
    public long timecode = -1;
    public String title;
    public String legend;
    public String copyright;
    public String description;

    public Image() {
    }
}
