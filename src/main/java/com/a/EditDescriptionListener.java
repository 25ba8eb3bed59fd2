/*
 * Opens a dialog where the user can propose a corrected description for a step. The dialog is
 * given the step text and a TranslationClickListener that submits the correction.
 */
package com.a;

import android.graphics.Color;
import android.view.View;

import math.base.Messages;

final class EditDescriptionListener implements View.OnClickListener {

	private View.OnClickListener newTranslationListener(String text) {
		return new TranslationClickListener(this, text);
	}

	@Override
	public void onClick(View v) {
		// The adapter sets this tag to the step text before it attaches this listener, so the tag
		// is never empty when clicked.
		String text = v.getTag().toString();
		com.gc.materialdesign.b.a.a(
				ResultsAdapter.context,
				Messages.translate("Edit description"),
				text,
				Color.DKGRAY,
				Messages.translate("Cancel"),
				Messages.translate("Contribute"),
				Messages.translate("Write here the correct description"),
				newTranslationListener(text),
				Messages.translate("Thank you for your submission"));
	}

}
