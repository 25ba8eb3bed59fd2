/*
 * Sends a typed description correction as a report, pairing the original text under the
 * translation label with the user's input.
 */
package com.a;

import android.view.View;
import android.widget.EditText;

import com.nortario.apps.mm.MainActivity;

import math.base.Messages;

class TranslationClickListener implements View.OnClickListener {

	final EditDescriptionListener owner;
	final String text;

	TranslationClickListener(EditDescriptionListener owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void onClick(View view) {
		// The view passed in must be an EditText, or the cast throws.
		MainActivity.report(ResultsAdapter.context, "Translation", Messages.getTranslationLabel()
				+ ": " + text, ((EditText) view).getText().toString());
	}
}
