/*
 * Forwards a change of the language list preference to Settings.applyLanguage, which sets the
 * language, updates the summary, logs the change and schedules a recreate.
 */
package com.nortario.apps.mm;

import android.preference.ListPreference;
import android.preference.Preference;

class LangChangeListener implements Preference.OnPreferenceChangeListener {

	final Settings settings;
	final ListPreference preference;
	final CharSequence[] entries;

	LangChangeListener(final Settings settings, final ListPreference preference, final CharSequence[] entries) {

		this.settings = settings;
		this.preference = preference;
		this.entries = entries;
	}

	@Override
	public boolean onPreferenceChange(Preference prefer, Object newValue) {

		settings.applyLanguage(newValue, preference, entries);

		return true;
	}
}
