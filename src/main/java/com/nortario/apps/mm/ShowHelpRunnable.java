/*
 * Holds the fragment, the tutorial category and the activity, and when run posts an
 * ApplyInputRunnable built from them to the keyboard view.
 */
package com.nortario.apps.mm;

import android.app.Activity;

/**
 * Runnable for starting the tutorial the Help screen asked for (the "help" extra: quotient, root,
 * log, trig, ln, eq, ineq, integral or limit) on a cleared editor.
 */
class ShowHelpRunnable implements Runnable {
	ShowHelpRunnable(KeyboardFragment inputPane, String helpCategory, Activity activity) {
		fragment = inputPane;
		category = helpCategory;
		this.activity = activity;
	}

	final KeyboardFragment fragment;
	final String category;
	final Activity activity;

	@Override
	public void run() {
		// Posted once more, so the keys have been laid out when the first one is highlighted.
		fragment.keyboardView.post(new ApplyInputRunnable(fragment, category, activity));
	}
}
