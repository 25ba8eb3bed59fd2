/*
 * Click handler that closes the Credits activity it holds by calling finish.
 */
package com.nortario.apps.mm;

import android.view.View;

class CreditsBackListener implements View.OnClickListener {

	final Credits credits;

	CreditsBackListener(final Credits credits) {

		this.credits = credits;
	}

	@Override
	public void onClick(View v) {

		credits.finish();
	}
}
