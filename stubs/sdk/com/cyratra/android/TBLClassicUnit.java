// Stand-in for the feed SDK: an empty unit view; each fetch reports (posted) that it received no content.
package com.cyratra.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyratra.android.listeners.TBLClassicListener;

import java.util.HashMap;

public class TBLClassicUnit extends FrameLayout {

    TBLClassicListener mListener;

    public TBLClassicUnit(Context context) {
        super(context);
    }

    public TBLClassicUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBarEnabled(boolean enabled) {
    }

    public void setProgressBarDuration(float seconds) {
    }

    public void setProgressBarColor(int color) {
    }

    public void setAutoResizeHeight(boolean autoResize) {
    }

    public void setInterceptScroll(boolean intercept) {
    }

    public void setScrollEnabled(boolean enabled) {
    }

    public void setUnitExtraProperties(HashMap<String, String> properties) {
    }

    public void showProgressBar() {
    }

    public void fetchContent() {
        reportNoContent();
    }

    public void updateContent() {
        reportNoContent();
    }

    public void refresh() {
        reportNoContent();
    }

    public void onDestroy() {
        mListener = null;
    }

    private void reportNoContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onAdReceiveFail("NO_ITEMS");
            }
        });
    }
}
