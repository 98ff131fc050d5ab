// Replacement for the BubbleSeekBar library (not served): a seek bar over [min, max] with its value shown in a bubble beside it.
package com.xw.repo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class BubbleSeekBar extends LinearLayout {

    private final SeekBar mSeekBar;
    private final TextView mBubble;
    private float mMin = 0f;
    private float mMax = 100f;
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mBubble = new TextView(context);
        mBubble.setGravity(Gravity.CENTER);
        mBubble.setTextColor(Color.WHITE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(0xff2196F3);
        mBubble.setBackground(bubble);
        addView(mBubble, new LayoutParams(size, size));
        mSeekBar.setMax(Math.round(mMax - mMin));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = getProgress();
                mBubble.setText(String.valueOf(value));
                if (mListener != null) {
                    mListener.onProgressChanged(BubbleSeekBar.this, value, (float) value, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mBubble.setText(String.valueOf(getProgress()));
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this, mMin, mMax);
    }

    public int getProgress() {
        return Math.round(mMin) + mSeekBar.getProgress();
    }

    /** Clamped to [min, max]; a change reaches the listener with fromUser false. */
    public void setProgress(float progress) {
        mSeekBar.setProgress(Math.round(Math.max(mMin, Math.min(mMax, progress)) - mMin));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    private void apply(ConfigBuilder builder) {
        int value = getProgress();
        mMin = builder.mMin;
        mMax = Math.max(builder.mMin, builder.mMax);
        mSeekBar.setMax(Math.round(mMax - mMin));
        setProgress(value);
        mBubble.setText(String.valueOf(getProgress()));
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }

    public static class ConfigBuilder {
        private final BubbleSeekBar mSeekBar;
        private float mMin;
        private float mMax;

        ConfigBuilder(BubbleSeekBar seekBar, float min, float max) {
            mSeekBar = seekBar;
            mMin = min;
            mMax = max;
        }

        public ConfigBuilder min(float min) {
            mMin = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            mMax = max;
            return this;
        }

        /** Every value is shown in the bubble, so any interval shows the same. */
        public ConfigBuilder sectionTextInterval(int interval) {
            return this;
        }

        public void build() {
            mSeekBar.apply(this);
        }
    }
}
