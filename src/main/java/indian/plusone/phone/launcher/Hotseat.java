package indian.plusone.phone.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The row of icons at the bottom of the home screen, under all pages: the everyday apps around
 * the button that opens the app drawer.
 */
public class Hotseat extends LinearLayout {

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Shows the apps with the all-apps button in the middle. Taps go to the launcher, which starts
     * the app or opens the drawer.
     */
    public void bind(List<AppInfo> apps, Drawable allAppsIcon, String allAppsLabel, LauncherActivity launcher) {
        removeAllViews();
        int middle = (apps.size() + 1) / 2;
        for (int i = 0; i <= apps.size(); i++) {
            PagedViewIcon icon = new PagedViewIcon(getContext());
            if (i == middle) {
                icon.setId(R.id.hotseat_all_apps);
                icon.applyDirect(allAppsLabel, allAppsIcon);
                icon.setText(null);
            } else {
                icon.applyFromApplicationInfo(apps.get(i < middle ? i : i - 1), false);
                icon.setOnLongClickListener(launcher);
            }
            icon.setOnClickListener(launcher);
            addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** The button that opens the app drawer, or null before the apps are bound. */
    public View getAllAppsButton() {
        return findViewById(R.id.hotseat_all_apps);
    }
}
