/*
 * Deletes one row when its remove button is clicked: the row is greyed, the entry at the position
 * captured when the row was bound is removed by index, and the modified flag is set so
 * FavoritesFragment.onPause saves the shortened archive.
 */
package com.renreno;

import android.graphics.Color;
import android.view.View;

class RemoveRowListener implements View.OnClickListener {

    final FavoritesAdapter adapter;
    final View rowView;
    final int position;

    RemoveRowListener(FavoritesAdapter adapter, View rowView, int position) {
        this.adapter = adapter;
        this.rowView = rowView;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        rowView.setBackgroundColor(Color.GRAY);
        adapter.items.remove(position);
        adapter.modified = true;
        adapter.notifyDataSetChanged();
    }
}
