/*
 * Sets up a toolbar with a back arrow, then fills one text view with a translated heading followed
 * by the fixed, untranslated library names.
 */
package com.nortario.apps.mm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import math.base.Messages;

/**
 * Credits screen: the open source libraries the app is built on.
 */
public class Credits extends ActionBarActivity {

	/** The libraries' names; names are not translated. */
	static final String[] LIBRARIES = { "AChartEngine", "Material Design Library",
			"NewQuickAction3D", "Shamanland Floating Action Button", "SwipeListView",
			"ShowcaseView", "FragmentTransactionExtended", "Android Support Library" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(Messages.translate("Credits"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new CreditsBackListener(this));

		// The heading is translated, unlike the names appended below.
		StringBuilder text = new StringBuilder(Messages.translate("This app is built on these open source libraries:"));
		for (String library : LIBRARIES) {
			// Each library goes on its own line after a bullet, so the text reads heading, then
			// "\n• AChartEngine", then "\n• Material Design Library" and so on.
			text.append("\n\u2022 ").append(library);
		}
		((TextView) findViewById(R.id.credits_text)).setText(text.toString());
	}
}
