/*
 * A thin horizontal bar that shows a percentage: setProgressValue stores the number and requests a
 * redraw, and onDraw draws a line from the left padding across that fraction of the padded width.
 * The stroke is 2 dp of gray, converted with the screen density in init.
 */
package com.dorsatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private static final String TAG = ProgressView.class.getName();

    private static final int PROGRESS_BAR_HEIGHT = 2;
    private static final int PROGRESS_BAR_COLOR  = Color.parseColor("#777777");

    private float mDensity;
    private int mProgressValue;

    private Paint mProgressBarPaint;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setProgressValue(int value) {
        mProgressValue = value;

        invalidate();
    }

    private void init(Context context) {
        mProgressValue = 0;

        mDensity       = context.getResources().getDisplayMetrics().density;

        mProgressBarPaint = new Paint();
        mProgressBarPaint.setAntiAlias(true);
        mProgressBarPaint.setStyle(Paint.Style.STROKE);
        mProgressBarPaint.setStrokeWidth(mDensity * PROGRESS_BAR_HEIGHT);
        mProgressBarPaint.setColor(PROGRESS_BAR_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float y     = getHeight()/2f;
        float width = getWidth() - (getPaddingLeft() + getPaddingRight());

        // Dividing by 100f keeps the fraction in floating point, so 33 gives 33 percent rather
        // than zero; for example, 50 on a 200 px padded width draws 100 px, and 0 draws a
        // zero-length line.
        width *= (mProgressValue / 100f);
        canvas.drawLine(getPaddingLeft(), y, getPaddingLeft() + width, y, mProgressBarPaint);
    }
}
