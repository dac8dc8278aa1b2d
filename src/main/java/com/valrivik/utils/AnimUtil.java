/*
 * Spins an image view about its centre, one full turn per second at constant speed.
 */
package com.valrivik.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The turning loading image.
 */
public class AnimUtil {

    public static void onStartAnimation(ImageView imageView) {
        // Pivot values of 0.5 relative to self put the axis at the view's centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        // The repeat count is INFINITE, so the spin lasts until onStopAnimation clears it.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    public static void onStopAnimation(ImageView imageView) {
        imageView.clearAnimation();
    }
}
