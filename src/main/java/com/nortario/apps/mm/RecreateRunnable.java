/*
 * Restarts the Settings activity. On API 11 and later it calls recreate; on older versions it
 * finishes the activity and starts it again with the same intent.
 */
package com.nortario.apps.mm;

import android.os.Build;

class RecreateRunnable implements Runnable {

	final Settings settings;

	RecreateRunnable(final Settings settings) {
		super();
		this.settings = settings;
	}

	@Override
	public void run() {
		if (Build.VERSION.SDK_INT >= 11) {
			settings.recreate();
		}
		else
		{
			settings.finish();
			settings.startActivity(settings.getIntent());
		}
	}
}
