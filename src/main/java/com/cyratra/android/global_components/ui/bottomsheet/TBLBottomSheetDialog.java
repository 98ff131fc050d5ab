/*
 * Dialog that puts any content into the dialog_bottom_sheet layout, inside its LinearLayout with
 * id bottom_sheet_content, and stretches its window to fill the screen with a transparent status
 * bar. All three setContentView overloads go through wrapContent, so callers pass only their own
 * content and get the wrapper around it.
 */
package com.cyratra.android.global_components.ui.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.cyratra.android.R;

public class TBLBottomSheetDialog extends AppCompatDialog {

    public TBLBottomSheetDialog(Context context) {
        super(context);
    }

    public TBLBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        // Only this themed constructor removes the title feature; the one-argument constructor
        // keeps the default window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @NonNull
    private View wrapContent(@Nullable View view) {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied to the wrapper.
        View wrapper = getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);
        LinearLayout wrappedContent = wrapper.findViewById(R.id.bottom_sheet_content);
        if (wrappedContent == null) {
            throw new IllegalStateException("The layout R.layout.dialog_bottom_sheet must contain a view with id R.id.bottom_sheet_content");
        }
        // A null view still yields the wrapper, with an empty content container.
        if (view != null) {
            wrappedContent.addView(view);
        }
        return wrapper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(Color.TRANSPARENT);
            // This flag lets the window draw the system bar backgrounds itself, which is what
            // makes the transparent status bar color take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Below API 23 the status bar is also made translucent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Done after super.onCreate so the full-screen size applies once the dialog is set up.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // The resource is inflated with a null parent, so its root layout attributes are ignored
        // before it is wrapped.
        super.setContentView(wrapContent(getLayoutInflater().inflate(layoutResId, null)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapContent(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The given params apply to the wrapper, not to the caller's view, which is added inside
        // the container with default params.
        super.setContentView(wrapContent(view), params);
    }
}
