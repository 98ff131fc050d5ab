package indian.plusone.phone.launcher.fragmentui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;

/**
 * Base of the settings pages that SettingsActivity shows in R.id.fragment_content. The display,
 * desktop and app drawer pages build their rows with addToggle and addChoice: a change is stored at
 * once and flags the home screen to reload when the user goes back to it.
 */
public abstract class BaseSettingFragment extends Fragment {

    /** Stores a value picked on a row. */
    protected interface OnPick {
        void onPick(int which);
    }

    private LinearLayout mRows;

    /** The page: a scrolling list the rows go into. */
    protected View inflateRows(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_setting_rows, container, false);
        mRows = root.findViewById(R.id.setting_rows);
        return root;
    }

    private View addRow(int title) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.setting_row, mRows, false);
        ((TextView) row.findViewById(R.id.row_title)).setText(title);
        mRows.addView(row);
        return row;
    }

    /** A row with a checkbox; a tap on the row flips it, and a change goes to onPick (1 on, 0 off). */
    protected void addToggle(int title, boolean checked, final OnPick onPick) {
        View row = addRow(title);
        final CheckBox box = row.findViewById(R.id.row_check);
        box.setVisibility(View.VISIBLE);
        box.setChecked(checked);
        box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onPick.onPick(isChecked ? 1 : 0);
            LauncherActivity.mShouldRestart = true;
        });
        row.setOnClickListener(v -> box.toggle());
    }

    /**
     * A row that shows the chosen entry (none while selected is -1); a tap opens the entries, and
     * the index picked goes to onPick.
     */
    protected void addChoice(final int title, final String[] entries, int selected, final OnPick onPick) {
        View row = addRow(title);
        final TextView summary = row.findViewById(R.id.row_summary);
        final int[] current = {selected};
        summary.setVisibility(View.VISIBLE);
        summary.setText(selected >= 0 ? entries[selected] : "");
        row.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(entries, current[0], (dialog, which) -> {
                    current[0] = which;
                    onPick.onPick(which);
                    summary.setText(entries[which]);
                    LauncherActivity.mShouldRestart = true;
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show());
    }
}
