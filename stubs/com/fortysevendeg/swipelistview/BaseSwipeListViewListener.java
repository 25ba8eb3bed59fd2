// A small stand-in for the SwipeListView library's BaseSwipeListViewListener, written from this
// app's calls (FavoriteSwipeListener). The obfuscated member names are the ones the app overrides.
package com.fortysevendeg.swipelistview;

/**
 * Receives the swipes of a SwipeListView; every method does nothing unless overridden. Positions
 * are adapter positions.
 */
public class BaseSwipeListViewListener {

    /** onListChanged: the adapter's data changed (open rows have been closed). */
    public void a() {
    }

    /** onClickFrontView. */
    public void a(int position) {
    }

    /** onClickBackView. */
    public void b(int position) {
    }

    /** onOpened: the row is open, its front moved off to the right when toRight. */
    public void a(int position, boolean toRight) {
    }

    /** onClosed: the row is closed again; fromRight tells the side it was open to. */
    public void b(int position, boolean fromRight) {
    }

    /** onStartClose: a swipe of an open row has begun. */
    public void c(int position, boolean right) {
    }

    /** The front of the row moved; x is its offset in pixels. */
    public void onMove(int position, float x) {
    }

    /** A swipe of a closed row has begun; action is 0 (reveal), right the swipe's direction. */
    public void onStartOpen(int position, int action, boolean right) {
    }

    /** Rows swiped away; this list view only reveals, so it does not call this. */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
