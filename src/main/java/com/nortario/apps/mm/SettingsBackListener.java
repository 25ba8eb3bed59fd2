/*
 * Click handler for the settings toolbar's navigation icon; it closes Settings by calling finish.
 */
package com.nortario.apps.mm;

import android.view.View;

class SettingsBackListener implements View.OnClickListener {

	final Settings settings;

	SettingsBackListener(final Settings settings) {

		this.settings = settings;
	}

	@Override
	public void onClick(final View v) {

		settings.finish();
	}
}
