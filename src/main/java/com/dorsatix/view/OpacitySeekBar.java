/*
 * A horizontal slider drawn as a gray line with a bitmap handle, holding an integer value kept
 * between a min and a max (0 to 255 by default). A touch that begins on the handle starts a drag;
 * moves turn the finger's x into a value, redraw and notify the listener, and lifting or
 * cancelling finalizes the value. Values and pixel positions map through one track width, the view
 * width minus padding minus one handle size.
 */
package com.dorsatix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorsatix.R;

public class OpacitySeekBar extends View implements View.OnTouchListener {
    private static final String TAG = OpacitySeekBar.class.getName();

    private static final int DEFAULT_BAR_HEIGHT = 3;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_MAX_VALUE = 255;
    private static final int DEFAULT_VALUE = 255;
    private static final int DEFAULT_BAR_COLOR = Color.rgb(160,160,160);
    private static final int DEFAULT_HANDLE_SIZE = 25;

    private float mDensity;
    private Paint mPaint;

    private int mDefaultValue;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private int mBarCorlor;
    private int mBarHeight;
    private int mHandleSize;
    private boolean mDragging;
    private Bitmap mHandleBitmap;

    private Rect mTmpBounds = new Rect();


    private OpacitySeekBabListener mOpacitySeekBabListener;

    /**
     * setDefaults must run before init, because init reads the bar color, the bar height and the
     * default value into the paint and the current value.
     */
    public OpacitySeekBar(Context context) {
        super(context);
        setDefaults();
        init(context);
    }

    public OpacitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaults();
        init(context);
    }

    public void setOpacitySeekBabListener(OpacitySeekBabListener opacitySeekBabListener) {
        mOpacitySeekBabListener = opacitySeekBabListener;
    }



    private void setDefaults() {
        mDefaultValue = DEFAULT_VALUE;
        mMinValue = DEFAULT_MIN_VALUE;
        mMaxValue = DEFAULT_MAX_VALUE;
        mBarCorlor = DEFAULT_BAR_COLOR;
        mBarHeight = DEFAULT_BAR_HEIGHT;
        mHandleSize = DEFAULT_HANDLE_SIZE;
    }

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mBarCorlor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(toPx(mBarHeight));

        mHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seekbar_handle);

        mValue = mDefaultValue;
        mDragging = false;

        setOnTouchListener(this);
    }

    private int toPx(float dp) {
        return (int) (mDensity * dp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is larger than the drawn handle: with a size of 25 dp, getHandleTouch
            // uses a half-size of 16 dp, against the drawn 12.5 dp.
            if (getHandleTouch().contains((int) event.getX(), (int) event.getY())) {
                mDragging = true;
                if (mOpacitySeekBabListener != null) {
                    mOpacitySeekBabListener.onStartTracking(this);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mDragging) {
                mDragging = false;
                // Positions past either end give values outside the range, which are clamped
                // below; for example, x 0 on a 300 px view at density 2 gives -25, stored as 0.
                int newValue = getValueFromPosition((int) event.getX());
                if (newValue != mValue) {
                    if (newValue > mMaxValue) {
                        newValue = mMaxValue;
                    } else if (newValue < mMinValue) {
                        newValue = mMinValue;
                    }
                    mValue = newValue;
                    invalidate();
                }
                // Listeners get a final change callback and a stop callback on every release of a
                // drag, even when the value did not change.
                if (mOpacitySeekBabListener != null) {
                    mOpacitySeekBabListener.onProgressChanged(this, mValue, true);
                    mOpacitySeekBabListener.onStopTrancking(this, mValue);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mDragging) {
                int newValue = getValueFromPosition((int) event.getX());
                if (newValue != mValue) {
                    if (newValue > mMaxValue) {
                        newValue = mMaxValue;
                    } else if (newValue < mMinValue) {
                        newValue = mMinValue;
                    }
                    mValue = newValue;
                    invalidate();
                    if (mOpacitySeekBabListener != null) {
                        mOpacitySeekBabListener.onProgressChanged(this, mValue, true);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line spans the padded width at half the view height, and the handle bitmap is scaled
        // into the rectangle from getHandle.
        canvas.drawLine(getPaddingLeft(), getHeight() / 2, getWidth() - getPaddingRight(), getHeight() / 2, mPaint);
        canvas.drawBitmap(mHandleBitmap, null, getHandle(), null);
    }

    /**
     * Inverts getPositionFromValue: the values per pixel are the range divided by the track width,
     * measured from half a handle in from the left padding. Example: a 300 px view with no padding
     * at density 2 has a 50 px handle and a 250 px track, so step is 255/250 = 1.02, and x 150
     * gives (150 - 25) * 1.02 = 127.
     */
    private int getValueFromPosition(int x) {
        float step = 1.0f * (getMaxValue() - getMinValue()) / (1.0f * (getWidth() - (getPaddingLeft() + getPaddingRight() + toPx(mHandleSize))));
        int value = (int)((x - (getPaddingLeft() + toPx(mHandleSize)/2)) * step);
        Log.d(TAG, "getValueFromPosition, x" + x + ", step:" + step + ", value:" + value);
        return value;
    }

    /**
     * For the same view, step is 250/255, so value 127 maps to 25 + 124.5, truncated to 149 px,
     * back near the touch point.
     */
    private int getPositionFromValue(int value) {
        float step = (1.0f * (getWidth() - (getPaddingLeft() + getPaddingRight() + toPx(mHandleSize)))) / (getMaxValue() - getMinValue());
        return (int)(toPx(mHandleSize)/2 + getPaddingLeft() + value * step);
    }

    private Rect getHandle() {
        int position = getPositionFromValue(mValue);
        int handleSize = toPx(mHandleSize) / 2;
        return new Rect(position - handleSize, getHeight() / 2 - handleSize, position + handleSize, getHeight() / 2 + handleSize);
    }

    private Rect getHandleTouch() {
        int position = getPositionFromValue(mValue);
        // Integer division happens before the conversion: 25 / 3 * 2 is 16 dp, not 16.67.
        int handleSize = toPx(mHandleSize/3*2);
        return new Rect(position - handleSize, getHeight() / 2 - handleSize, position + handleSize, getHeight() / 2 + handleSize);
    }

    /**
     * Clamps to the current range and redraws, but does not call the listener.
     */
    public void setValue(int value) {
        if (value < mMinValue) {
            mValue = mMinValue;
        } else if (value > mMaxValue) {
            mValue = mMaxValue;
        } else {
            mValue = value;
        }
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * Changing the range neither re-clamps the current value nor redraws; call setValue afterwards
     * to apply it.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public interface OpacitySeekBabListener {
        void onProgressChanged(OpacitySeekBar opacitySeekBar, int value, boolean fromUser);
        void onStartTracking(OpacitySeekBar opacitySeekBar);
        void onStopTrancking(OpacitySeekBar opacitySeekBar, int value);
    }
}
