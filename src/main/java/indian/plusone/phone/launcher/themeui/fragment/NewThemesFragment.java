/*
 * Supplies the second tab of the themes pager: a list of ThemeModel items shown through a
 * NewThemeAdapter, with zero returned instead of a title resource.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.NewThemeAdapter;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;

public class NewThemesFragment extends BaseFragment<ThemeModel> {

  public static NewThemesFragment getInstance() {
    return new NewThemesFragment();
  }

  @Override
  protected BaseAdapter<ThemeModel> getAdapter() {
    return new NewThemeAdapter(this);
  }

  @Override
  protected int getTitleRes() {
    return 0;
  }
}
