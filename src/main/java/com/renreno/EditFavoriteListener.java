/*
 * Opens a favorite for editing: it logs the click, shows a new KeyboardFragment, then parses the
 * text form of the clicked view's first child and loads the parsed expression into that fragment.
 * The clicked view is the row's editor layout, which EditRowListener passes on in place of the
 * button.
 */
package com.renreno;

import android.view.View;
import android.view.ViewGroup;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;

import math.expr.Expression;

class EditFavoriteListener implements View.OnClickListener {

    final FavoritesFragment fragment;

    EditFavoriteListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.trackEvent(fragment.getActivity(), fragment.getString(R.string.clicks), "Favorites", "Edit");
        KeyboardFragment fragment1 = new KeyboardFragment();
        MainActivity.openFragment(fragment1, fragment.getActivity(), -1);
        String expr =  ((ViewGroup) view).getChildAt(0).toString();
        Expression expression =  KeyboardFragment.parseExpression(expr);
        fragment1.setExpression(expression);
    }

}
