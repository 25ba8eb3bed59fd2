/*
 * Screen that lists saved favorite expressions. onCreateView wires a FavoritesAdapter over the
 * items list, the add button and the row action listeners, shows a blocking progress dialog and
 * starts LoadFavoritesTask, which fills items from shared preferences and dismisses the dialog.
 * Removals made through the adapter are written back to preferences in onPause when the adapter
 * reports a change.
 */
package com.renreno;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.NavigationDrawerFragment;
import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;

import math.base.Messages;

public class FavoritesFragment extends Fragment {
	FavoritesAdapter adapter;
	private View rootView;
	private SwipeListView swipeList;
	ArrayList items;
	ProgressDialog progressDialog;

	/**
	 * Hides the list and the add button (8 is View.GONE) and shows the empty-favorites panel (0 is
	 * View.VISIBLE) with translated texts. LoadFavoritesTask calls this when the archive holds no
	 * entries.
	 */
	final void showEmptyState() {
		swipeList.setVisibility(8);
		rootView.findViewById(R.id.no_favorites).setVisibility(0);
		((TextView) rootView.findViewById(R.id.fv_you_havent)).setText(Messages
				.translate("You_haven\\t_added_any_favorites_yet!", false, false));
		((TextView) rootView.findViewById(R.id.favorites_hint)).setText(Messages
				.translate("Use_the_following_buttons_to_add_a_problem_to_your_history", false, false));
		rootView.findViewById(R.id.favorites_fab).setVisibility(8);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared and inflated again from the main menu, then the actions not used on
		// this screen are hidden before the shared preparation step.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
		menu.findItem(R.id.menu_camera).setVisible(false);
		menu.findItem(R.id.menu_ic_chart).setVisible(false);
		menu.findItem(R.id.menu_ic_add_function).setVisible(false);
		menu.findItem(R.id.menu_ic_save).setVisible(false);
		menu.findItem(R.id.menu_share).setVisible(false);
		menu.findItem(R.id.menu_ic_grid).setVisible(false);
		menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(false);

		MainActivity.prepareMenu(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.favorites, container, false);
		NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.fragment_drawer);
		// 4 is the favorites entry of the navigation drawer
		if (drawerFragment.getSelectedPosition() != 4) {
			drawerFragment.selectItem(4);
		}
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(Messages.translate("Favorites", false, false));
		swipeList = (SwipeListView) rootView.findViewById(R.id.favorites_swipe_list);
		MainActivity.trackScreen(getActivity(), "Favorites");
		// A new empty list is created on each view creation; the adapter holds this same instance,
		// so the load task and the listeners change what the list shows.
		items = new ArrayList();
		adapter = new FavoritesAdapter(getActivity(), items);
		FloatingActionButton fb = (FloatingActionButton) rootView.findViewById(R.id.favorites_fab);
		fb.setOnClickListener(new AddFavoriteListener(this));

        EditFavoriteListener editListener =  new EditFavoriteListener(this);
        SolveFavoriteListener solveListener = new SolveFavoriteListener(this);
        GraphFavoriteListener graphListener = new GraphFavoriteListener(this);
        adapter.setButtonListeners(editListener,solveListener,graphListener);
		swipeList.setSwipeListViewListener(new FavoriteSwipeListener(this));
		swipeList.setAdapter(adapter);
		// Not cancelable, so the screen stays blocked until LoadFavoritesTask dismisses the dialog
		// in onPostExecute and nulls this field.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("loading");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new LoadFavoritesTask(this).execute();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves only after a row was removed through its remove button; the archive string
		// replaces the whole stored value under the expressionsArchive key, and apply writes it
		// asynchronously.
		if (adapter.isModified()) {
			String text = adapter.toArchiveString();
			SharedPreferences preferences = KeyboardFragment.getPreferences(this.getActivity());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(getActivity().getString(R.string.expressionsArchive), text);

			editor.apply();
		}
	}
}
