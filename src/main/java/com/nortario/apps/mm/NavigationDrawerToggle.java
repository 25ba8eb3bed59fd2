/*
 * Drawer toggle that keeps the toolbar title and the options menu in step with the drawer. Opening
 * the drawer shows the app name and, the first time only, saves that the user has seen the drawer.
 * Closing it restores the title of the fragment's current item, and both paths rebuild the options
 * menu.
 */
package com.nortario.apps.mm;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.entertainment.nortario.apps.mm.R;

class NavigationDrawerToggle extends ActionBarDrawerToggle {

	final NavigationDrawerFragment fragment;
	final Toolbar toolbar;

	NavigationDrawerToggle(
			final NavigationDrawerFragment fragment, Activity activity,
			DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes,
			Toolbar toolbar1) {

		super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.fragment = fragment;
		// The title is changed on toolbar1, not on the toolbar passed to the superclass.
		this.toolbar = toolbar1;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		toolbar.setTitle(R.string.app_name);
		// The super call and the title change run even when the fragment is detached; the code
		// below uses getActivity, so it needs the fragment attached.
		if (!fragment.isAdded()) {
			return;
		}

		// The flag is saved as the string "true" under navigation_drawer_learned, and only on the
		// first opening.
		if (!fragment.learnedDrawer) {
			fragment.learnedDrawer = true;
			NavigationDrawerFragment.saveSetting(fragment.getActivity(), "navigation_drawer_learned", "true");
		}

		fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		// Restores the title of the selected item. currentPosition must be a valid index
		// into items.
		toolbar.setTitle(((DrawerItem) fragment.items.get(fragment.currentPosition)).getTitle());
		if (!fragment.isAdded()) {
			return;
		}

		fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
	}
}
