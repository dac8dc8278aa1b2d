/*
 * Draws an animated loading spinner: a main arc that shrinks and regrows, followed by three small
 * colored dots. The inner handler holds the phase state; on each message it advances angles and
 * alphas one step, then invalidates. onDraw paints from that state and, unless stopped, queues the
 * next message after spaceTime ms, so drawing and stepping alternate. setVisibility posts the
 * first message when shown, and setStop halts the chain and resets the shared state to its
 * starting values.
 */
package com.valrivik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;

import java.lang.ref.WeakReference;

public class MyProgressBar extends View {
    private MyHandler myHandler;
    /**
     * Message code used for every animation step.
     */
    private int UPDATE = 0;
    private int spaceTime = 1;  //两帧间隔
    private boolean isStop = false;
    private int radius;
    private Paint mPaint;
    private float startAngle;    //起始角度
    private float sweepAngle;   //所经过的角度
    private RectF rel;  //绘制的矩形区域
    private int strokeWidth; //线宽

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyProgressBar, defStyleAttr, 0);
        radius = (int) ta.getDimension(R.styleable.MyProgressBar_progressRadius, 60f);
        radius = AutoUtils.getPercentHeightSize(radius);
        // The stroke width is a fifth of the scaled radius, so a radius of 60 gives 12.
        strokeWidth = radius / 5;
        myHandler = new MyHandler(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        startAngle = 0f;
        sweepAngle = 270;
        ta.recycle();
    }

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            myHandler.removeMessages(UPDATE, Integer.valueOf(spaceTime));
        } else {
            // Showing posts one step and onDraw keeps the chain going; a hidden view is not drawn,
            // so it queues no more steps.
            myHandler.sendEmptyMessageDelayed(UPDATE, spaceTime);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
        if (isStop) {
            // Resets to the same values the fields start with, so a later setStop(false) replays
            // the cycle from phase 1.
            myHandler.removeMessages(UPDATE);
            startAngle = 0f;
            sweepAngle = 270f;
            myHandler.process = 1;
            myHandler.brgStartAngle = 292.5f;
            myHandler.brgAverageAngle = 22.5f;
            myHandler.bAlpha = 255;
            myHandler.rAlpha = 255;
            myHandler.gAlpha = 255;
            myHandler.descAngle = 10;
            myHandler.descBrgAngle = 2;
            invalidate();
        } else {
            // A redraw alone restarts the loop, because onDraw queues the next step once isStop is
            // false.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShown()) {
            if (rel == null) {
                int wCentre = getWidth() / 2;
                int hCentre = getHeight() / 2;
                // The arc bounds are built once from the size at the first shown draw: a square of
                // side 2*radius around the center.
                rel = new RectF(wCentre - radius, hCentre - radius, wCentre + radius, hCentre + radius);
            }
            canvas.drawArc(rel, startAngle, sweepAngle, false, mPaint);
            // Each setColor also resets the paint's alpha, so the alpha set right after it applies
            // to that one dot only.
            mPaint.setColor(getResources().getColor(android.R.color.holo_blue_dark));
            mPaint.setAlpha(myHandler.bAlpha);
            // Three 10-degree dots (blue, green, red) sit 22.5 degrees apart, starting at
            // brgStartAngle.
            canvas.drawArc(rel, myHandler.brgStartAngle, 10f, false, mPaint);
            mPaint.setColor(getResources().getColor(android.R.color.holo_green_dark));
            mPaint.setAlpha(myHandler.gAlpha);
            canvas.drawArc(rel, myHandler.brgStartAngle + myHandler.brgAverageAngle, 10f, false, mPaint);
            mPaint.setColor(getResources().getColor(android.R.color.holo_red_dark));
            mPaint.setAlpha(myHandler.rAlpha);
            canvas.drawArc(rel, myHandler.brgStartAngle + myHandler.brgAverageAngle + myHandler.brgAverageAngle, 10f, false, mPaint);
            // The main arc uses the color left on the paint on the next frame, so only the first
            // frame draws it in the constructor's black.
            mPaint.setColor(getResources().getColor(R.color.primary_blue));

            if (!isStop) { //判断是否需要刷新动画
                myHandler.sendEmptyMessageDelayed(UPDATE, spaceTime);
            }

        }
    }

    /**
     * Steps through a cycle of phases held in process. Phase 1 shrinks the arc from 270 to 90 at
     * 10 per step (18 steps) while the dots drift back 2 degrees per step. Phase 2 also turns the
     * start back 9 per step until 60, and phase 3 shrinks to 0 while fading the dots. Phase 4
     * waits 20 steps. Phase 5 regrows from 0 and shows the dots at 120 once the arc reaches 260.
     * Phase 6 reaches 270 and returns to 1 at near-full alpha.
     */
    private class MyHandler extends Handler {
        public int process = 1;
        public int waitTime;
        public float brgStartAngle = 292.5f;
        public float brgAverageAngle = 22.5f;
        public int bAlpha = 255;
        public int rAlpha = 255;
        public int gAlpha = 255;
        public float descAngle = 10f;
        public float descBrgAngle = 2f;

        WeakReference<Context> mContextRef;

        public MyHandler(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (process == 5) {
                startAngle = 0f;
                sweepAngle += descAngle;
                if (sweepAngle >= 260) {
                    brgStartAngle = 272.5f;
                    process = 6;
                    bAlpha = 120;
                    rAlpha = 120;
                    gAlpha = 120;
                }
            } else if (process == 6) {
                startAngle = 0f;
                sweepAngle += descAngle;
                if (sweepAngle >= 260 && sweepAngle < 270) {
                    brgStartAngle = 282.5f;
                } else if (sweepAngle >= 270) {
                    brgStartAngle = 292.5f;
                    process = 1;
                    bAlpha = 250;
                    rAlpha = 250;
                    gAlpha = 250;
                }
            } else if (process == 1) {
                startAngle = 0f;
                sweepAngle -= descAngle;
                brgStartAngle -= descBrgAngle;
                if (sweepAngle <= 90) {
                    process = 2;
                }
            } else if (process == 2) {
                startAngle -= descAngle - 1;
                sweepAngle -= descAngle;
                brgStartAngle -= descBrgAngle;
                if (sweepAngle <= 60) {
                    process = 3;
                }
            } else if (process == 3) {
                startAngle -= descAngle - 1;
                sweepAngle -= descAngle;
                brgStartAngle -= descBrgAngle;
                // Trace from 60 with the default step: 50 and 40 hide red and set green to 120.
                // Then 30 and 20 hide green and set blue to 120. Finally 10 and 0 hide all three,
                // and 0 also enters the wait phase.
                if (sweepAngle <= 80 && sweepAngle > 70) {
                    rAlpha = 120;
                } else if (sweepAngle <= 70 && sweepAngle > 60) {
                    rAlpha = 60;
                } else if (sweepAngle <= 60 && sweepAngle > 40) {
                    rAlpha = 0;
                    gAlpha = 120;
                } else if (sweepAngle <= 50 && sweepAngle > 30) {
                    gAlpha = 60;
                } else if (sweepAngle <= 30 && sweepAngle > 10) {
                    gAlpha = 0;
                    bAlpha = 120;
                } else {
                    bAlpha = 0;
                    rAlpha = 0;
                    gAlpha = 0;
                }
                if (sweepAngle <= 0) {
                    process = 4;
                    startAngle = 0f;
                    sweepAngle = 0;
                }
            } else if (process == 4) {
                // Holds the arc at zero for 20 steps before it regrows.
                waitTime++;
                if (waitTime == 20) {
                    waitTime = 0;
                    process = 5;
                }
            }
            // invalidate reaches onDraw, which queues the next step; this handler never posts to
            // itself.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        } else {
            // Unless a size is exact, the view asks for the arc's diameter plus two stroke widths:
            // a radius of 60 with a stroke of 12 gives 144.
            width = radius * 2 + strokeWidth + strokeWidth;
        }
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        } else {
            height = radius * 2 + strokeWidth + strokeWidth;
        }
        setMeasuredDimension(width, height);
    }
}
