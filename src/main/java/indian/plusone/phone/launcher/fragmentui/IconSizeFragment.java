/*
 * Settings screen for icon size and notification badges. A seek bar from 70 to 125 shows the
 * stored size modifier as a percentage. Each change saves the new value, redraws six sample icons
 * and sets the launcher's restart flag. On Lollipop and later, a checkbox turns badges on only
 * when the notification listener is enabled; otherwise it unticks itself and offers to open system
 * settings. onActivityResult ticks it once access is granted there.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.xw.repo.BubbleSeekBar;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.PagedViewIcon;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.notification.NotificationListener;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.wizard.CustomToast;

public class IconSizeFragment extends BaseSettingFragment {

    private BubbleSeekBar iconSeekBar;
    private PagedViewIcon icon1, icon2, icon3, icon4, icon5, icon6;
    private CheckBox mCbShowBadge;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.pref_setting_title_iconsize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_iconsize, container, false);
        mCbShowBadge = root.findViewById(R.id.cb_icon_show_badge);
        icon1 = (PagedViewIcon) root.findViewById(R.id.icon1);
        icon2 = (PagedViewIcon) root.findViewById(R.id.icon2);
        icon3 = (PagedViewIcon) root.findViewById(R.id.icon3);
        icon4 = (PagedViewIcon) root.findViewById(R.id.icon4);
        icon5 = (PagedViewIcon) root.findViewById(R.id.icon5);
        icon6 = (PagedViewIcon) root.findViewById(R.id.icon6);
        iconSeekBar = (BubbleSeekBar) root.findViewById(R.id.seek_icon_size);
        // Values run from 70 to 125 with a label at every step.
        iconSeekBar.getConfigBuilder().min(70).max(125).sectionTextInterval(1).build();
        // The modifier is stored as a fraction, so 0.85 shows as 85 on the bar.
        float value = AppPref.get().getIconSizeModifier() * 100f;
        iconSeekBar.setProgress(value);

        // The sample icons are previews only and are disabled.
        icon1.setEnabled(false);
        icon2.setEnabled(false);
        icon3.setEnabled(false);
        icon4.setEnabled(false);
        icon5.setEnabled(false);
        icon6.setEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            root.findViewById(R.id.lin_icon_show_badge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCbShowBadge.toggle();
                }
            });
            mCbShowBadge.setOnCheckedChangeListener(null);
            // Ticked only when the preference and the listener access are both on, so revoked
            // access shows unticked even if the preference is still true.
            mCbShowBadge.setChecked(AppPref.get().isShowNotificationBadge() && NotificationListener.isNotificationServiceEnabled(getActivity()));
            mCbShowBadge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (NotificationListener.isNotificationServiceEnabled(getActivity())) {
                            AppPref.get().setShowNotificationBadge(isChecked);
                        } else {
                            // Unticking re-enters this listener with false, which stores false;
                            // only then does the alert appear. So a failed tick leaves the
                            // preference off.
                            buttonView.setChecked(false);
                            showAlert();
                        }
                    } else {
                        AppPref.get().setShowNotificationBadge(isChecked);
                    }
                }
            });
        } else {
            // Below Lollipop the badge row and its divider are hidden, and the checkbox gets no
            // listener.
            root.findViewById(R.id.lin_icon_show_badge).setVisibility(View.GONE);
            root.findViewById(R.id.div_icon_show_badge).setVisibility(View.GONE);
        }

        root.findViewById(R.id.ib_reset_iconsize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 100 is the value for a modifier of 1.0.
                iconSeekBar.setProgress(100);
                iconSeekBar.requestLayout();
            }
        });

        icon1.applyDirect(getString(R.string.po_activity_title_themes), indian.plusone.phone.launcher.android.R.drawable.app_launcher_theme);
        icon2.applyDirect(getString(R.string.po_activity_title_la_setting), indian.plusone.phone.launcher.android.R.drawable.app_launcher_setting);
        icon3.applyDirect(getString(R.string.po_activity_title_settings), indian.plusone.phone.launcher.android.R.drawable.app_system_settings);
        icon4.applyDirect("Facebook", indian.plusone.phone.launcher.android.R.drawable.app_facebook);
        icon5.applyDirect("File Manager", indian.plusone.phone.launcher.android.R.drawable.app_filemanager);
        icon6.applyDirect("WhatsApp", indian.plusone.phone.launcher.android.R.drawable.app_whatsapp);
        iconSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // The value is saved on every change, not when leaving the screen. For example,
                // progress 85 stores 0.85F.
                AppPref.get().setIconSizeModifier(progress / 100F);
                icon1.onUpdatePreview(progress);
                icon2.onUpdatePreview(progress);
                icon3.onUpdatePreview(progress);
                icon4.onUpdatePreview(progress);
                icon5.onUpdatePreview(progress);
                icon6.onUpdatePreview(progress);
                LauncherActivity.mShouldRestart = true;
            }
        });
        return root;
    }

    private void showAlert() {
        final String message = getActivity().getString(R.string.po_dialog_message_notification_badge_enable);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.po_dialog_title_notification_badge_enable)
                .setMessage(message)
                .setPositiveButton(R.string.po_btn_allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                            // Request code 18 is the one onActivityResult checks when the user
                            // returns from the settings screen.
                            startActivityForResult(intent, 18);
                            new CustomToast.Builder(getActivity()).setMessage(R.string.po_toast_notification_service).center().show();
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18) {
            if (NotificationListener.isNotificationServiceEnabled(getActivity())) {
                // Ticking fires the checkbox listener, which now finds access enabled and stores
                // true, so the preference is saved on return.
                mCbShowBadge.setChecked(true);
                LauncherActivity.mShouldRestart = true;
            }
        }
    }
}
