/*
 * Puts LwpAdapter into the BaseFragment grid; getTitleRes returns 0, so the grid shows no title
 * above it.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.LwpAdapter;
import indian.plusone.phone.launcher.themeui.model.Model;

/**
 * The live wallpaper packs of the server's list.
 */
public class LwpFragment extends BaseFragment<Model> {

  public static LwpFragment getInstance() {
    return new LwpFragment();
  }

  @Override
  protected BaseAdapter<Model> getAdapter() {
    return new LwpAdapter(this);
  }

  @Override
  protected int getTitleRes() {
    return 0;
  }
}
