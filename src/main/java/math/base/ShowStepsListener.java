/*
 * Handles the Show steps button: after tracking and dismissing the chooser, it hands the Step
 * whose index matches the first checked radio button to the fragment's static callback.
 */
package math.base;

import android.view.View;
import android.widget.RadioButton;

import com.nortario.apps.mm.MainActivity;

import app.solve.Step;

/**
 * Listener for "Show steps" button in {@link OperationChooserFragment}
 */
class ShowStepsListener implements View.OnClickListener {
	final OperationChooserFragment parent;

	ShowStepsListener(OperationChooserFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
        MainActivity.trackEvent(parent.getActivity(), "Input", "Solve", "Show steps");
        parent.dismiss();

        // Stays 0 when no button is checked, so the first expression is chosen.
        int radioId = 0;

        for (int i = 0; i < parent.radioButtons.size(); i++) {
            RadioButton radioButton = (RadioButton) parent.radioButtons.get(i);
            if (radioButton.isChecked()) {
                radioId = i;
                break;
            }
        }

        // Relies on radioButtons and expressions sharing indices, with that entry being a Step.
        OperationChooserFragment.callback.onStepSelected((Step) OperationChooserFragment.expressions.get(radioId));

	}
}
