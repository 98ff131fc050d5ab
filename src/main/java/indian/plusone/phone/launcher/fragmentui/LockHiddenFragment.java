/*
 * Settings screen for the hiddenlock security type and its passcode or pattern, with lock mode 0
 * (none), 1 (passcode) or 2 (pattern) stored in LockPref and the passcode length stored in
 * AppPref. Row clicks open choice dialogs or start PasscodeLockActivity or PatternLockActivity for
 * a result. onActivityResult then writes the new mode, shows only the matching passcode or pattern
 * row, and updates the type label. Leaving an active lock first goes through openVerify, and the
 * request code it uses carries the chosen mode back to onActivityResult.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.PasscodeLockActivity;
import indian.plusone.phone.launcher.activities.PatternLockActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.LockPref;

public class LockHiddenFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

	/**
	 * Result codes for the create and change flows; onActivityResult switches on them once the
	 * lock activity returns RESULT_OK.
	 */
	private static final int REQUEST_CHANGE_PASSCODE = 2;
	private static final int REQUEST_CREATE_PASSCODE = 3;
	private static final int REQUEST_CHANGE_PATTERN = 4;
	private static final int REQUEST_CREATE_PATTERN = 5;
	/**
	 * The three verify codes are consecutive, so REQUEST_VERIFY_NONE + which maps dialog index 0,
	 * 1 or 2 to 16, 17 or 18; picking index 2 gives 18, REQUEST_VERIFY_PATT.
	 */
	private static final int REQUEST_VERIFY_NONE = 16;
	private static final int REQUEST_VERIFY_PASS = 17;
	private static final int REQUEST_VERIFY_PATT = 18;

	private TextView tvPasscodeLength;
	private TextView tvSecureType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_hiddenlock, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// The title is set here and again in onResume, so it is restored both when the fragment
		// becomes visible and when it resumes.
		getActivity().setTitle(R.string.pref_setting_title_hiddenlock);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().setTitle(R.string.pref_setting_title_hiddenlock);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		tvSecureType = (TextView) view.findViewById(R.id.tvsub_lock_security_type);
		tvPasscodeLength = (TextView) view.findViewById(R.id.tvsub_lock_passcode_length);
		// The label is the stored digit count followed by the localized word for digits, for
		// example "4 " plus that word.
		tvPasscodeLength.setText(AppPref.get().getRecoveryPasscodeDigit() + " " + getString(R.string.pref_secure_title_digit));

		view.findViewById(R.id.lin_lock_security_type).setOnClickListener(this);
		view.findViewById(R.id.lin_lock_passcode_length).setOnClickListener(this);
		view.findViewById(R.id.lin_lock_passcode_change).setOnClickListener(this);
		view.findViewById(R.id.lin_lock_pattern_change).setOnClickListener(this);
		view.findViewById(R.id.lin_lock_pattern_hide).setOnClickListener(this);

		// Goes through setCheck so that loading the stored flag does not fire onCheckedChanged and
		// write the same value back.
		setCheck(R.id.cb__lock_pattern_hide, LockPref.get().isPatternHidden());

		// The mode decides which rows are visible and also indexes R.array.lock_type, so it must
		// stay within that array's length.
		int lockMode = LockPref.get().getLockMode();
		view.findViewById(R.id.lin_lock_passcode).setVisibility(lockMode == 1 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.lin_lock_pattern).setVisibility(lockMode == 2 ? View.VISIBLE : View.GONE);

		tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[lockMode]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The verify branches run only after the current lock was confirmed with RESULT_OK; any
		// other result leaves the mode unchanged.
		if (REQUEST_VERIFY_NONE == requestCode && resultCode == Activity.RESULT_OK)
		{
			LockPref.get().setLockMode(0);
			getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
			getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
			tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[0]);
		}
		else if (REQUEST_VERIFY_PASS == requestCode && resultCode == Activity.RESULT_OK)
		{
			// With no stored passcode, creation is started first, and its REQUEST_CREATE_PASSCODE
			// result sets mode 1 later. Otherwise the mode switches right away.
			if (AppPref.get().getRecoveryPasscode().isEmpty())
			{//no passcode set yet
				startActivityForResult(new Intent(getActivity(), PasscodeLockActivity.class),
						REQUEST_CREATE_PASSCODE);
			}
			else
			{
				LockPref.get().setLockMode(1);
				getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
				tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
			}
		}
		else if (REQUEST_VERIFY_PATT == requestCode && resultCode == Activity.RESULT_OK)
		{
			// With no stored pattern, creation is started first, and the REQUEST_CREATE_PATTERN
			// result sets mode 2.
			if (AppPref.get().getRecoveryPattern().isEmpty())
			{//pattern does not exist
				startActivityForResult(new Intent(getActivity(), PatternLockActivity.class),
						REQUEST_CREATE_PATTERN);
			}
			else
			{
				LockPref.get().setLockMode(2);
				getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
				getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
				tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CREATE_PATTERN:
				case REQUEST_CHANGE_PATTERN:
					getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
					getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
					LockPref.get().setLockMode(2);
					tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
					break;
				case REQUEST_CREATE_PASSCODE:
					// This case has no break. After the new length is stored, control falls into
					// REQUEST_CHANGE_PASSCODE, so creating a passcode also sets mode 1 and shows
					// the passcode row.
					if (data != null && data.hasExtra("length"))
					{
						int passLength = data.getIntExtra("length", 4);
						String title = getResources().getString(R.string.pref_secure_title_digit);
						tvPasscodeLength.setText(passLength + " " + title);
						AppPref.get().setRecoveryPasscodeDigit(passLength);
					}
				case REQUEST_CHANGE_PASSCODE:
					LockPref.get().setLockMode(1);
					getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
					tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
					break;
			}
		}
	}

	/**
	 * Starts the activity for the lock currently in use: the passcode screen for mode 1, the
	 * pattern screen otherwise. The given code tells onActivityResult which mode to apply after
	 * verification.
	 */
	private void openVerify(int code)
	{
		if (LockPref.get().getLockMode() == 1)
		{
			startActivityForResult(new Intent(getActivity(), PasscodeLockActivity.class),
					code);
		}
		else
		{
			startActivityForResult(new Intent(getActivity(), PatternLockActivity.class),
					code);
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int id = buttonView.getId();
		if (id == R.id.cb__lock_pattern_hide)
		{
			LockPref.get().setPatternHidden(isChecked);
		}
	}

	public void onClick(View v)
	{
		// A row with exactly two children whose second child is a CheckBox counts as a checkbox
		// row. Clicking it toggles the box, which fires onCheckedChanged, and the return skips the
		// id switch.
		if (v instanceof LinearLayout)
		{
			LinearLayout ll = (LinearLayout) v;
			if (ll.getChildCount() == 2)
			{
				View w = ll.getChildAt(1);
				if (w instanceof CheckBox)
				{
					((CheckBox) w).toggle();
					return;
				}
			}
		}

		int id = v.getId();
		switch (id)
		{
			case R.id.lin_lock_security_type:
				onLockType(v);
				break;
			case R.id.lin_lock_pattern_change:
				// The result comes back as REQUEST_CHANGE_PATTERN, which sets mode 2 and shows the
				// pattern row.
				startActivityForResult(new Intent(getActivity(), PatternLockActivity.class).putExtra("verify_n_create",
						true), REQUEST_CHANGE_PATTERN);
				break;
			case R.id.lin_lock_passcode_change:
				startActivityForResult(new Intent(getActivity(), PasscodeLockActivity.class).putExtra("verify_n_create",
						true), REQUEST_CHANGE_PASSCODE);
				break;
			case R.id.lin_lock_passcode_length:
				onPasswordLength(v);
				break;
		}
	}

	/**
	 * The listener is detached before setChecked and then attached again, so setting the box from
	 * code does not count as a user change.
	 */
	public void setCheck(int id, boolean value)
	{
		CheckBox c = (CheckBox) getView().findViewById(id);
		c.setOnCheckedChangeListener(null);
		c.setChecked(value);
		c.setOnCheckedChangeListener(this);
	}

	private void onPasswordLength(View v)
	{
		int passlength = AppPref.get().getRecoveryPasscodeDigit();
		// The dialog lists 4, 5 and 6 digits, so the list index is length minus 4; a stored 6
		// preselects index 2. A stored value outside 4 to 6 gives an index outside the list.
		int selected = passlength - 4;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pref_secure_title_passcode_digit);
		// The positive button is labelled as cancel and has no listener, so it only closes the
		// dialog.
		builder.setPositiveButton(R.string.po_btn_cancel, null);
		final String title = getResources().getString(R.string.pref_secure_title_digit);
		builder.setSingleChoiceItems(new String[]{"4 " + title, "5 " + title, "6 " + title}, selected, new
				DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// This reverses the index mapping: which 1 gives length 5.
						int length = which + 4;
						// If no passcode of that length exists, one is created at that length. Its
						// REQUEST_CREATE_PASSCODE result stores the length and also sets mode 1
						// through the fall-through. Otherwise only the stored length and the label
						// change.
						if (AppPref.get().getRecoveryPasscode(length).isEmpty())
						{
							startActivityForResult(
									new Intent(getActivity(), PasscodeLockActivity.class)
											.putExtra("length", length), REQUEST_CREATE_PASSCODE);
						}
						else
						{
							AppPref.get().setRecoveryPasscodeDigit(length);
							tvPasscodeLength.setText(length + " " + title);
						}
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void onLockType(View v)
	{
		int selected = LockPref.get().getLockMode();
		AlertDialog.Builder lockTypeDialog = new AlertDialog.Builder(getActivity());
		lockTypeDialog.setTitle(R.string.pref_secure_title_select_style);
		lockTypeDialog.setPositiveButton(R.string.po_btn_cancel, null);

		lockTypeDialog.setSingleChoiceItems(getResources().getStringArray(R.array.lock_type), selected, new
				DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// While any lock is active, every choice, including the current one, first
						// needs the current lock verified. The result arrives as 16 plus which and
						// is applied in onActivityResult.
						if (LockPref.get().getLockMode() > 0)
						{
							dialog.dismiss();
							openVerify(REQUEST_VERIFY_NONE + which);
							return;
						}
						else if (which == 1)
						{
							// Going from no lock to passcode without a stored passcode starts
							// creation instead of setting the mode here.
							if (AppPref.get().getRecoveryPasscode().isEmpty())
							{
								startActivityForResult(new Intent(getActivity(), PasscodeLockActivity.class),
										REQUEST_CREATE_PASSCODE);
								dialog.dismiss();
								return;
							}
						}
						else if (which == 2)
						{
							if (AppPref.get().getRecoveryPattern().isEmpty())
							{
								startActivityForResult(new Intent(getActivity(), PatternLockActivity.class),
										REQUEST_CREATE_PATTERN);
								dialog.dismiss();
								return;
							}
						}

						// Reached when no lock is active and the choice is none, or the chosen
						// lock already has a stored secret; the choice is then applied at once.
						LockPref.get().setLockMode(which);
						getView().findViewById(R.id.lin_lock_passcode).setVisibility(which == 1 ? View.VISIBLE : View
								.GONE);
						getView().findViewById(R.id.lin_lock_pattern).setVisibility(which == 2 ? View.VISIBLE : View
								.GONE);
						tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[which]);
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = lockTypeDialog.create();
		alertDialog.show();
	}
}
