/*
 * Finishes the activity hosting the fragment when the button is tapped.
 */
package com.nortario.apps.mm;

import android.app.Activity;
import android.view.View;

/**
 * "Cancel" on the out-of-date dialog. The dialog has closed itself, but the out-of-date version
 * stays unusable: the screen behind it is closed, so the user never gets back to the keyboard.
 */
class UpdateCancelListener implements View.OnClickListener {

	UpdateCancelListener(KeyboardFragment fragment) {
		this.fragment = fragment;
	}

	final KeyboardFragment fragment;

	@Override
	public void onClick(View v) {
		Activity activity = fragment.getActivity();
		// A detached fragment has no activity, and the tap then does nothing.
		if (activity != null) {
			activity.finish();
		}
	}
}
