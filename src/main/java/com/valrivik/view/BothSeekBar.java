/*
 * Draws a horizontal range selector with two draggable thumb bitmaps and reports the chosen range
 * as two progress values from 0 to max. Only the thumbs' x positions change: two lines run between
 * the thumbs, and dark rectangles shade the parts outside them. onTouchEvent picks the thumb under
 * the finger on touch-down, then moves it on later moves within bounds that keep the thumbs from
 * crossing. It posts progress to the listener on each move and on release. Progress is a thumb's
 * left x times max, divided by the travel width barWidth - thumbWidth.
 */
package com.valrivik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valrivik.R;
import com.valrivik.autolayout.utils.AutoUtils;
import com.valrivik.utils.PreciseCompute;

public class BothSeekBar extends View {

    private final static String TAG = "BothSeekBar";
    private float paintWidth = AutoUtils.getPercentHeightSize(10);

    private OnSeekBarChangeListener listener;

    //Handler 的使用
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    invalidate();
                    break;

            }
            return false;
        }
    });


    /**
     * Pixels added on every side of a thumb's bounds when testing which thumb a touch-down hits.
     */
    int offSetX = 50;//整体偏移

    private Bitmap mTLeft = BitmapFactory.decodeResource(
            getResources(), R.mipmap.video_crop_seekbar_dragleft);
    private Bitmap mTRight = BitmapFactory.decodeResource(
            getResources(), R.mipmap.video_crop_seekbar_dragright);

    /**
     * X of the touch-down, used to ignore moves that stay within 5 px of it.
     */
    private int firstX;

    private float mTLeftX;
    private float mTRightX;
    private float mTLeftY;
    private float mTRightY;
    private float line1StartX;
    private float line1StartY;
    private float line1EndX;
    private float line1EndY;
    private float line2StartX;
    private float line2StartY;
    private float line2EndX;
    private float line2EndY;
    private int barWidth;
    private int barHeight;
    private float thumbHeight;
    private float thumbWidth;

    private boolean isDragLeft;
    private boolean isDragRight;

    private Paint mPaint;
    private Paint blackPaint = new Paint();
    /**
     * Upper end of the progress scale; set it before reading progress.
     */
    private int max = 100;


    public BothSeekBar(Context context) {
        this(context, null);
    }

    public BothSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BothSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(getResources().getColor(R.color.black_press_ii));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(android.R.color.holo_orange_dark));//设置画笔颜色
        mPaint.setStrokeWidth(paintWidth);

        //初始化坐标y=0

        thumbHeight = mTLeft.getHeight();
        thumbWidth = mTLeft.getWidth();
        // Both the measured width and the progress travel come from this value, so changing it
        // moves the right thumb's starting spot and rescales progress.
        barWidth = AutoUtils.getPercentWidthSize(980);
        barHeight = (int) thumbHeight;

        mTLeftX = 0;
        mTLeftY = 0;

        // The right thumb starts flush with the right end, which is full progress.
        mTRightX = barWidth - thumbWidth;
        mTRightY = 0;

        // Each line spans from the left thumb's right edge to the right thumb's left x, and the
        // drag code keeps that rule.
        line1StartX = thumbWidth;
        // The top line sits 15 scaled units below the top, and the bottom line the same distance
        // above the bottom.
        line1StartY = AutoUtils.getPercentWidthSize(15);
        line1EndX = mTRightX;
        line1EndY = AutoUtils.getPercentWidthSize(15);

        line2StartX = thumbWidth;
        line2StartY = barHeight - AutoUtils.getPercentWidthSize(15);
        line2EndX = mTRightX;
        line2EndY = barHeight - AutoUtils.getPercentWidthSize(15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //暗部分
        canvas.drawRect(thumbWidth / 2, line1StartY, mTLeftX, line2EndY, blackPaint);
        canvas.drawRect(mTRightX + thumbWidth / 2, line1StartY, barWidth - thumbWidth / 2, line2EndY, blackPaint);


        //左滑动条
        canvas.drawBitmap(mTLeft, mTLeftX, mTLeftY, mPaint);
        canvas.drawLine(line1StartX, line1StartY, line1EndX, line1EndY, mPaint);//上直线

        //右滑动条
        canvas.drawBitmap(mTRight, mTRightX, mTRightY, mPaint);
        canvas.drawLine(line2StartX, line2StartY, line2EndX, line2EndY, mPaint);//下直线

    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.listener = mListener;
    }

    /**
     * Affects only later progress values: the thumbs do not move and nothing redraws.
     */
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always asks for the fixed bar size.
        setMeasuredDimension(barWidth, barHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int xPos = (int) event.getX();
        int yPos = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录第一次按下的坐标，避免误触
                firstX = (int) event.getX();
                // Both flags can be true when the thumbs sit within the hit slop of each other.
                // Each move then tests each thumb against its own bounds.
                isDragLeft = isDragLeft(xPos, yPos);
                isDragRight = isDragRight(xPos, yPos);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                //防止误触
                if (Math.abs(event.getX() - firstX) < 5) {
                    break;
                }
                //移动X坐标
                if (isDragLeft && moveX > 0 && moveX < mTRightX - thumbWidth) {//不能交叉
                    mTLeftX = moveX;
                    line1StartX = mTLeftX + thumbWidth;
                    line1EndX = mTRightX;
                    line2StartX = mTLeftX + thumbWidth;
                    line2EndX = mTRightX;
                    invalidate();
                }
                // Mirror rule: the right thumb stays more than one thumb width past the left thumb
                // and below barWidth - thumbWidth, so a drag never returns it to its starting
                // full-scale spot.
                if (isDragRight && moveX < barWidth - thumbWidth && moveX > mTLeftX + thumbWidth) {
                    mTRightX = moveX;
                    line1StartX = mTLeftX + thumbWidth;
                    line1EndX = mTRightX;
                    line2StartX = mTLeftX + thumbWidth;
                    line2EndX = mTRightX;
                    invalidate();
                }
                // Posted to run after this event, so it reads the positions just set. It fires on
                // every handled move, even when neither thumb moved.
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {

                            // Example with a travel of 940 and max 100: mTLeftX 470 gives
                            // 470*100/940 = 50.00. Values within 0.05 of either end snap to 0 or
                            // max, because the drag bounds stop the thumbs short of the ends.
                            Double left = PreciseCompute.div(PreciseCompute.mul(mTLeftX, max), (barWidth - thumbWidth), 2);
                            Double right = PreciseCompute.div(PreciseCompute.mul(mTRightX, max), (barWidth - thumbWidth), 2);
                            left = left > 0.05 ? left : 0.0;
                            right = max - right < 0.05 ? max : right;
                            listener.onProgressChanged(left, right);
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragLeft) {
                    isDragLeft = false;
                    Log.d(TAG, "左被释放");
                    invalidate();
                }
                if (isDragRight) {
                    isDragRight = false;
                    Log.d(TAG, "右被释放");
                }
                // Fires on every release or cancel, whether or not a thumb was dragged.
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Double left = PreciseCompute.div(PreciseCompute.mul(mTLeftX, max), (barWidth - thumbWidth), 2);
                            Double right = PreciseCompute.div(PreciseCompute.mul(mTRightX, max), (barWidth - thumbWidth), 2);
                            left = left > 0.05 ? left : 0.0;
                            right = max - right < 0.05 ? max : right;
                            listener.onStopTrackingTouch(left, right);
                        }
                    });
                }
                break;
            default:
                break;
        }
        return true;
    }

    //返回左滑块的进度（0~max）
    public Double getLeftProcess() {

        // Uses the same formula as the listener values, but rounds to a whole number and does no
        // end snapping; 470 of 940 with max 100 gives 50.
        return PreciseCompute.round(PreciseCompute.div(PreciseCompute.mul(mTLeftX, max), (barWidth - thumbWidth), 2), 0);
    }

    //返回右滑块的进度（0~max）
    public Double getRightProcess() {
        return PreciseCompute.round(PreciseCompute.div(PreciseCompute.mul(mTRightX, max), (barWidth - thumbWidth), 2), 0);
    }

    /**
     * Both values lie in 0..max with two decimals, computed from the thumbs' left edges.
     */
    public interface OnSeekBarChangeListener {
        void onStopTrackingTouch(Double leftProcess, Double rightProcess);

        void onProgressChanged(Double leftProcess, Double rightProcess);
    }

    //判断是否点中了右边
    public boolean isDragRight(int x, int y) {
        int left = (int) mTRightX;
        int top = (int) mTRightY;
        int right = (int) (mTRightX + thumbWidth);
        int bottom = (int) (mTRightY + thumbHeight);

        if (left - offSetX < x && x < (right + offSetX)
                && top - offSetX < y && y < (bottom + offSetX)) {
            Log.d(TAG, "右被点中");
            return true;
        } else {
            return false;
        }
    }

    //判断是否点中了左边
    public boolean isDragLeft(int x, int y) {
        int left = (int) mTLeftX;
        int top = (int) mTLeftY;
        int right = (int) (mTLeftX + thumbWidth);
        int bottom = (int) (mTLeftY + thumbHeight);

        if (left - offSetX < x && x < (right + offSetX)
                && top - offSetX < y && y < (bottom + offSetX)) {
            Log.d(TAG, "左被点中");
            return true;
        } else {
            return false;
        }
    }
}
