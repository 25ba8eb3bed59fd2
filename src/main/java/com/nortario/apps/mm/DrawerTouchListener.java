/*
 * Touch handler for one drawer row. It marks the row as highlighted on press and clears the
 * highlight on release or cancel.
 */
package com.nortario.apps.mm;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

class DrawerTouchListener implements View.OnTouchListener {

	final DrawerAdapter adapter;
	final int position;

	DrawerTouchListener(final DrawerAdapter adapter, final int position) {

		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {

		switch(e.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				adapter.setHighlightedPosition(
						position);
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				adapter.setHighlightedPosition(
						RecyclerView.NO_POSITION);
				break;
			}
		}

		// Returning false leaves the event unconsumed, so the row's click listener still fires.
		return false;
	}
}
