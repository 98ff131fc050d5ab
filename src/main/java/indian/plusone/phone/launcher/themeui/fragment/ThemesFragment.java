/*
 * Builds a two-page tabbed themes screen: the pager adapter returns the featured list at position
 * 0 and the new list at any other position, and page titles are read from getTitles by position.
 * Once the view exists, it reveals a search button that opens SearchActivity.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.themeui.SearchActivity;

public class ThemesFragment extends BaseTabFragment {

  public static ThemesFragment getInstance() {
    return new ThemesFragment();
  }

  @Override
  protected FragmentPagerAdapter getPagerAdapter() {
    return new FragmentPagerAdapter(getChildFragmentManager()) {

      @Override
      public Fragment getItem(int position) {
        if(position == 0) {
          return FeaturedThemesFragment.getInstance();
        }
        return NewThemesFragment.getInstance();
      }

      @Override
      public int getCount() {
        // This count must match the length of the getTitles array, because getPageTitle indexes
        // that array by position.
        return 2;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return getResources().getString(getTitles()[position]);
      }
    };
  }

  @Override
  protected int[] getTitles() {
    return new int[] {R.string.title_featured, R.string.title_new};
  }

  @Override
  protected void viewCreated(View view) {
    View search = view.findViewById(R.id.tabs_search);
    search.setVisibility(View.VISIBLE);
    search.setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
    // the titles keep clear of the button, on both sides so that the current one stays centred
    View strip = view.findViewById(R.id.tabs_strip);
    // The button's layout width becomes the padding on both sides of the strip, so a button 48
    // pixels wide gives 48 pixels of padding left and right.
    int side = search.getLayoutParams().width;
    strip.setPadding(side, strip.getPaddingTop(), side, strip.getPaddingBottom());
  }
}
