/*
 * A FrameLayout that inflates base_load_layout into itself and switches between visible and gone.
 * It starts visible, since nothing hides it before hide().
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valrivik.R;

/**
 * Loading cover laid over a screen's content: shown until hide() is called.
 */
public class LoadLayout extends FrameLayout {

    public LoadLayout(Context context) {
        this(context, null);
    }

    public LoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_load_layout, this);
        // Being clickable, it takes the touches that land on it, so the content beneath cannot be
        // tapped while it shows.
        setClickable(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
