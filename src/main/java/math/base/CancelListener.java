/*
 * Handles the Cancel button of OperationChooserFragment: it records a tracking event, sets the
 * ExpressionView font-size mode, then dismisses the dialog.
 */
package math.base;

import android.view.View;

import com.nortario.apps.mm.MainActivity;

import mm.component.ExpressionView;

/**
 * Listener for the Cancel button used in {@link OperationChooserFragment}
 */
class CancelListener implements View.OnClickListener {
	/**
	 * Fragment that supplies the activity for tracking and is dismissed on click.
	 */
	final OperationChooserFragment parent;

	CancelListener(OperationChooserFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
        MainActivity.trackEvent(parent.getActivity(), "Input", "Solve", "Cancel");
		ExpressionView.setFontSizeMode(1);
		parent.dismiss();
	}
}
