package math.base;

import mm.solve.step.Step;

/**
 * Receives the step the user picked in StepChoiceDialog.
 */
public interface OperationCallback {
	void onStepSelected(Step step);
}
