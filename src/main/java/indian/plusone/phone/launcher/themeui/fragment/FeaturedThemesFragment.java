/*
 * Shows the featured themes through FeaturedAdapter in the BaseFragment grid; getTitleRes returns
 * 0, so the title view is hidden.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.FeaturedAdapter;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;

public class FeaturedThemesFragment extends BaseFragment<ThemeModel> {

  public static FeaturedThemesFragment getInstance() {
    return new FeaturedThemesFragment();
  }

  @Override
  protected BaseAdapter<ThemeModel> getAdapter() {
    return new FeaturedAdapter(this);
  }

  @Override
  protected int getTitleRes() {
    return 0;
  }
}
