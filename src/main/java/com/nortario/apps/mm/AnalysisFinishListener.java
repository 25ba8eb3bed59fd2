/*
 * Finishes the analysis activity it was given whenever the view it listens to is clicked.
 */
package com.nortario.apps.mm;

import android.view.View;

class AnalysisFinishListener implements View.OnClickListener {

	AnalysisFinishListener(GraphAnalysisView v) {
		this.view = v;
	}

	final GraphAnalysisView view;

	@Override
	public void onClick(View v) {
		view.finish();
	}
}
