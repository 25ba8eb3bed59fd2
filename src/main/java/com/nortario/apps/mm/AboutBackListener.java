/*
 * Click handler that closes the About activity it holds by calling finish on it.
 */
package com.nortario.apps.mm;

import android.view.View;

class AboutBackListener implements View.OnClickListener {

	final About about;

	AboutBackListener(final About about) {

		this.about = about;
	}

	@Override
	public void onClick(View v) {

		about.finish();
	}
}
