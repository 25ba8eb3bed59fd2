/*
 * Runnable that syncs the fragment's drawer toggle indicator with the drawer's current open or
 * closed state.
 */
package com.nortario.apps.mm;

class NavigationDrawerRunnable implements Runnable {

	final NavigationDrawerFragment fragment;

	NavigationDrawerRunnable(final NavigationDrawerFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public void run() {

		fragment.drawerToggle.syncState();
	}
}
