/*
 * Shows an intro screen where the user picks between the current system wallpaper and the theme
 * wallpaper before the launcher continues. loadfromXML chooses a layout by API level, and
 * onFinishInflate wires the views once inflated; on API 33+ setup moves to loadNew, which offers
 * only skip or apply. On older versions the two image views form a pair where only one is selected
 * at a time, and the done button reads that selection. Keeping the old wallpaper starts a
 * BlurWallpaperTask when storage permission allows and then dismisses, while choosing the new one
 * shows the loading view and calls dismissWallpaperScreenChange on the hosting LauncherActivity.
 */
package indian.plusone.phone.launcher.intro;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.wallutils.BlurWallpaperTask;

public class IntroLayout extends FrameLayout {
    private ImageView mWallpaperOld, mWallpaperNew;
    private View layoutLoading;

    public IntroLayout(Context context) {
        super(context);
    }

    public IntroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with a null root returns the view unattached, so the caller must add it to a
     * parent.
     */
    public static IntroLayout loadfromXML(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return (IntroLayout)LayoutInflater.from(context).inflate(R.layout.intro_layout_2, null);
        else
            return (IntroLayout)LayoutInflater.from(context).inflate(R.layout.intro_layout, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Being clickable makes this view consume touches on its empty areas, so they don't reach
        // views behind it.
        setClickable(true);

        // In the layout editor preview, the theme manager and activity lookups below are skipped.
        if(isInEditMode())
            return;

        layoutLoading = findViewById(R.id.loading_setup);
        // The loading view stays hidden until the user chooses to apply the new wallpaper.
        layoutLoading.setVisibility(GONE);

        mWallpaperNew = findViewById(R.id.wallpaper_new);
        Drawable theme = ThemeManager.get().getWallpaperDrawable();
        mWallpaperNew.setImageDrawable(theme);

        // On API 33+ the old wallpaper view and its permission check are not used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            loadNew();
            return;
        }

        mWallpaperOld = findViewById(R.id.wallpaper_old);

        // Without storage access the current wallpaper can't be read, so the screen is skipped
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                mWallpaperOld.setSelected(true);

                ((LauncherActivity)getContext()).dismissWallpaperScreen();

                return;
            }
        }

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // The theme wallpaper is the default choice, so pressing done without tapping either image
        // applies it.
        mWallpaperNew.setSelected(true);

        mWallpaperOld.setImageDrawable(wallpaperDrawable);

        // The two listeners keep exactly one image selected, and isSelected is the state the done
        // button reads.
        mWallpaperOld.setOnClickListener(v -> {
            mWallpaperOld.setSelected(true);
            mWallpaperNew.setSelected(false);
        });

        mWallpaperNew.setOnClickListener(v -> {
            mWallpaperOld.setSelected(false);
            mWallpaperNew.setSelected(true);
        });

        findViewById(R.id.btn_wallpaper_done).setOnClickListener(v -> {
            if (mWallpaperOld.isSelected()) {
                // On M and above, the blur runs only if read permission is still granted; below M,
                // permissions are granted at install, so it always runs. Dismissal happens either
                // way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                        new BlurWallpaperTask(getContext()).execute();
                    }
                } else {
                    new BlurWallpaperTask(getContext()).execute();
                }

                ((LauncherActivity) getContext()).dismissWallpaperScreen();
            } else {
                // Only a LauncherActivity host is told; with any other context the click does
                // nothing.
                if (getContext() instanceof LauncherActivity) {
                    layoutLoading.setVisibility(VISIBLE);
                    ((LauncherActivity) getContext()).dismissWallpaperScreenChange();
                }
            }
        });
    }

    /**
     * Relies on layoutLoading having already been found in onFinishInflate, since the done button
     * shows it.
     */
    private void loadNew() {
        findViewById(R.id.btn_wallpaper_skip).setOnClickListener(v -> {
            if (getContext() instanceof LauncherActivity) ((LauncherActivity) getContext()).dismissWallpaperScreen();
        });

        findViewById(R.id.btn_wallpaper_done).setOnClickListener(v -> {
            if (getContext() instanceof LauncherActivity) {
                layoutLoading.setVisibility(VISIBLE);
                ((LauncherActivity) getContext()).dismissWallpaperScreenChange();
            }
        });
    }
}
