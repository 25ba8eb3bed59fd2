/*
 * Click handler that finishes the CreditsLang activity it holds, closing that screen.
 */
package com.nortario.apps.mm;

import android.view.View;

class CreditsLangBackListener implements View.OnClickListener {

	final CreditsLang creditsLang;

	CreditsLangBackListener(CreditsLang creditsLang) {

		this.creditsLang = creditsLang;
	}

	@Override
	public void onClick(View v) {

		creditsLang.finish();
	}
}
