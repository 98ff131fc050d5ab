/*
 * Shows the launcher's main settings menu and sends each tap to a sub-page, an activity or an
 * action. onViewCreated wires every tappable view to onClick. onClick either pushes a sub-page
 * through showFragment, which stacks it over this menu, or starts an activity. The pro banner and
 * the top-left button depend on outside state, so onViewCreated, onHiddenChanged and onResume each
 * recompute them. Opening hidden apps can first require a passcode or pattern check, whose result
 * comes back through onActivityResult.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.activities.InfoActivity;
import indian.plusone.phone.launcher.activities.PasscodeLockActivity;
import indian.plusone.phone.launcher.activities.PatternLockActivity;
import indian.plusone.phone.launcher.activities.SettingsActivity;
import indian.plusone.phone.launcher.activities.ThemeStoreActivity;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.LockPref;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.utils.HomeUtils;
import indian.plusone.phone.launcher.weather.WeatherActivity;
import indian.plusone.phone.launcher.wizard.AlertHelper;

public class SettingFragment extends BaseSettingFragment implements View.OnClickListener {
    /**
     * Every sub-page pushed by showFragment uses this as its back-stack entry name, while the
     * other TAG_ constants tag the individual fragments.
     */
    public static final String TAG_SETTINGS = "tag_main";
    public static final String TAG_DISPLAY = "tag_display";
    public static final String TAG_DESKTOP = "tag_desktop";
    public static final String TAG_DRAWER = "tag_drawer";
    public static final String TAG_LOCKER = "tag_lockscreen";
    public static final String TAG_HIDDENLOCK = "tag_hiddenlock";
    public static final String TAG_SEARCH = "tag_search";
    public static final String TAG_HIDEAPPS = "tag_hideapps";
    public static final String TAG_HIDDENAPPS = "tag_hiddenapps";
    public static final String TAG_GESTURE = "tag_gesture";
    public static final String TAG_ICONSIZE = "tag_iconsize";
    public static final String TAG_SENDSTATS = "tag_sendstats";
    /**
     * Passed to both lock screens in onClick and matched in onActivityResult, so only those
     * results can open hidden apps.
     */
    private static final int REQUEST_VERIFY_LOCK = 18;
    private TextView tvLeft;
    /**
     * Static, so the banner's hide window is shared by every instance and survives recreating the
     * fragment within the process; the starting value 0 means the window has long passed.
     */
    private static long lastClick = 0;
    private View proBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every listener is this fragment, so all taps go through the switch in onClick.
        view.findViewById(R.id.top_left).setOnClickListener(this);
        proBanner = view.findViewById(R.id.rel_pro);
        proBanner.setVisibility(getProVisibility());
        view.findViewById(R.id.rel_pro).setOnClickListener(this);
        view.findViewById(R.id.btn_get_pro).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_display).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_desktop).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_appdrawer).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_security).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_restart).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_search).setOnClickListener(this);
        view.findViewById(R.id.top_right).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_gesture).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_iconsize).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_about).setOnClickListener(this);
        view.findViewById(R.id.top_mid).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_share).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_fb).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_weather).setOnClickListener(this);

        tvLeft = view.findViewById(R.id.top_left);
        // The same view serves two purposes: once this app is the default home it becomes a rate
        // link, otherwise it asks the user to set it as home.
        if (HomeUtils.isDefaultSet(getActivity())) {
            tvLeft.setText(R.string.pref_setting_title_rate1);
            tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rateus_icon, 0, 0);
        } else {
            tvLeft.setText(R.string.pref_setting_title_home);
            tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_icon, 0, 0);
        }

        // Lets a caller open a sub-page directly by putting a view id in the intent. The
        // savedInstanceState check makes this happen only on first creation, not again after
        // recreation, and an id of 0 is the getIntExtra default and means no request.
        if (getActivity().getIntent().hasExtra(SettingsActivity.EXTRA_ID) && savedInstanceState == null) {
            int id = getActivity().getIntent().getIntExtra(SettingsActivity.EXTRA_ID, 0);
            // performClick goes through onClick, so the id should be one of the views wired above.
            if (id != 0) view.findViewById(id).performClick();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment becomes visible again and after onViewCreated has set
        // proBanner, since default-home and network state may have changed meanwhile.
        if (!hidden && proBanner != null) {
            proBanner.setVisibility(getProVisibility());

            if (HomeUtils.isDefaultSet(getActivity())) {
                tvLeft.setText(R.string.pref_setting_title_rate1);
                tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rateus_icon, 0, 0);
            } else {
                tvLeft.setText(R.string.pref_setting_title_home);
                tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_icon, 0, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful verification opens hidden apps; a cancelled or failed check leaves
        // this menu showing.
        if (requestCode == REQUEST_VERIFY_LOCK && Activity.RESULT_OK == resultCode) {
            showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks cover onResume running when no activity is attached or before onViewCreated
        // has found the views.
        if (getActivity() == null)
            return;
        if (proBanner != null) {
            proBanner.setVisibility(getProVisibility());
        }
        if (tvLeft == null)
            return;
        if (HomeUtils.isDefaultSet(getActivity())) {
            tvLeft.setText(R.string.pref_setting_title_rate1);
            tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rateus_icon, 0, 0);
        } else {
            tvLeft.setText(R.string.pref_setting_title_home);
            tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_icon, 0, 0);
        }
    }

    private int getProVisibility() {
        // Hidden when ads are off or there is no network. For example, with both on and lastClick
        // still 0, the difference is the whole current time, far over 600000 ms, so the banner
        // shows.
        if (!LauncherApplication.LAUNCHER_SHOW_ADS() || !Utilities.isNetworkAvailable(getActivity()))
            return View.GONE;
        // keep the banner hidden for ten minutes after it was tapped
        if (System.currentTimeMillis() - lastClick <= 10 * 60 * 1000)
            return View.GONE;
        return View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_pro:
            case R.id.btn_get_pro:
                // Records the tap before showing the dialog. The banner itself is not hidden here;
                // the next onResume or onHiddenChanged refresh hides it for the ten-minute window.
                lastClick = System.currentTimeMillis();
                AlertHelper.showProDialog(getActivity());
                break;
            case R.id.top_left:
                // Mirrors the label chosen in onViewCreated: if this app is not the default home,
                // it starts the home picker with SettingsActivity passed in; otherwise it opens
                // the app's store page.
                if (!HomeUtils.isDefaultSet(getActivity()))
                    HomeUtils.selectHome(getActivity(), SettingsActivity.class);
                else ThemeUtilities.openMarketPackage(getActivity(), "indian.plusone.phone.launcher");
                break;
            case R.id.tv_setting_display:
                showFragment(new DisplayFragment(), TAG_DISPLAY);
                break;
            case R.id.tv_setting_desktop:
                showFragment(new DesktopFragment(), TAG_DESKTOP);
                break;
            case R.id.tv_setting_appdrawer:
                showFragment(new AppDrawerFragment(), TAG_DRAWER);
                break;
            case R.id.tv_setting_security:
                showFragment(new LockHiddenFragment(), TAG_LOCKER);
                break;
            case R.id.top_mid:
                startActivity(new Intent(getActivity(), ThemeStoreActivity.class));
                break;
            case R.id.tv_setting_search:
                showFragment(new SearchFragment(), TAG_SEARCH);
                break;
            case R.id.top_right:
                // The check runs only if a lock mode is chosen and the matching recovery value is
                // stored. An empty recovery value falls through to opening hidden apps directly,
                // and a verified result continues in onActivityResult.
                int lockMode = LockPref.get().getLockMode();
                // 1: passcode lock, 2: pattern lock
                if (lockMode == 1 && !AppPref.get().getRecoveryPasscode().isEmpty())
                    startActivityForResult(new Intent(getActivity(), PasscodeLockActivity.class), REQUEST_VERIFY_LOCK);
                else if (lockMode == 2 && !AppPref.get().getRecoveryPattern().isEmpty())
                    startActivityForResult(new Intent(getActivity(), PatternLockActivity.class),
                            REQUEST_VERIFY_LOCK);
                else showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
                break;
            case R.id.tv_setting_gesture:
                showFragment(new GestureFragment(), TAG_GESTURE);
                break;
            case R.id.tv_setting_iconsize:
                showFragment(new IconSizeFragment(), TAG_ICONSIZE);
                break;
            case R.id.tv_setting_about:
                startActivity(new Intent(getActivity(), InfoActivity.class));
                break;
            case R.id.tv_setting_fb:
                showFragment(new UsageFragment(), TAG_SENDSTATS);
                break;
            case R.id.tv_setting_share:
                ThemeUtilities.shareLauncher(getActivity());
                break;
            case R.id.tv_setting_weather:
                startActivity(new Intent(getActivity(), WeatherActivity.class));
                break;
            case R.id.tv_setting_restart:
                restartLauncher();
                break;
        }
    }

    /**
     * Order matters. Search connections are dropped and the theme is reset, the home screen is
     * started, and then the process is killed, so home comes back in a fresh process. Every
     * exception is ignored, so a failed restart leaves the screen as it was.
     */
    private void restartLauncher() {
        try {
            SearchDataUtils.get(getActivity().getApplicationContext()).disconnectAll();
            ThemeManager.get().reset(getActivity().getApplicationContext());

            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Android applies CLEAR_TASK only together with NEW_TASK, which the next line adds.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // First tries to resolve the home intent within this package only; if starting it
                // throws, the fallback names LauncherActivity explicitly.
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            } catch (Exception ex) {
                intent.setComponent(new ComponentName(getActivity().getApplicationContext(), LauncherActivity.class));
                startActivity(intent);
            } finally {
                // Runs after either start attempt, even when the fallback also throws, so the
                // activity finishes and the process dies before any exception reaches the outer
                // catch.
                getActivity().finish();
                Process.killProcess(Process.myPid());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses add rather than replace, so this menu stays underneath and a back press removes the
     * page to reveal it again. The up arrow is turned on for the sub-page, which needs an attached
     * activity with an action bar.
     */
    public void showFragment(Fragment fragment, String TAG) {
        getActivity().getFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, TAG)
                .addToBackStack(TAG_SETTINGS).commit();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
