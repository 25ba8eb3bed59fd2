/*
 * Reacts to swipe list events for the favorites list: dismissals remove the affected entries from
 * the fragment's list and refresh the adapter, while the other callbacks are empty or only write
 * debug log lines under the "swipe" tag.
 */
package com.renreno;

import android.util.Log;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;

class FavoriteSwipeListener extends BaseSwipeListViewListener {

    final FavoritesFragment outer;

    FavoriteSwipeListener(FavoritesFragment fragment) {
        outer = fragment;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int position) {
        Log.d("swipe", String.format("onClickFrontView %d", new Object[] { Integer.valueOf(position) }));
    }

    @Override
    public void onMove(int position, float velocity) {
    }

    @Override
    public void onStartOpen(int position, int direction, boolean action) {
        Log.d("swipe", String.format("onStartOpen %d - action %d", new Object[] { Integer.valueOf(position), Integer.valueOf(direction) }));
    }

    @Override
    public void a(int position, boolean action) {
    }

    // Drops the dismissed rows from the backing list
    @Override
    public void onDismiss(int[] positions) {
        // Positions are removed one by one in the order given, by index into the same list the
        // adapter shows. The adapter's modified flag is not set here, so this removal alone does
        // not make onPause save the archive.
        for (int i : positions)
            outer.items.remove(i);

        outer.adapter.notifyDataSetChanged();
    }

    @Override
    public void b(int position) {
        Log.d("swipe", String.format("onClickBackView %d", new Object[] { Integer.valueOf(position) }));
    }

    @Override
    public void b(int position, boolean action) {
    }

    @Override
    public void c(int position, boolean action) {
        Log.d("swipe", String.format("onStartClose %d", new Object[] { Integer.valueOf(position) }));
    }
}
