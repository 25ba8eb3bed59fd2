/*
 * Handles a change of the animation-speed list preference. It logs the chosen value as a Settings
 * click event, then hands off to Settings.applyNotation, which sets the speed, shows the matching
 * entry as the summary and schedules a recreate.
 */
package com.nortario.apps.mm;

import android.preference.ListPreference;
import android.preference.Preference;

import com.entertainment.nortario.apps.mm.R;

class AnimSpeedChangeListener implements Preference.OnPreferenceChangeListener {

	final Settings settings;
	final ListPreference preference;
	final CharSequence[] entries;

	AnimSpeedChangeListener(final Settings settings, final ListPreference preference, final CharSequence[] entries) {

		this.settings = settings;
		this.preference = preference;
		this.entries = entries;
	}

	@Override
	public boolean onPreferenceChange(Preference prefer, Object newValue) {

		MainActivity.trackEvent(settings.getApplicationContext(),
				settings.getResources().getString(R.string.clicks),
				"Settings", "AnimSpeed " + newValue);

		settings.applyNotation(newValue, preference, entries);

		// Returning true lets the preference store the new value.
		return true;
	}
}
