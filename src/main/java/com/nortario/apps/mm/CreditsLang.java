/*
 * Sets up the toolbar with a translated title and a back arrow, and shows a single translated
 * thanks sentence in one text view.
 */
package com.nortario.apps.mm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import math.base.Messages;

/**
 * Translations screen: thanks the translators and lists the languages the app speaks.
 */
public class CreditsLang extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits_lang);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(Messages.translate("Translations"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new CreditsLangBackListener(this));

		((TextView) findViewById(R.id.credits_lang_text)).setText(
				Messages.translate("Thanks to everyone who translated this app. It speaks:"));
	}
}
