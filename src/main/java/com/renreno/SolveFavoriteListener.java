/*
 * Opens a favorite as a problem to solve: it logs the click, takes the text form of the clicked
 * view's first child, which SolveRowListener supplies as the row's editor layout, parses it and
 * hands the expression and the activity to ProblemGeneratorFragment.openProblem.
 */
package com.renreno;

import android.view.View;
import android.view.ViewGroup;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.KeyboardFragment;
import com.nortario.apps.mm.MainActivity;
import com.nortario.apps.mm.ProblemGeneratorFragment;

class SolveFavoriteListener implements View.OnClickListener {

    final FavoritesFragment fragment;

    SolveFavoriteListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        MainActivity.trackEvent(
                fragment.getActivity(),
                fragment.getString(R.string.clicks),
                "Favorites",
                "Solve");
        String str = ((ViewGroup) view).getChildAt(0).toString();
        ProblemGeneratorFragment.openProblem(
                fragment.getActivity(),
                KeyboardFragment.parseExpression(str)
        );
    }

}
