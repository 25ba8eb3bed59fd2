/*
 * Click handler for one drawer row. It passes its fixed position to the adapter's item click
 * listener and does nothing when no listener is set.
 */
package com.nortario.apps.mm;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {

	final DrawerAdapter adapter;
	final int position;

	DrawerClickListener(final DrawerAdapter adapter, final int position) {

		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		if (adapter.listener != null) {

			adapter.listener.onItemClick(position);
		}
	}
}
