/*
 * Shows the privacy page with two checkboxes for sending usage statistics and crash reports.
 * onViewCreated loads each box from AppPref and then attaches listeners. Each change is saved to
 * AppPref and copied to a static flag in LauncherApplication, and a usage change also sets
 * LauncherActivity.mShouldRestart. Tapping a whole row toggles its checkbox, which runs the same
 * listener.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;

public class UsageFragment extends BaseSettingFragment implements View.OnClickListener {
    private CheckBox mCbStats, mCbCrash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_datausage, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored when this page becomes current again in
        // the shared settings activity.
        getActivity().setTitle(R.string.pref_setting_title_privacy);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCbStats = view.findViewById(R.id.cb_data__send_stats);
        mCbCrash = view.findViewById(R.id.cb_data__send_crash);
        view.findViewById(R.id.lin_data__send_stats).setOnClickListener(this);
        view.findViewById(R.id.lin_data__send_crash).setOnClickListener(this);
        AppPref pref = AppPref.get();
        // Listeners are cleared before the stored values are applied, so loading the boxes does
        // not write them back or request a restart; they are attached only afterwards.
        mCbStats.setOnCheckedChangeListener(null);
        mCbCrash.setOnCheckedChangeListener(null);
        mCbStats.setChecked(pref.canSendUsage());
        mCbCrash.setChecked(pref.canSendCrash());
        mCbStats.setOnCheckedChangeListener((buttonView, isChecked) -> {
            pref.setCanSendUsage(isChecked);
            // Only the usage setting requests a restart; the crash setting changes just the pref
            // and its flag.
            LauncherActivity.mShouldRestart = true;
            LauncherApplication.LAUNCHER_SEND_STATS = isChecked;
        });
        mCbCrash.setOnCheckedChangeListener((buttonView, isChecked) -> {
            pref.setCanSendCrash(isChecked);
            LauncherApplication.LAUNCHER_SEND_CRASH = isChecked;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_data__send_stats:
                // toggle fires the checked-change listener, so a row tap is saved exactly like a
                // tap on the box itself.
                mCbStats.toggle();
                break;
            case R.id.lin_data__send_crash:
                mCbCrash.toggle();
                break;
        }
    }
}
