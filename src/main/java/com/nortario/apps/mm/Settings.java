/*
 * Preference screen that moves the standard preference list into a layout with a toolbar and a
 * back button. It then sets up four list preferences (differentiation notation, font size,
 * language and animation speed) and a version entry. Each list gets translated texts, a summary
 * from its current value and a change listener. Each listener applies the choice to static app
 * state and ends with scheduleRecreate, so the screen is rebuilt with the new setting.
 * applyNotation and applyLanguage are the helpers that the animation-speed and language listeners
 * call.
 */
package com.nortario.apps.mm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.entertainment.nortario.apps.mm.R;

import mm.animation.AnimationManager;
import math.base.Language;
import math.base.Messages;
import app.schedule.Priority;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity {

	/**
	 * The restart is posted with a 1 ms delay instead of running inline, so it happens on a later
	 * main-loop pass, after the preference-change callback has returned.
	 */
	final void scheduleRecreate() {
		// this is executed from the main loop
		new Handler().postDelayed(new RecreateRunnable(this), 1);
	}

	/**
	 * Maps the animation-speed value to a Priority: "0" gives LONG, "1" MEDIUM, "2" SHORT and "3"
	 * NONE, each with the entry at that index as the summary. Any other value changes nothing but
	 * still schedules a recreate.
	 */
	final void applyNotation(final Object newValue, final ListPreference lp_anim_speed, final CharSequence[] entries_anim_speed) {

		if (newValue.toString().equals("0")) {

			AnimationManager.getInstance().setSpeed(Priority.LONG);

			lp_anim_speed.setSummary(entries_anim_speed[0]);

		} else if (newValue.toString().equals("1")) {

			AnimationManager.getInstance().setSpeed(Priority.MEDIUM);

			lp_anim_speed.setSummary(entries_anim_speed[1]);
		} else if (newValue.toString().equals("2")) {

			AnimationManager.getInstance().setSpeed(Priority.SHORT);

			lp_anim_speed.setSummary(entries_anim_speed[2]);
		} else if (newValue.toString().equals("3")) {

			AnimationManager.getInstance().setSpeed(Priority.NONE);

			lp_anim_speed.setSummary(entries_anim_speed[3]);
		}

		scheduleRecreate();

	}

	/**
	 * Translates each entry in place through Messages.translate and returns the same array it was
	 * given.
	 */
	private CharSequence[] localizeEntries(CharSequence[] entries) {

		// The != bound works because i starts at 0 and steps by one; an empty array returns at
		// once.
		for (int i = 0; i != entries.length; i++) {

			entries[i] = Messages.translate("" + entries[i]);
		}

		return entries;
	}

	/**
	 * Maps a language value to a Language and a short code for logging. The checks are not in
	 * numeric order, but each value from "0" to "12" has its own branch and uses the entry at the
	 * same index. For any other value, lang keeps its initial value and the language is unchanged,
	 * but the event is still logged, the flag is still set and a recreate is still scheduled.
	 */
	final void applyLanguage(final Object newValue, final ListPreference lp, final CharSequence[] entries) {

		String lang = "";

		if (newValue.toString().equals("0")) {
			lp.setSummary(entries[0]);
			Messages.setLanguage(Language.EN);
			lang = "EN";

		} else if (newValue.toString().equals("1")) {
			lp.setSummary(entries[1]);
			Messages.setLanguage(Language.DE);
			lang = "DE";

		} else if (newValue.toString().equals("2")) {
			lp.setSummary(entries[2]);
			Messages.setLanguage(Language.ESP);
			// Value "2" selects Language.ESP but is logged with the code ES.
			lang = "ES";

		} else if (newValue.toString().equals("3")) {
			lp.setSummary(entries[3]);
			Messages.setLanguage(Language.IT);
			lang = "IT";

		} else if (newValue.toString().equals("4")) {
			lp.setSummary(entries[4]);
			Messages.setLanguage(Language.FR);
			lang = "FR";

		}
		else if (newValue.toString().equals("8")) {
			lp.setSummary(entries[8]);
			Messages.setLanguage(Language.AR);
			lang = "AR";

		} else if (newValue.toString().equals("5")) {
			lp.setSummary(entries[5]);
			Messages.setLanguage(Language.TR);
			lang = "TR";

		} else if (newValue.toString().equals("6")) {
			lp.setSummary(entries[6]);
			Messages.setLanguage(Language.SQ);
			lang = "SQ";

		} else if (newValue.toString().equals("9")) {
			lp.setSummary(entries[9]);
			Messages.setLanguage(Language.PT);
			lang = "PT";

		} else if (newValue.toString().equals("10")) {
			lp.setSummary(entries[10]);
			Messages.setLanguage(Language.AZ);
			lang = "AZ";

		} else if (newValue.toString().equals("11")) {
			lp.setSummary(entries[11]);
			Messages.setLanguage(Language.RU);
			lang = "RU";

		} else if (newValue.toString().equals("7")) {
			lp.setSummary(entries[7]);
			Messages.setLanguage(Language.HR);
			lang = "HR";

		} else if (newValue.toString().equals("12")) {
			lp.setSummary(entries[12]);
			Messages.setLanguage(Language.FA);
			lang = "FA";

		}

		MainActivity.trackEvent(getApplicationContext(),
				getResources().getString(R.string.clicks),
				"Settings", "Lang " + lang);

		// Stores true under the lang_changed key in KeyboardFragment's preferences; apply writes
		// it asynchronously.
		KeyboardFragment.getPreferences(getApplicationContext())
				.edit().putBoolean(getString(R.string.lang_changed), true)
				.apply();

		scheduleRecreate();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Store the current content view in the variable mContentView
		ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
		// Keep the original preference list view in childView
		View childView = mContentView.getChildAt(0);

		LinearLayout l = (LinearLayout) View.inflate(this, R.layout.activity_prefs, null);
		// The list view is detached from the content frame before addView, because a view that
		// still has a parent cannot be added to another one.
		mContentView.removeAllViews();
		l.addView(childView);
		mContentView.addView(l);

		Toolbar toolbar = (Toolbar) l.findViewById(R.id.toolbar);
		toolbar.setTitle(Messages.translate("Settings"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

		// *** now set the back listener on the icon ***
		toolbar.setNavigationOnClickListener(new SettingsBackListener(this));

        // Preferences are loaded after the layout swap; the findPreference calls below depend on
        // this call.
        addPreferencesFromResource(R.xml.preferences);
        
        final ListPreference lp_diff = (ListPreference) findPreference(
				getResources().getString(R.string.settings_diff_key));
        lp_diff.setTitle(Messages.translate("Notation for differentiation"));
        lp_diff.setDialogTitle(Messages.translate("Notation for differentiation"));
		lp_diff.setNegativeButtonText(Messages.translate("Cancel"));
        // The entries are translated once here and handed to the listener, which uses them as
        // summaries after a change.
        CharSequence[] _entries = lp_diff.getEntries();
        _entries = localizeEntries(_entries);
        lp_diff.setSummary(lp_diff.getEntry());
            //for update summary on start

        lp_diff.setOnPreferenceChangeListener(new DiffChangeListener(this, lp_diff, _entries));

        final ListPreference lp = (ListPreference) findPreference(
				getResources().getString(R.string.settings_font_size_key));
        lp.setTitle(Messages.translate("Font size"));
        lp.setDialogTitle(Messages.translate("Font size"));
		lp.setNegativeButtonText(Messages.translate("Cancel"));
        CharSequence[] entries = lp.getEntries();
		entries = localizeEntries(entries);
        lp.setSummary(lp.getEntry());
            //for update summary on start

        lp.setOnPreferenceChangeListener(new FontSizeChangeListener(this, lp, entries));

        final ListPreference lp_lang = (ListPreference) findPreference(
				getResources().getString(R.string.settings_lang_key));
        lp_lang.setTitle(Messages.translate("Language"));
        lp_lang.setDialogTitle(Messages.translate("Language"));
		lp_lang.setNegativeButtonText(Messages.translate("Cancel"));
        CharSequence[] _entries_lang = lp_lang.getEntries();
        // The loop starts at index 2, so entries 0 and 1 never get a beta mark, and the list needs
        // at least two entries. Among indices up to 12, only 2, 3, 4 and 8 are marked, because 5,
        // 6, 7, 9, 10, 11 and 12 are excluded.
        for (int i = 2; i != _entries_lang.length; i++) {

			if (i != 5 && i != 9 && i != 6
					&& i != 7 && i != 10 && i != 11 && i != 12) { // no beta marker for these languages

				// Html.fromHtml renders the label with a small superscript beta suffix. Unlike the
				// other lists, the language entries do not go through localizeEntries.
				_entries_lang[i] = new SpannableString(Html.fromHtml(
						_entries_lang[i] + "<sup><small> beta</small></sup>"));

			}
        }

        lp_lang.setSummary(lp_lang.getEntry());
            //for update summary on start

        lp_lang.setOnPreferenceChangeListener(new LangChangeListener(this, lp_lang, _entries_lang));

        final ListPreference lp_anim_speed = (ListPreference) findPreference(
				getResources().getString(R.string.settings_anim_speed));
        lp_anim_speed.setTitle(Messages.translate("Animation speed"));
        lp_anim_speed.setDialogTitle(Messages.translate("Animation speed"));
		lp_anim_speed.setNegativeButtonText(Messages.translate("Cancel"));
        // Like the notation and font-size entries, these are translated and passed to the
        // listener, which uses them for the summary set in applyNotation.
        CharSequence[] entries_anim_speed = lp_anim_speed.getEntries();
		entries_anim_speed = localizeEntries(entries_anim_speed);
        lp_anim_speed.setSummary(lp_anim_speed.getEntry());
        //for update summary on start

        lp_anim_speed.setOnPreferenceChangeListener(
				new AnimSpeedChangeListener(this, lp_anim_speed, entries_anim_speed));

        MainActivity.trackScreen(this, "Settings");

		// The title is translated, and the summary is filled from the installed package's
		// versionName.
		Preference version_key = findPreference(getResources().getString(R.string.settings_version_key));
		version_key.setTitle(Messages.translate("Version"));
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
            version_key.setSummary(version);    //for update summary on start
		} catch (PackageManager.NameNotFoundException e) {
			// leave the version summary unset
		}
	}
}
