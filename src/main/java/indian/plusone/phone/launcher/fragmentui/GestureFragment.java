/*
 * Lets the user pick an action for each launcher gesture, and manages the device-admin permission
 * that the lock action needs. onViewCreated loads the action labels, binds the two switches, and
 * walks the gesture rows to fill each summary from AppPref through getAction. Tapping a row opens
 * showActionDialog, and the chosen index is written back through setAction and setSummary. Picking
 * index 1 without device admin goes instead through showDeviceAlert and the system add-admin
 * screen, and the row is kept in mPendingLayout so that onActivityResult can apply the choice once
 * admin is granted.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.lock.DeviceAdminReceiver;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ShortcutAction;
import indian.plusone.phone.launcher.wizard.CustomToast;

public class GestureFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Action labels indexed by the stored action value. Entry 1 is the lock action, and its label
     * is swapped whenever the device-admin state changes.
     */
    private String shortcuts[];
    private View deviceAdminView;
    /**
     * Row waiting for the device-admin result. It is set only just before the admin request
     * starts, and it is read in onActivityResult.
     */
    private LinearLayout mPendingLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.fragment_gesture_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        shortcuts = getResources().getStringArray(R.array.action_gestures);
        deviceAdminView = view.findViewById(R.id.lin_gesture_deviceadmin);
        // Without admin, entry 1 shows the label that asks for permission, and the admin toggle
        // row is hidden so there is nothing to turn off.
        if (!ShortcutAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[ShortcutAction.ACTION_LOCK] = getActivity().getString(R.string.pref_dialog_gesture_action_lock_perm);
            deviceAdminView.setVisibility(View.GONE);
        }

        final View overlay = view.findViewById(R.id.gesture_overlay);
        view.findViewById(R.id.lin_gesture_feedback).setOnClickListener(this);

        Switch gestureFeedback = (Switch) view.findViewById(R.id.sw_gesture_feedback);
        // The listener is cleared before setChecked so that restoring the saved value cannot fire
        // an earlier listener.
        gestureFeedback.setOnCheckedChangeListener(null);
        boolean gestureFeedbackChecked = AppPref.get().isGestureFeedback();
        gestureFeedback.setChecked(gestureFeedbackChecked);
        // The overlay is the inverse of the saved flag: a saved false leaves the overlay VISIBLE,
        // and a saved true hides it.
        overlay.setVisibility(gestureFeedbackChecked ? View.GONE : View.VISIBLE);
        gestureFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                AppPref.get().setGestureFeedback(isChecked);
                overlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        Switch deviceAdminSwitch = (Switch) view.findViewById(R.id.sw_gesture_device_admin);
        deviceAdminSwitch.setOnCheckedChangeListener(null);
        deviceAdminSwitch.setChecked(ShortcutAction.isDeviceAdminEnabled(getActivity()));
        // Turning this switch off asks ShortcutAction to remove device admin. Only when that
        // reports success does entry 1 revert to the permission label and this row hide.
        deviceAdminSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                if (!isChecked && ShortcutAction.removeDeviceAdmin(getActivity())) {
                    shortcuts[ShortcutAction.ACTION_LOCK] = getActivity().getString(R.string.pref_dialog_gesture_action_lock_perm);
                    deviceAdminView.setVisibility(View.GONE);
                }
            }
        });

        final LinearLayout actionLayout = (LinearLayout) view.findViewById(R.id.lin_gesture_items);
        // Only LinearLayout children count as gesture rows. Each row's id selects its stored
        // action through getAction, and onClick reuses the same id mapping.
        for (int index = 0; index < actionLayout.getChildCount(); index++) {
            final View childView = actionLayout.getChildAt(index);
            if (childView != null && childView instanceof LinearLayout) {
                int action = getAction(childView.getId());
                setSummary((LinearLayout) childView, action);
                childView.setOnClickListener(GestureFragment.this);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        getActivity().setTitle(R.string.pref_setting_title_gestures);
    }

    @Override
    public void onClick(final View view) {


        // The feedback row toggles the switch inside it. toggle fires the checked listener, which
        // saves the preference and updates the overlay.
        if (view.getId() == R.id.lin_gesture_feedback) {
            ((Switch) view.findViewById(R.id.sw_gesture_feedback)).toggle();
        } else if (view instanceof LinearLayout) {
            // Any other LinearLayout that is clicked is a gesture row registered in onViewCreated.
            final LinearLayout layout = (LinearLayout) view;
            int action = getAction(view.getId());
            showActionDialog(layout, action);
        }
    }

    private void showActionDialog(final LinearLayout layout, final int defaultValue) {


        // Clears any earlier pending row, so a later admin result cannot apply a choice to a row
        // the user has since moved away from.
        mPendingLayout = null;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_dialog_title_gesture_action)
                .setSingleChoiceItems(shortcuts, defaultValue, (dialog, which) -> {

                    // The lock action needs device admin. Nothing is saved here; the row is saved
                    // only after the grant, in onActivityResult.
                    if (which == ShortcutAction.ACTION_LOCK && !ShortcutAction.isDeviceAdminEnabled(getActivity())) {
                        showDeviceAlert(layout);
                    } else {
                        setAction(layout.getId(), which);
                        setSummary(layout, which);
                    }
                    // The dialog closes in both branches, so the admin explanation dialog replaces
                    // it rather than stacking on it.
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void showDeviceAlert(final LinearLayout layout) {

        final String explain = getActivity().getString(R.string.pref_device_admin_explanation);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_dialog_gesture_action_lock_perm)
                .setMessage(explain)
                .setPositiveButton(R.string.po_btn_allow, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        new CustomToast.Builder(getActivity())
                                .setMessage(R.string.po_toast_device_admin_required)
                                .center()
                                .show();
                        // The row is remembered only once the user allows, so cancelling leaves
                        // mPendingLayout null from showActionDialog.
                        mPendingLayout = layout;
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explain);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(getActivity(), DeviceAdminReceiver.class));
                        // Request code 12 is matched in onActivityResult.
                        startActivityForResult(intent, 12);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Tests the actual admin state rather than resultCode, so the label and toggle row update
        // whenever admin ends up enabled.
        if (requestCode == 12 && ShortcutAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[ShortcutAction.ACTION_LOCK] = getActivity().getString(R.string.pref_dialog_gesture_action_lock);
            deviceAdminView.setVisibility(View.VISIBLE);
            // With no row waiting, only the label and the toggle row change.
            if (mPendingLayout != null) {
                setAction(mPendingLayout.getId(), ShortcutAction.ACTION_LOCK);
                setSummary(mPendingLayout, ShortcutAction.ACTION_LOCK);
            }
        }
    }

    /**
     * Expects the row's second child to be a LinearLayout whose second child is the summary
     * TextView; for example, selected 1 shows shortcuts[1]. A different layout or an out-of-range
     * index is caught and printed, and the summary keeps its old text.
     */
    public void setSummary(final LinearLayout layout, final int selected) {


        try {
            final LinearLayout linearLayout = ((LinearLayout) layout.getChildAt(1));
            final TextView textView = (TextView) linearLayout.getChildAt(1);
            textView.setText(shortcuts[selected]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a row id to its AppPref setter. Ids not listed are ignored, so nothing is stored for
     * them.
     */
    public static void setAction(int layoutId, int action) {

        if (layoutId == R.id.lin_gesture_double_tap) {
            AppPref.get().setGestureDoubleTap(action);
        } else if (layoutId == R.id.lin_gesture_up) {
            AppPref.get().setGestureSwipeUp(action);
        } else if (layoutId == R.id.lin_gesture_up2) {
            AppPref.get().setGestureSwipeUp2(action);
        } else if (layoutId == R.id.lin_gesture_down) {
            AppPref.get().setGestureSwipeDown(action);
        } else if (layoutId == R.id.lin_gesture_down2) {
            AppPref.get().setGestureSwipeDown2(action);
        } else if (layoutId == R.id.lin_gesture_pinch) {
            AppPref.get().setGesturePinch(action);
        } else if (layoutId == R.id.lin_gesture_unpinch) {
            AppPref.get().setGestureUnpinch(action);
        }
    }

    /**
     * Same id mapping as setAction, used for reads. Unknown ids return 0, the first entry in
     * shortcuts.
     */
    public static int getAction(int layoutId) {

        if (layoutId == R.id.lin_gesture_double_tap) {
            return AppPref.get().getGestureDoubleTap();
        } else if (layoutId == R.id.lin_gesture_up) {
            return AppPref.get().getGestureSwipeUp();
        } else if (layoutId == R.id.lin_gesture_up2) {
            return AppPref.get().getGestureSwipeUp2();
        } else if (layoutId == R.id.lin_gesture_down) {
            return AppPref.get().getGestureSwipeDown();
        } else if (layoutId == R.id.lin_gesture_down2) {
            return AppPref.get().getGestureSwipeDown2();
        } else if (layoutId == R.id.lin_gesture_pinch) {
            return AppPref.get().getGesturePinch();
        } else if (layoutId == R.id.lin_gesture_unpinch) {
            return AppPref.get().getGestureUnpinch();
        }
        return 0;
    }
}
