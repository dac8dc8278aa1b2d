package com.valrivik.autolayout.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scales sizes given in pixels of the 1080 x 1920 design screen to the screen in use.
 */
public class AutoUtils {
    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;

    /**
     * Scales the fixed width and height of the view's layout params; match_parent and
     * wrap_content stay as they are.
     */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (params.width > 0) {
            params.width = Math.max(getPercentWidthSize(params.width), 1);
        }
        if (params.height > 0) {
            params.height = Math.max(getPercentHeightSize(params.height), 1);
        }
        view.setLayoutParams(params);
    }

    public static int getPercentWidthSize(int val) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (val * 1.0f / DESIGN_WIDTH * metrics.widthPixels);
    }

    public static int getPercentHeightSize(int val) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (val * 1.0f / DESIGN_HEIGHT * metrics.heightPixels);
    }
}
