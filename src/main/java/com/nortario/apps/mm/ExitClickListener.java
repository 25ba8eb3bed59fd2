package com.nortario.apps.mm;

import android.view.View;

/**
 * Exit Listener for the Keyboard exitview.
 * 
 * 
 */
class ExitClickListener implements View.OnClickListener {

	/** Keyboard Fragment */
	final KeyboardFragment fragment;

	/**
	 * @param keyboardFragment
	 *            keyboard fragment
	 */
	ExitClickListener(
			KeyboardFragment keyboardFragment) {
		this.fragment = keyboardFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
		// After finishing the activity, System.exit ends the whole process, including any other
		// activities and background work.
		System.exit(0);
	}
}
