package indian.plusone.phone.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import indian.plusone.phone.launcher.notification.NotificationBadges;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.themehelper.UiUtils;

/**
 * An app icon with its label below it, as the home screen, the hotseat and the app drawer show
 * it. The icon is drawn at the launcher's icon size times the size modifier of the settings.
 */
public class PagedViewIcon extends TextView {
    /** Icon size in dp before the size modifier. */
    private static final int ICON_SIZE_DP = 48;

    private Drawable mIcon;
    private Paint mBadgePaint;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setMaxLines(1);
        setSingleLine(true);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        setCompoundDrawablePadding(UiUtils.dp2px(4, context));
        if (attrs == null) {
            setTextColor(ThemePref.get(context).getWorkspaceAppTextColor());
            setTypeface(ThemeManager.get().getTheme().getLabelTypeface());
            setShadowLayer(4f, 0f, 1f, 0x99000000);
        }
    }

    /** Shows an app of the model; the item is kept as the view's tag. */
    public void applyFromApplicationInfo(AppInfo info, boolean showLabel) {
        setTag(info);
        setText(showLabel ? info.title : null);
        setContentDescription(info.title);
        setIcon(new BitmapDrawable(getResources(), info.iconBitmap),
                Math.round(AppPref.get().getIconSizeModifier() * 100));
    }

    /** Shows a label and an icon from the resources, as a preview of the home screen's icons. */
    public void applyDirect(String label, int drawableRes) {
        setText(label);
        setIcon(getResources().getDrawable(drawableRes, null),
                Math.round(AppPref.get().getIconSizeModifier() * 100));
    }

    /** Shows a label and an icon from a drawable, at the icon size of the settings. */
    public void applyDirect(CharSequence label, Drawable icon) {
        setText(label);
        setContentDescription(label);
        setIcon(icon, Math.round(AppPref.get().getIconSizeModifier() * 100));
    }

    /** Redraws the icon at the given percentage of the normal size (70 to 125 in the settings). */
    public void onUpdatePreview(int percent) {
        if (mIcon != null) setIcon(mIcon, percent);
    }

    private void setIcon(Drawable icon, int percent) {
        mIcon = icon;
        int size = UiUtils.dp2px(ICON_SIZE_DP * percent / 100f, getContext());
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
    }

    /** An app with notifications shows their count in a dot at the icon's top right corner. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon == null || !(getTag() instanceof AppInfo)) return;
        int count = NotificationBadges.get().getCount(((AppInfo) getTag()).componentName.getPackageName());
        if (count <= 0) return;
        if (mBadgePaint == null) {
            mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBadgePaint.setTextAlign(Paint.Align.CENTER);
            mBadgePaint.setTextSize(getTextSize());
        }
        float radius = getIconSize() / 5f + 2;
        float cx = getScrollX() + (getWidth() + getIconSize()) / 2f - radius / 2;
        float cy = getScrollY() + getPaddingTop() + radius;
        mBadgePaint.setColor(ThemePref.get().getBadgeIconColor());
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        mBadgePaint.setColor(ThemePref.get().getBadgeTextColor());
        canvas.drawText(count > 99 ? "99" : Integer.toString(count), cx,
                cy - (mBadgePaint.descent() + mBadgePaint.ascent()) / 2, mBadgePaint);
    }

    /** The icon's size in pixels as it is drawn now. */
    public int getIconSize() {
        return mIcon == null ? 0 : mIcon.getBounds().width();
    }
}
