package com.nortario.apps.mm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runnable for switching the tutorial to the given category on a cleared
 * editor.
 * 
 * 
 */
class ApplyInputRunnable implements Runnable {
	ApplyInputRunnable(
			KeyboardFragment inputPane, String tutorialInput, Activity activity) {
		fragment = inputPane;
		input = tutorialInput;
		this.activity = activity;
	}

	final KeyboardFragment fragment;
	final String input;
	final Activity activity;

	@Override
	public void run() {
		fragment.tutorialCategory = input;
		// Clears the intent extras and the editor before refreshing, so the tutorial starts from
		// an empty input with this category.
		activity.getIntent().replaceExtras((Bundle) null);
		fragment.clearEditor();
		fragment.updateTutorial();
	}
}
