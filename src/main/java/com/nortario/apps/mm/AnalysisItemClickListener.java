/*
 * On a click, finds the clicked view's position in the analysis item list, shows that item in the
 * detail view, then toggles it in the list.
 */
package com.nortario.apps.mm;

import android.view.View;

class AnalysisItemClickListener implements View.OnClickListener {

	AnalysisItemClickListener(GraphAnalysisView v) {
		this.view = v;
	}

	final GraphAnalysisView view;

	@Override
	public void onClick(View v) {
		int itemIndex = view.itemList.indexOf(v);
		view.detailView.showItem(itemIndex);
		view.itemList.toggle(itemIndex);
	}
}
