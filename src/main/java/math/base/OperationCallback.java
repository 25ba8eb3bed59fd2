/*
 * Callback that hands a chosen solving Step back to its listener.
 */
package math.base;

import app.solve.Step;

public interface OperationCallback {
	void onStepSelected(Step step);
}
