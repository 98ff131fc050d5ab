/*
 * Fills in BaseFragment's title and adapter hooks for lockers, with each getAdapter call building
 * a fresh LockerAdapter bound to this fragment.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.adapter.BaseAdapter;
import indian.plusone.phone.launcher.themeui.adapter.LockerAdapter;
import indian.plusone.phone.launcher.themeui.model.Model;

/**
 * Fragment for lockers
 */
public class LockFragment extends BaseFragment<Model> {

  @Override
  protected int getTitleRes() {
    return R.string.title_lockers;
  }

  /**
   * Returns a new fragment on every call rather than a shared one.
   */
  public static LockFragment getInstance() {
    return new LockFragment();
  }

  @Override
  protected BaseAdapter<Model> getAdapter() {
    return new LockerAdapter(this);
  }
}
