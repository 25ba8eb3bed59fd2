/*
 * Opens the store page through MainActivity.rateApp, then finishes the activity hosting the
 * fragment.
 */
package com.nortario.apps.mm;

import android.app.Activity;
import android.view.View;

/**
 * "Update" on the out-of-date dialog: opens the app's store page, as rateApp does. The dialog
 * has closed itself, so the screen behind it is closed too; the out-of-date version stays
 * unusable.
 */
class UpdateAcceptListener implements View.OnClickListener {

	UpdateAcceptListener(KeyboardFragment fragment) {
		this.fragment = fragment;
	}

	final KeyboardFragment fragment;

	@Override
	public void onClick(View v) {
		Activity activity = fragment.getActivity();
		// getActivity is null once the fragment is detached, and the tap then does nothing.
		if (activity != null) {
			MainActivity.rateApp(activity);
			activity.finish();
		}
	}
}
