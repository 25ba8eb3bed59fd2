/*
 * Calls finish() on the GeneratedProblem it was given whenever the bound view is clicked.
 */
package com.nortario.apps.mm;

import android.view.View;

class ProblemFinishListener implements View.OnClickListener {

	ProblemFinishListener(GeneratedProblem problem) {
		this.problem = problem;
	}

	final GeneratedProblem problem;

	@Override
	public void onClick(View v) {
		problem.finish();
	}
}
