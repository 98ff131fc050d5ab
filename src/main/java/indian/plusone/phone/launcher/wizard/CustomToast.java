/*
 * Shows toasts with a custom layout, built through a fluent Builder, with at most one visible at a
 * time. The Builder inflates the toast view and sets gravity, duration, message and icon. Its show
 * passes the toast to a CustomToast, which cancels whatever toast the shared static field holds,
 * then stores and shows the new one. The static cancel hides the current toast early.
 */
package indian.plusone.phone.launcher.wizard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import indian.plusone.phone.launcher.R;

public class CustomToast {

    /**
     * Shared by every instance and Builder, so each newly shown toast replaces the previous one.
     */
    private static Toast _toast;

    public static void cancel() {
        if (_toast != null)
            _toast.cancel();
    }

    private void show(CustomToast.Builder builder) {
        if (_toast != null)
            _toast.cancel();
        _toast = builder.toast;
        _toast.show();
    }

    public static class Builder {
        private final Toast toast;
        private final View view;
        private TextView msg;
        private ImageView icon;
        private View divider;

        private CustomToast custom = new CustomToast();

        /**
         * Starts with a short duration; only setIcon makes the icon and divider visible.
         */
        public Builder(Context context) {
            toast = new Toast(context);

            view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);

            divider = view.findViewById(R.id.devider_toast);
            msg = view.findViewById(R.id.message_toast);
            icon = view.findViewById(R.id.icon_toast);
        }

        /**
         * ORs FILL_HORIZONTAL into the current gravity, keeps the y offset and resets the x offset
         * to 0.
         */
        public Builder setFullWidth() {
            int gravity = toast.getGravity();
            int yOffset = toast.getYOffset();
            toast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 0, yOffset);
            return this;
        }

        public Builder setDuration(int duration) {
            toast.setDuration(duration);
            return this;
        }

        public Builder setMessage(int message) {
            msg.setText(message);
            return this;
        }

        public Builder setMessage(String message) {
            msg.setText(message);
            return this;
        }

        public Builder setIcon(int iconRes) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setIcon(Bitmap bitmap) {
            icon.setImageBitmap(bitmap);
            icon.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Places the toast at the view's screen position only if either coordinate is positive.
         * setFullWidth then zeroes x, so location (40, 300) gives TOP | FILL_HORIZONTAL at y 300.
         */
        public Builder setAnchor(View view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            if (location[0] > 0 || location[1] > 0) {
                toast.setGravity(Gravity.TOP, location[0], location[1]);
            }

            setFullWidth();
            return this;
        }

        public Builder center() {
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
            return this;
        }

        /**
         * Same as the view overload, but takes a precomputed location and also switches to a long
         * duration when it applies the position.
         */
        public Builder setAnchor(int[] location) {
            if (location[0] > 0 || location[1] > 0) {
                toast.setGravity(Gravity.TOP, location[0], location[1]);
                setDuration(Toast.LENGTH_LONG);
            }

            setFullWidth();
            return this;
        }

        /**
         * Uses a fixed offset of 100 with TOP gravity, and setBottom uses -100 with BOTTOM; both
         * switch to a long duration.
         */
        public Builder setTop()
        {
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 100);
            setDuration(Toast.LENGTH_LONG);
            return this;
        }

        public Builder setBottom()
        {
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, -100);
            setDuration(Toast.LENGTH_LONG);
            return this;
        }

        public void show() {
            custom.show(this);
        }

    }


}
