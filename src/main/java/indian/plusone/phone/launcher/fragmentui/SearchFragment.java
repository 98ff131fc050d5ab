/*
 * Settings screen for search. Two checkbox rows save keyboard options in SearchPref, and every
 * change raises LauncherActivity.mShouldReloadSearch. Other rows open HideAppsFragment to pick
 * excluded apps, confirm a reset of the excluded apps, or open a multi-choice dialog of search
 * providers. Each provider tick is committed at once to shared preferences under the key "enable-"
 * plus the provider name, and getItems reads the same keys to preset the dialog.
 */
package indian.plusone.phone.launcher.fragmentui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.pref.SearchPref;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private static int REQUEST_VERIFY_LOCK = 18;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().setTitle(R.string.pref_setting_title_search);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.lin_search_search_provider).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_excludeapps).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_excludeapps_reset).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_keyboard).setOnClickListener(this);
		view.findViewById(R.id.lin_search_showhistory_keyboardfix).setOnClickListener(this);

		// Stored values are loaded through setCheck, so loading them does not fire
		// onCheckedChanged.
		setCheck(R.id.cb_search_keyboard, SearchPref.get().displayKeyboardOnStart());
		setCheck(R.id.cb_search_keyboardfix, SearchPref.get().isEnabledKeyboardWorkaround());

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int id = buttonView.getId();
		if (id == R.id.cb_search_keyboard)
		{
			SearchPref.get().setDisplayKeyboardOnStart(isChecked);
		}
		else if (id == R.id.cb_search_keyboardfix)
		{
			SearchPref.get().setIsEnabledKeyboardWorkaround(isChecked);
		}
		// The reload flag is raised for any checkbox change handled here, whichever option
		// changed.
		LauncherActivity.mShouldReloadSearch = true;
	}

	public void showFragment()
	{
		// HideAppsFragment is added over this screen in R.id.fragment_content and put on the back
		// stack, so Back returns here.
		getActivity().getFragmentManager().beginTransaction().add(R.id.fragment_content,
				HideAppsFragment.getInstance(true), "tag_hideapps").addToBackStack("tag_search")
				.commit();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.lin_search_showhistory_excludeapps)
		{
			showFragment();
		}
		else if (v.getId() == R.id.lin_search_showhistory_excludeapps_reset)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.pref_search_reset_excluded_apps_name);
			builder.setMessage(R.string.pref_search_reset_excluded_apps_warning);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Confirming passes an empty list to excludeAppInSearch as the apps to
					// exclude.
					SearchPref.get().excludeAppInSearch(getActivity(), new ArrayList<>());
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.create().show();
			return;
		}
		else if (v.getId() == R.id.lin_search_search_provider)
		{
			// The key and prefix are both empty, so every preference key is "enable-" plus the
			// provider name, matching the keys written in showActionDialog.
			showActionDialog((LinearLayout) v, R.array.search_providers, "", SearchDataUtils.PROVIDER_NAMES,
					getItems(SearchDataUtils.PROVIDER_NAMES, true, ""));
		}
		else if (v instanceof LinearLayout)
		{
			LinearLayout ll = (LinearLayout) v;
			if (ll.getChildCount() == 2)
			{
				View w = ll.getChildAt(1);
				if (w instanceof CheckBox)
				{
					((CheckBox) w).toggle();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VERIFY_LOCK && Activity.RESULT_OK == resultCode)
		{
			showFragment();
		}
	}

	/**
	 * Builds one flag per name in list order, so position i matches dialog item i. A name with
	 * nothing stored gets defValue; for example two providers with nothing saved and defValue true
	 * give [true, true].
	 */
	public boolean[] getItems(List<String> items, boolean defValue, String key)
	{
		boolean[] bs = new boolean[items.size()];
		SharedPreferences sp = SearchPref.get().getDefaultPreferences();
		int i = 0;
		for (String name : items)
		{
			bs[i++] = sp.getBoolean(key + "enable-" + name, defValue);
		}
		return bs;
	}

	public void setCheck(int id, boolean value)
	{
		CheckBox c = (CheckBox) getView().findViewById(id);
		c.setOnCheckedChangeListener(null);
		c.setChecked(value);
		c.setOnCheckedChangeListener(this);
	}

	private void showActionDialog(LinearLayout ll, int popup, final String prefix, final List<String> items, boolean[]
			checked)
	{
		final SharedPreferences.Editor prefs = SearchPref.get().getDefaultPreferencesEditor();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pref_dialog_title_gesture_action);
		builder.setMultiChoiceItems(popup, checked, new DialogInterface.OnMultiChoiceClickListener()
		{
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				// Each tick is committed as it happens, so the OK button has nothing left to save
				// and only closes the dialog.
				prefs.putBoolean(prefix + "enable-" + items.get(which), isChecked).commit();
			}
		});
		builder.setNegativeButton(android.R.string.ok, null);
		builder.create().show();
	}
}
