/*
 * Invalidates the owning fragment's highlight overlay on every scroll callback, so it redraws
 * against the rows' new positions.
 */
package math.base;

import android.support.v7.widget.RecyclerView;

class WorksheetScrollListener extends RecyclerView.OnScrollListener {

	final WorksheetFragment owner;

	WorksheetScrollListener(WorksheetFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy); 
		owner.overlayView.invalidate();
	}
}
