package com.aldenor.orpheodroidui.stop.list;

/**
 * How a list row shows its stop's thumbnail: beside the texts, or across the row's width with the
 * texts on a banner over it, at a fixed height or at the image's own height.
 */
public enum ListThumbnailFormat {
    LeftAlign,
    FullWidthFixedHeight,
    FullWidthAutoHeight
}
