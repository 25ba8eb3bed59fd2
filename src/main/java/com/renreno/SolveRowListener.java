/*
 * Forwards a row's Solve button click to the adapter's solve listener, passing the row's editor
 * layout rather than the button so the listener can read the expression shown there.
 */
package com.renreno;

import android.view.View;

class SolveRowListener implements View.OnClickListener {
    final FavoritesAdapter adapter;
    final FavoriteRowHolder holder;

    public SolveRowListener(FavoritesAdapter adapter, FavoriteRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.onSolveClick.onClick(holder.editorLayout);
    }
}
