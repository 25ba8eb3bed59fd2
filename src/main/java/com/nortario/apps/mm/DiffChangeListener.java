/*
 * Handles a change of the differentiation-notation list preference. It logs the value, sets the
 * static DifferentialView.showFullLayout flag and shows the matching entry as the summary, then
 * schedules a Settings recreate so the screen is rebuilt with the new notation.
 */
package com.nortario.apps.mm;

import android.preference.ListPreference;
import android.preference.Preference;

import com.entertainment.nortario.apps.mm.R;

import mm.component.DifferentialView;

class DiffChangeListener implements Preference.OnPreferenceChangeListener {

	final Settings settings;
	final ListPreference preference;
	final CharSequence[] entries;

	DiffChangeListener(final Settings settings,
					   final ListPreference preference,
					   final CharSequence[] entries) {

		this.settings = settings;
		this.preference = preference;
		this.entries = entries;
	}

	@Override
	public boolean onPreferenceChange(Preference prefer, Object newValue) {

		MainActivity.trackEvent(settings.getApplicationContext(),
				settings.getResources().getString(R.string.clicks),
				"Settings", "Diff " + newValue);

		// Only the value "1" turns the full layout off and shows entries[1]; any other value, such
		// as "0", turns it on and shows entries[0].
		if (newValue.toString().equals("1")) {
			DifferentialView.showFullLayout = false;

			preference.setSummary(entries[1]);

		} else {

			DifferentialView.showFullLayout = true;
			preference.setSummary(entries[0]);
		}

		settings.scheduleRecreate();
		return true;
	}
}
