package com.lorrevel.et_entertainment.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {

    /**
     * A plain grey drawable of the image's size, so the view keeps the image's proportions while
     * it loads.
     */
    public static Drawable getPlaceholder(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.LTGRAY);
        drawable.setSize(width, height);
        return drawable;
    }
}
