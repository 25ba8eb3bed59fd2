/*
 * Routes clicks from the graph's control buttons to the graph fragment: three button ids each map
 * to one call on its chartView, and the details button opens the analysis screen.
 */
package com.nortario.apps.mm;

import android.view.View;

import com.entertainment.nortario.apps.mm.R;

/**
 * Listen To the Controls On the Graph View.
 * 
 * 
 */
class GraphControlsListener implements View.OnClickListener {

	/**
	 * @param gf
	 *            graph fragment
	 */
	GraphControlsListener(
			GraphFragment gf) {
		fragment = gf;
	}

	final GraphFragment fragment;

	@Override
	public void onClick(View v) {
		// The checks are independent ifs, so a view with any other id does nothing.
		if (v.getId() == R.id.graph_zoom_in)
			fragment.chartView.a();
		if (v.getId() == R.id.graph_zoom_out)
			fragment.chartView.b();
		if (v.getId() == R.id.graph_zoom_normal)
			fragment.chartView.c();
		if (v.getId() == R.id.graph_details) {

			fragment.launchDetails();
		}
	}
}
