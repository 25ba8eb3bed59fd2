/*
 * Restarts the main activity: recreate() exists only from API 11, so older versions finish it and
 * start it again with its own intent.
 */
package com.nortario.apps.mm;

import android.os.Build;

class RecreateActivityRunnable implements Runnable {
	RecreateActivityRunnable(
			MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	final MainActivity activity;

	@Override
	public void run() {
		if (Build.VERSION.SDK_INT < 11) {
			activity.finish();
			activity.startActivity(activity.getIntent());
		} else
			activity.recreate();
	}
}
