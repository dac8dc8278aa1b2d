/*
 * A VideoView subclass with no behavior of its own: each constructor passes its arguments to the
 * Vitamio VideoView constructor of the same shape, so layouts can inflate it.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

/**
 * The video surface of OrangeVideoView, played through the Vitamio player.
 */
public class BaseVideoView extends VideoView {

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
