/*
 * Handles clicks on the favorites screen's floating add button by logging a click event and then
 * opening a new KeyboardFragment whose editor is cleared before it is shown, so entry starts from
 * an empty expression.
 */
package com.renreno;

import android.view.View;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;

class AddFavoriteListener implements View.OnClickListener {

	final FavoritesFragment fragment;

	AddFavoriteListener(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		MainActivity.trackEvent(fragment.getActivity(), fragment.getString(R.string.clicks), "FAB", "fv");
		KeyboardFragment fragment1 = new KeyboardFragment();
		fragment1.setActivity(fragment.getActivity());
		fragment1.clearEditor();
		MainActivity.openFragment(fragment1, fragment.getActivity(), -1);
	}

}
