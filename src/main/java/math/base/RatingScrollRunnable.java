/*
 * Scrolls the worksheet list down by 100 dp, converted to pixels for the current activity, once a
 * rating change has been posted.
 */
package math.base;

import com.nortario.apps.mm.MainActivity;

class RatingScrollRunnable implements Runnable {
    final RatingChangeListener ratingChangeListener;


    RatingScrollRunnable(RatingChangeListener ratingChangeListener) {
        this.ratingChangeListener = ratingChangeListener;
    }

    @Override
    public void run() {

        ratingChangeListener.fragment.recyclerView.scrollBy(0, MainActivity.dpToPx(100.0f, ratingChangeListener.fragment.getActivity()));
    }
}
