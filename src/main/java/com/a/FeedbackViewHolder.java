/*
 * Builds a three-screen feedback card: a star rating with yes and no buttons on the first screen,
 * rate and share buttons on the second, and a send-feedback button on the third. The rating bar
 * and both answer buttons go through handlers that hold this holder. Those handlers switch screens
 * and then call the listeners the adapter stores on the holder when binding. All labels are filled
 * from the translation table once, at creation.
 */
package com.a;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.views.ButtonFlat;

import math.base.Messages;

public class FeedbackViewHolder extends RecyclerView.ViewHolder {

	/**
	 * The adapter assigns these at each bind. The handlers call them on user input, so they must
	 * be set before the row can be touched.
	 */
	public RatingBar.OnRatingBarChangeListener ratingListener;
	public View.OnClickListener noListener, yesListener;
	/**
	 * Field initializers run before the constructor body, so these handlers already exist when the
	 * constructor attaches them.
	 */
	RatingBar.OnRatingBarChangeListener ratingChangeHandler = new RatingChangeListener(
			this);
	View.OnClickListener buttonHandler = new FeedbackButtonListener(this);
	final ButtonFlat yesButton;
	final ButtonFlat noButton;
	public ButtonFlat rateButton;
	public ButtonFlat shareButton;
	public ButtonFlat sendFeedbackButton;
	LinearLayout firstScreen;
	LinearLayout rateShareScreen;
	LinearLayout feedbackScreen;

	public FeedbackViewHolder(View b) {
		super(b);

		RatingBar rating = (RatingBar) b.findViewById(R.id.ratingBar);
		LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(
				ResultsAdapter.context.getResources().getColor(R.color.myPrimaryColor),
				PorterDuff.Mode.SRC_ATOP);

		rating.setOnRatingBarChangeListener(ratingChangeHandler);
		// The listener is attached first, but a programmatic setRating reports fromUser as false,
		// so the handler ignores this initial value.
		rating.setRating(ResultsAdapter.defaultRating);

		yesButton = (ButtonFlat) b.findViewById(R.id.request_feedback_yes);
		yesButton.setOnClickListener(buttonHandler);

		noButton = (ButtonFlat) b.findViewById(R.id.request_feedback_no);
		noButton.setOnClickListener(buttonHandler);

		rateButton = (ButtonFlat) b.findViewById(R.id.request_feedback_rate);
		shareButton = (ButtonFlat) b.findViewById(R.id.request_feedback_share);
		sendFeedbackButton = (ButtonFlat) b
				.findViewById(R.id.request_feedback_send_fb);

		firstScreen = (LinearLayout) b.findViewById(R.id.first_screen);
		rateShareScreen = (LinearLayout) b
				.findViewById(R.id.sec_screen_rate_share);
		feedbackScreen = (LinearLayout) b.findViewById(R.id.third_screen_feedback);

		((TextView) b.findViewById(R.id.request_feedback_msg)).setText(Messages
				.translate("was_this_helpful"));
		((TextView) b.findViewById(R.id.request_feedback_good_to_hear))
				.setText(Messages.translate("rf_good_to_hear"));
		((TextView) b.findViewById(R.id.can_we_make_better)).setText(Messages
				.translate("rf_can_we_make_better"));
		rateButton.setText(Messages.translate("Rate"));
		shareButton.setText(Messages.translate("m_Share"));
		sendFeedbackButton.setText(Messages.translate("m_Send_feedback"));

	}
}
