/*
 * Fills the about screen: a toolbar with a back arrow, the app name from resources, the installed
 * version name read from the package manager, and a translated one-line description.
 */
package com.nortario.apps.mm;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import math.base.Messages;

/**
 * About screen: the app's name, version and what it does.
 */
public class About extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(Messages.translate("About"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new AboutBackListener(this));

		((TextView) findViewById(R.id.about_name)).setText(getString(R.string.app_name));
		// Empty by default, so a failed lookup still shows the translated "Version" label,
		// followed by a space.
		String version = "";
		try {
			// Flags 0 asks for the basic package info, which includes versionName.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always installed; the version line is then left empty.
		}
		((TextView) findViewById(R.id.about_version)).setText(Messages.translate("Version") + " " + version);
		((TextView) findViewById(R.id.about_text)).setText(
				Messages.translate("Solve math problems step by step"));
	}
}
