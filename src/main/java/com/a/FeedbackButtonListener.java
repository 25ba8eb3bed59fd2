/*
 * Moves the feedback card to its next screen when yes or no is pressed, after first forwarding the
 * click to the listener the adapter bound from the node. No opens the feedback screen. Yes opens
 * the rate/share screen, which shows either a thank-you text or the rate and share buttons.
 */
package com.a;

import android.view.View;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import math.base.Messages;

class FeedbackButtonListener implements View.OnClickListener {
	final FeedbackViewHolder holder;

	FeedbackButtonListener(FeedbackViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.request_feedback_no) {
			holder.noListener.onClick(view);

			holder.rateShareScreen.setVisibility(View.GONE);
			holder.feedbackScreen.setVisibility(View.VISIBLE);

		} else if (view.getId() == R.id.request_feedback_yes) {
			holder.yesListener.onClick(view);

			holder.feedbackScreen.setVisibility(View.GONE);
			holder.rateShareScreen.setVisibility(View.VISIBLE);
			// show the rate/share options about one time in five
			int r = (int) (5 * Math.random());
			// r is uniform over 0 to 4, so only r == 1 shows child 1, the buttons; the other four
			// values show child 0 with the thanks text.
			if (r != 1) {
				holder.rateShareScreen.getChildAt(0).setVisibility(View.VISIBLE);
				((TextView) holder.rateShareScreen.getChildAt(0)).setText(Messages
						.translate("Thank you for your submission"));
				holder.rateShareScreen.getChildAt(1).setVisibility(View.GONE);
			} else {
				holder.rateShareScreen.getChildAt(0).setVisibility(View.GONE);
				holder.rateShareScreen.getChildAt(1).setVisibility(View.VISIBLE);
			}

		}
	}
}
