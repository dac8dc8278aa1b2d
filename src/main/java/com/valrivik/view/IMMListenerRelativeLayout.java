/*
 * Relative layout that reports the soft keyboard opening and closing by watching its own height
 * change. It also passes back-key releases to a listener before the input method sees them. Both
 * listeners are optional and set after construction; with neither set, it acts as a plain
 * RelativeLayout.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Root layout that tells when the soft keyboard opens (the window shrinks it) or closes (it grows
 * back), and hands on the back key before the input method takes it.
 */
public class IMMListenerRelativeLayout extends RelativeLayout {

    private InputWindowListener listener;
    private onKeyEventPreListener prelistener;

    public IMMListenerRelativeLayout(Context context) {
        super(context);
    }

    public IMMListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMListenerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout (oldh 0) and any change of width, such as a rotation, so only a
        // pure height change counts.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // A shrink at the same width, say 1920 to 1100 tall, reports show; growing back reports
        // hidden; an unchanged height reports nothing.
        if (h < oldh) {
            listener.show();
        } else if (h > oldh) {
            listener.hidden();
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the release of back is passed on, so one press gives one call; the event still goes
        // on to super, so the input method handles it as usual.
        if (prelistener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            prelistener.onKeyEventPre(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setListener(InputWindowListener listener) {
        this.listener = listener;
    }

    public void setPrelistener(onKeyEventPreListener prelistener) {
        this.prelistener = prelistener;
    }

    public interface InputWindowListener {
        void show();

        void hidden();
    }

    public interface onKeyEventPreListener {
        void onKeyEventPre(KeyEvent event);
    }
}
