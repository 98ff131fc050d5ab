/*
 * Two tabs: installed themes from MineThemeAdapter and the wallpaper grid of
 * MineWallpaperFragment. Tab titles come from getTitles, whose order matches the pages;
 * viewCreated adds nothing.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.MineThemeAdapter;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;

/**
 * What is on the device: the installed themes and the wallpapers.
 */
public class MineFragment extends BaseTabFragment {

  public static MineFragment getInstance() {
    return new MineFragment();
  }

  @Override
  protected FragmentPagerAdapter getPagerAdapter() {
    // The child fragment manager ties the page fragments to this fragment's lifecycle rather than
    // the activity's.
    return new FragmentPagerAdapter(getChildFragmentManager()) {

      @Override
      public Fragment getItem(int position) {
        // Position 0 is the themes list and any other position the wallpapers; getCount of 2 keeps
        // positions to 0 and 1.
        if(position == 0) {
          return new MineThemesFragment();
        }
        return new MineWallpaperFragment();
      }

      @Override
      public int getCount() {
        return 2;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // Indexes the same array as getTitles, so the array must keep one entry per page in
        // getItem's order.
        return getResources().getString(getTitles()[position]);
      }
    };
  }

  @Override
  protected int[] getTitles() {
    return new int[] {R.string.th_title_mine_themes, R.string.title_wallpaper};
  }

  @Override
  protected void viewCreated(View view) {

  }

  public static class MineThemesFragment extends BaseFragment<ThemeModel> {

    @Override
    protected BaseAdapter<ThemeModel> getAdapter() {
      return new MineThemeAdapter(this);
    }

    @Override
    protected int getTitleRes() {
      return 0;
    }
  }
}
