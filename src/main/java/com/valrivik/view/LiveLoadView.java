/*
 * Spins its image drawable in place while it is attached to a window. One static Handler drives
 * every instance: each message carries its view, advances that view's angle by 5 degrees, redraws
 * it and reposts itself after the view's delay. Attaching posts the first message and detaching
 * removes that view's pending ones, so the loop runs only between those two calls.
 */
package com.valrivik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrivik.R;

/**
 * 直播页面等待加载的转圈
 */
public class LiveLoadView extends ImageView {
    private static final String TAG = "LoadingImageView";
    private int degree = 0;//当前旋转的角度
    private int delay;
    private int width;
    private int height;
    /**
     * 转圈的时间
     */
    private int duration;

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LiveLoadView view = (LiveLoadView) msg.obj;
            view.degree += 5;
            // Wraps the angle into 0..355 so it never grows without bound.
            view.degree = view.degree % 360;
            view.invalidate();

            Message message = new Message();
            message.what = 1;
            message.obj = msg.obj;
            handler.sendMessageDelayed(message, view.getDelay());
        }
    };

    public LiveLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingImageView);
        duration = ta.getInteger(R.styleable.LoadingImageView_loadDuration, 1200);
        // A full turn is 72 steps of 5 degrees. With the default duration of 1200 the delay is 25
        // ms, so one turn takes 1800 ms rather than the duration itself.
        delay = duration / 48;
        ta.recycle();
    }

    public LiveLoadView(Context context) {
        this(context, null);
    }

    public LiveLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getDelay() {
        return delay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The half-size pivot is cached on the first draw that yields a nonzero value.
            // super.onDraw is not called, so only this rotated drawable is painted.
            if (width == 0) {
                width = getWidth() >> 1;
            }
            if (height == 0) {
                height = getHeight() >> 1;
            }
            canvas.save();
            canvas.rotate(degree, width, height);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void startAnim() {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    public void cancelAnim() {
        handler.removeMessages(1, this);
    }
}
