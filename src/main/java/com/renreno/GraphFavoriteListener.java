/*
 * Opens a favorite in the worksheet editor: after logging the click it parses the text form of the
 * clicked view's first child, which GraphRowListener supplies as the row's editor layout, and
 * passes the parsed expression to WorksheetFragment.openEditor.
 */
package com.renreno;

import android.view.View;
import android.view.ViewGroup;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;

import math.base.WorksheetFragment;

class GraphFavoriteListener implements View.OnClickListener {

    final FavoritesFragment fragment;

    GraphFavoriteListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.trackEvent(fragment.getActivity(), fragment.getString(R.string.clicks), "Favorites", "Graph");
        String string = ((ViewGroup) view).getChildAt(0).toString();
        WorksheetFragment.openEditor(
                KeyboardFragment.parseExpression(string),
                fragment.getActivity());
    }

}
