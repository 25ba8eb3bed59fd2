/*
 * Builds the help screen's buttons and routes their taps by tag. onCreate adds one tutorial button
 * per entry of the paired CATEGORIES and TITLES arrays, and wires the three layout buttons for the
 * info screens. Each button carries its target in its tag, either a String category or an activity
 * Class, and onClick tells the two apart by the tag's type.
 */
package com.nortario.apps.mm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import math.base.Messages;

/**
 * Help screen: one button per keyboard tutorial, and the About, Credits and Translations screens.
 * A tutorial button starts MainActivity with the tutorial's category as the "help" extra; the
 * keyboard then walks the user through typing that category's example.
 */
public class Help extends ActionBarActivity implements View.OnClickListener {

	/** The tutorial categories KeyboardFragment.updateTutorial knows, in the order shown. */
	static final String[] CATEGORIES = { "quotient", "root", "log", "trig", "ln", "eq", "ineq",
			"integral", "limit" };

	/** The button label (a Messages key) of each category. */
	static final String[] TITLES = { "Fractions", "Roots", "Logarithms", "Trigonometry",
			"Natural logarithm", "Equations", "Inequalities", "Integrals", "Limits" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(Messages.translate("m_Help"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new HelpFinishListener(this));

		((TextView) findViewById(R.id.help_intro)).setText(
				Messages.translate("Tap a topic to see, key by key, how to type an example of it."));
		LinearLayout topics = (LinearLayout) findViewById(R.id.help_topics);
		// TITLES is read with the same index, so the two arrays must have equal length and
		// matching order.
		for (int i = 0; i < CATEGORIES.length; i++) {
			Button button = new Button(this);
			button.setText(Messages.translate(TITLES[i]));
			// The tag carries the category to onClick, so one listener serves every tutorial
			// button.
			button.setTag(CATEGORIES[i]);
			button.setOnClickListener(this);
			topics.addView(button);
		}
		setScreenButton(R.id.help_about, "About", About.class);
		setScreenButton(R.id.help_credits, "Credits", Credits.class);
		setScreenButton(R.id.help_credits_lang, "Translations", CreditsLang.class);
	}

	private void setScreenButton(int id, String title, Class screen) {
		Button button = (Button) findViewById(id);
		button.setText(Messages.translate(title));
		// A Class tag marks a screen button, which onClick opens instead of starting a tutorial.
		button.setTag(screen);
		button.setOnClickListener(this);
	}

	/**
	 * A tutorial button restarts the keyboard screen with its category; a screen button opens that
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Class) {
			startActivity(new Intent(this, (Class) v.getTag()));
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("help", (String) v.getTag());
			// The running MainActivity is replaced, so the keyboard starts afresh with the tutorial.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Help closes too, so going back from the tutorial does not return here.
			finish();
		}
	}
}
