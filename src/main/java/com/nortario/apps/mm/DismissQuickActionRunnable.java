/*
 * When run, calls c() on the quick-action object given at construction; the keyboard fragment is
 * kept alongside it.
 */
package com.nortario.apps.mm;

/**
 * Runnable for dismissing quick action menus.
 * 
 * 
 */
class DismissQuickActionRunnable implements Runnable {

	DismissQuickActionRunnable(KeyboardFragment kf, com.quick_action.i qa) {
		this.fragment = kf;
		this.quickAction = qa;
	}

	final KeyboardFragment fragment;
	final com.quick_action.i quickAction;

	@Override
	public void run() {
		quickAction.c();
	}
}
