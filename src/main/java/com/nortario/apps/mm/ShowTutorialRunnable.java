/*
 * Holds the keyboard fragment and, when run, posts a ShowQuotientRunnable for it to the keyboard
 * view.
 */
package com.nortario.apps.mm;

/**
 * Runnable for starting the first-run tutorial on the keyboard: it walks the user through typing
 * the quotient example, key by key.
 */
class ShowTutorialRunnable implements Runnable {
	ShowTutorialRunnable(KeyboardFragment inputPane) {
		fragment = inputPane;
	}

	final KeyboardFragment fragment;

	@Override
	public void run() {
		// Posted once more, so the keys have been laid out when the first one is highlighted.
		fragment.keyboardView.post(new ShowQuotientRunnable(fragment));
	}
}
