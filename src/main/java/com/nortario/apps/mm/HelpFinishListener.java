/*
 * Calls finish() on the Help instance it was given whenever the bound view is clicked.
 */
package com.nortario.apps.mm;

import android.view.View;

class HelpFinishListener implements View.OnClickListener {

	HelpFinishListener(Help h) {
		this.help = h;
	}

	final Help help;

	@Override
	public void onClick(View v) {
		help.finish();
	}
}
