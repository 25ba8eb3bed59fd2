/*
 * Stores each new rating-bar value in the worksheet's static rating, which is shared by all
 * fragments, then posts a scroll of the list to run on its next pass.
 */
package math.base;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final WorksheetFragment fragment;


    RatingChangeListener(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        WorksheetFragment.rating = v;
        fragment.recyclerView.post(new RatingScrollRunnable(this));

    }
}
