/*
 * Switches the keyboard fragment's tutorial to the quotient category by setting its category field
 * and then refreshing the tutorial.
 */
package com.nortario.apps.mm;

/**
 * Runnable for showing the quotient tutorial.
 * 
 * 
 */
class ShowQuotientRunnable implements Runnable {
	ShowQuotientRunnable(
			KeyboardFragment inputPane) {
		fragment = inputPane;
	}

	final KeyboardFragment fragment;

	@Override
	public void run() {
		fragment.tutorialCategory = "quotient";
		fragment.updateTutorial();
	}
}
