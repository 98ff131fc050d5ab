/*
 * Hosts three tabs in one fragment container and keeps the bottom nav bar in step with whichever
 * tab is shown. On a fresh start, onCreate opens the Mine tab for a set-wallpaper intent and the
 * Themes tab otherwise. Every switch goes through onNavItemClick, which swaps the fragment with
 * showFragment and then retints all three icons with select.
 */
package indian.plusone.phone.launcher.themeui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.fragment.LwpFragment;
import indian.plusone.phone.launcher.themeui.fragment.MineFragment;
import indian.plusone.phone.launcher.themeui.fragment.ThemesFragment;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

public abstract class BaseThemeActivity extends FragmentActivity{
	
	/**
	 * Icon per nav item, indexed 0 themes, 1 lwp, 2 mine; select passes these indexes, so
	 * reordering here changes which icon each tab gets.
	 */
	private int[] ids = {R.drawable.th_theme, R.drawable.th_lwp, R.drawable.th_mine};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateInvertStatusBar();
		setContentView(R.layout.activity_themeui);
		LoadTask.callbackTime = 0;
		// On recreation the fragment manager restores the previously shown fragment by itself, so
		// only the nav item for it is marked.
		if (savedInstanceState == null) {
			String action = getIntent().getAction();
			if (action != null && action.equals(Intent.ACTION_SET_WALLPAPER)) {
				// Open Mine Fragment
				onNavItemClick(findViewById(R.id.nav_mine));
			} else {
				// Default open themes fragment.
				onNavItemClick(findViewById(R.id.nav_themes));
			}
		} else {
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			select(shown instanceof MineFragment ? R.id.nav_mine : shown instanceof LwpFragment ? R.id.nav_lwp : R.id.nav_themes);
		}
	}
	
	/**
	 * Switches the status bar to light mode on Android 6.0 and above.
	 */
	private void updateInvertStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0 以上
			// Light status bar: status bar icons and text are drawn dark.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
	
	/**
	 * Bottom navigation switch listener.
	 */
	public void onNavItemClick(View view) {
		// Tapping the current tab again returns here, so the fragment is not rebuilt and select is
		// not rerun.
		if (view.isSelected()) {
			return;
		} else if (view.getId() == R.id.nav_themes) {
			showFragment(ThemesFragment.getInstance());
		} else if (view.getId() == R.id.nav_lwp) {
			showFragment(LwpFragment.getInstance());
		} else if (view.getId() == R.id.nav_mine) {
			showFragment(MineFragment.getInstance());
		}
		// Runs even when the id matched none of the three branches; every item then ends up
		// unselected.
		select(view.getId());
	}

	private void showFragment(Fragment fragment) {
		// commit throws IllegalStateException once the activity has saved its state, so the catch
		// repeats the swap with commitAllowingStateLoss, which may be lost on a later restore.
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
		} catch (Exception e) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
		}
	}
	
	/**
	 * 切换Drawable
	 * @param index 资源索引
	 * @param selectedId view Id
	 * @param isSelected 是否选中
	 */
	private void selectDrawable(int index, int selectedId, boolean isSelected) {
		TextView view = findViewById(selectedId);
        Drawable drawable = getResources().getDrawable(ids[index]);
		if (isSelected) {
			// SRC_ATOP paints white only over the icon's opaque pixels, keeping its shape; the
			// other branch drops the filter again.
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		} else {
			drawable.clearColorFilter();
		}
		view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
		view.setSelected(isSelected);
	}
	
	/**
	 * Change Nav-bar Selected status.
	 * @param selectedId The selected view id
	 */
	private void select(int selectedId) {
        selectDrawable(0, R.id.nav_themes, selectedId == R.id.nav_themes);
        selectDrawable(1, R.id.nav_lwp, selectedId == R.id.nav_lwp);
        selectDrawable(2, R.id.nav_mine, selectedId == R.id.nav_mine);
    }
	
}
