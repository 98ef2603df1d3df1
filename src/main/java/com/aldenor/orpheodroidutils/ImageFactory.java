package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap loading and dp/pixel conversion.
 */
public class ImageFactory {

    /**
     * @return the decoded bitmap of the file, or null when the path is null or the file can't be decoded
     */
    public static Bitmap createBitmapFromFilePath(Context context, String path) {
        if (path == null || !new File(path).canRead()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * @return dp converted to pixels with the display density (the system's when context is null)
     */
    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return dp * resources.getDisplayMetrics().density;
    }
}
