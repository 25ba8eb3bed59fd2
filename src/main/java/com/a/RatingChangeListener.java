/*
 * Turns a user's star rating into a yes or no answer on the feedback card, then forwards the
 * rating to the listener bound from the node.
 */
package com.a;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        final FeedbackViewHolder holder;

        RatingChangeListener(FeedbackViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            // Skips programmatic changes, such as the initial setRating in the holder constructor.
            if (b) {
                // A value above 4 but below 5, such as 4.5, matches neither branch and is not
                // forwarded.
                if (v <= 4) {
                    // simulate a "no" button click with this rating
                    holder.buttonHandler.onClick(holder.noButton);
                    holder.ratingListener.onRatingChanged(ratingBar, v, b);
                } else if (v == 5) {
                        // simulate a "yes" button click with this rating
                        holder.buttonHandler.onClick(holder.yesButton);
                        holder.ratingListener.onRatingChanged(ratingBar, v, b);
                }
            }
        }
    }
