// Replacement for the WindView library (not served): a wind turbine turning with the wind speed, beside the wind speed and the pressure with its trend.
package com.github.ahmadnemati.wind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.github.ahmadnemati.wind.enums.TrendType;

import java.util.Locale;

public class WindView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPressure;
    private String mPressureUnit = "";
    private float mWindSpeed;
    private String mWindSpeedUnit = "";
    private TrendType mTrendType;
    private boolean mRunning;
    private long mLastFrame;
    private float mAngle;

    public WindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(3 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidate();
    }

    public void setPressure(float pressure) {
        mPressure = pressure;
        invalidate();
    }

    public void setPressureUnit(String unit) {
        mPressureUnit = unit;
        invalidate();
    }

    public void setWindSpeed(float speed) {
        mWindSpeed = speed;
        invalidate();
    }

    public void setWindSpeedUnit(String unit) {
        mWindSpeedUnit = unit;
        invalidate();
    }

    public void setTrendType(TrendType trendType) {
        mTrendType = trendType;
        invalidate();
    }

    /** Starts turning the blades; they turn one revolution per second for each 10 units of speed. */
    public void start() {
        mRunning = true;
        mLastFrame = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        if (h == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mRunning) {
            mAngle = (mAngle + 36f * mWindSpeed * (now - mLastFrame) / 1000f) % 360f;
            mLastFrame = now;
        }
        // Turbine: a mast from the hub down to the bottom and three blades around the hub.
        float hubX = h / 2f;
        float hubY = h / 3f;
        float blade = h / 3.5f;
        canvas.drawLine(hubX, hubY, hubX, h, mLinePaint);
        for (int i = 0; i < 3; i++) {
            double a = Math.toRadians(mAngle + i * 120);
            canvas.drawLine(hubX, hubY, hubX + blade * (float) Math.cos(a), hubY + blade * (float) Math.sin(a), mLinePaint);
        }
        float textX = h + mTextPaint.getTextSize();
        String trend = mTrendType == TrendType.UP ? " \u2191" : "";
        canvas.drawText(String.format(Locale.getDefault(), "%.1f %s", mWindSpeed, mWindSpeedUnit), textX, h / 3f, mTextPaint);
        canvas.drawText(String.format(Locale.getDefault(), "%.1f %s%s", mPressure, mPressureUnit, trend), textX, h * 2f / 3f, mTextPaint);
        if (mRunning) {
            postInvalidateOnAnimation();
        }
    }
}
