/*
 * Lays out a ViewPager from fragment_tabs. Subclasses supply the page adapter and the title string
 * resources, and they get a hook that runs once the adapter is attached.
 */
package indian.plusone.phone.launcher.themeui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import indian.plusone.phone.launcher.R;

/**
 * Pages of lists under a tab strip that shows the pager adapter's page titles.
 */
public abstract class BaseTabFragment extends Fragment {

    protected abstract FragmentPagerAdapter getPagerAdapter();

    protected abstract int[] getTitles();

    protected abstract void viewCreated(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        ((ViewPager) view.findViewById(R.id.view_pager)).setAdapter(getPagerAdapter());
        // Runs after the adapter is set, so the hook sees a pager that already has its pages.
        viewCreated(view);
        return view;
    }
}
