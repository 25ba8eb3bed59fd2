/*
 * Handles a change of the font-size list preference. It logs the value, sets the static
 * ExpressionView.altFontMode, shows the matching entry as the summary and schedules a Settings
 * recreate. It then clears the editor through a new KeyboardFragment bound to Settings.
 */
package com.nortario.apps.mm;

import android.preference.ListPreference;
import android.preference.Preference;

import com.entertainment.nortario.apps.mm.R;

import mm.component.ExpressionView;
import mm.component.FontSize;

class FontSizeChangeListener implements Preference.OnPreferenceChangeListener {

	final Settings settings;
	final ListPreference preference;
	final CharSequence[] entries;

	FontSizeChangeListener(final Settings settings, final ListPreference preference, final CharSequence[] entries) {

		this.settings = settings;
		this.preference = preference;
		this.entries = entries;
	}

	@Override
	public boolean onPreferenceChange(Preference prefer, Object newValue) {

		MainActivity.trackEvent(settings.getApplicationContext(), 
				settings.getResources().getString(R.string.clicks),
				"Settings", "font_size " + newValue);

		final ListPreference lp = preference;
		final CharSequence[] _entries = entries;

		// Values "2" and "1" pick extra large and large. Any other value, including "0", falls
		// back to normal with entries[0] as the summary.
		if (newValue.toString().equals("2")) {
			ExpressionView.altFontMode = FontSize.EXTRA_LARGE;
			lp.setSummary(_entries[2]);

		} else if (newValue.toString().equals("1")) {
			ExpressionView.altFontMode = FontSize.LARGE;
			lp.setSummary(_entries[1]);

		} else {
			ExpressionView.altFontMode = FontSize.NORMAL;
			lp.setSummary(_entries[0]);
		}

		settings.scheduleRecreate();

		// The fragment is never shown; it is only given the Settings activity before clearEditor
		// is called on it.
		KeyboardFragment f = new KeyboardFragment();
		f.setActivity(settings);
		f.clearEditor();

		return true;
	}
}
