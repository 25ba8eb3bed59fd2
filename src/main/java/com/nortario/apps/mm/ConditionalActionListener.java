package com.nortario.apps.mm;

import android.view.View;

/**
 * Listener that updates the tutorial only while a showcase view is present.
 * 
 * 
 */
class ConditionalActionListener implements View.OnClickListener {

	/**
	 * @param keyboardFragment
	 *            keyboard fragment
	 */
	ConditionalActionListener(
			KeyboardFragment keyboardFragment) {
		this.fragment = keyboardFragment;
	}

	final KeyboardFragment fragment;

	@Override
	public void onClick(View v) {
		// Without a showcase view the click does nothing, so the tutorial advances only while one
		// is shown.
		if (fragment.showcaseView != null)
			fragment.updateTutorial();
	}
}
