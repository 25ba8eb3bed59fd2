/*
 * Builds random practice problems as parser-ready text, shows them and hands the chosen one back
 * through static fields. onCreate maps the two label extras to type and level indices, then
 * restores the saved problem text or calls newProblem. newProblem feeds generate into showProblem
 * until a text parses. generate draws all its random numbers first, then branches on type and
 * level, writing coefficients through poly, withTerms and point. problemText is what survives a
 * rotation; problem and the two request flags are the state the caller reads after finish.
 */
package com.nortario.apps.mm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;

import java.util.Random;

import math.base.Messages;
import math.expr.Expression;
import mm.component.ExpressionView;

/**
 * Shows a practice problem of the expression type and difficulty chosen on the problem generator
 * screen (the "Expression type" and "Difficulty level" extras, as translated labels). Each problem
 * is a template of its type and difficulty filled with random coefficients, chosen so that the
 * answer comes out neatly. "Solve" and "Graph" close this screen and leave the problem in the
 * statics below, which ProblemGeneratorFragment.onResume reads back; "New problem" makes another.
 */
public class GeneratedProblem extends ActionBarActivity implements View.OnClickListener {

	/** The problem shown last. */
	public static Expression problem;
	/** Set when the user asked to graph the problem. */
	public static boolean editRequested;
	/** Set when the user asked to solve the problem. */
	public static boolean solveRequested;

	/**
	 * These values are the positions of the labels in TYPE_KEYS and LEVEL_KEYS. Because of that,
	 * indexOf's results go straight to generate.
	 */
	static final int ALGEBRA = 0, TRIGONOMETRY = 1, LIMIT = 2, DIFFERENTIATION = 3, INTEGRAL = 4;
	static final int EASY = 0, MEDIUM = 1, ADVANCED = 2;

	/** The radio labels (Messages keys) of the problem generator screen, in type order. */
	private static final String[] TYPE_KEYS = { "pg_Algebra", "pg_Trigonometry", "pg_Limit",
			"pg_Differentiation", "pg_Integral" };
	/** The radio labels (Messages keys) of the problem generator screen, in difficulty order. */
	private static final String[] LEVEL_KEYS = { "pg_Easy", "pg_Medium", "pg_Advanced" };

	private final Random random = new Random();
	private int type, level;
	/** The source text of problem, as the parser reads it. */
	private String problemText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.setAppContext(this);
		setContentView(R.layout.activity_generated_problem);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(Messages.translate("Problem Generator"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new ProblemFinishListener(this));

		String typeLabel = getIntent().getStringExtra("Expression type");
		String levelLabel = getIntent().getStringExtra("Difficulty level");
		// The extras carry labels as shown on screen, not keys, so they are matched against the
		// translated keys.
		type = indexOf(TYPE_KEYS, typeLabel);
		level = indexOf(LEVEL_KEYS, levelLabel);
		((TextView) findViewById(R.id.problem_title)).setText(
				Messages.translate(TYPE_KEYS[type]) + " - " + Messages.translate(LEVEL_KEYS[level]));

		setButton(R.id.problem_new, "New problem");
		setButton(R.id.problem_graph, "Graph");
		setButton(R.id.problem_solve, "Solve");

		// Cleared on each start, so a request left from an earlier visit is not read again after
		// this screen closes.
		editRequested = false;
		solveRequested = false;
		// A rotation keeps the problem the user was looking at.
		if (savedInstanceState != null && savedInstanceState.getString("problem") != null) {
			showProblem(savedInstanceState.getString("problem"));
		} else {
			newProblem();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the text is saved; showProblem parses it again on restore.
		outState.putString("problem", problemText);
	}

	private void setButton(int id, String key) {
		Button button = (Button) findViewById(id);
		button.setText(Messages.translate(key));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.problem_new) {
			newProblem();
		} else if (id == R.id.problem_graph) {
			// Graph and Solve both just finish; only which flag is set tells the reader what was
			// asked.
			editRequested = true;
			finish();
		} else if (id == R.id.problem_solve) {
			solveRequested = true;
			finish();
		}
	}

	/** Generates a problem of the chosen type and difficulty and shows it. */
	void newProblem() {
		// A template always gives text the parser reads; the loop only guards against a slip.
		for (int i = 0; i < 10 && !showProblem(generate(type, level, random)); i++)
			;
	}

	/** Parses the text into problem and renders it; false if it does not parse. */
	private boolean showProblem(String text) {
		// On a parse failure nothing changes, so the problem shown before stays on screen and in
		// the statics.
		Expression expression = KeyboardFragment.parseExpression(text);
		if (expression == null)
			return false;
		problemText = text;
		problem = expression;
		LinearLayout container = (LinearLayout) findViewById(R.id.problem_container);
		// Emptied first so a new problem replaces the last one instead of stacking below it.
		container.removeAllViews();
		ExpressionView view = new ExpressionView(this);
		view.setExpression(expression.copy(), true, false);
		view.clearHints(view);
		container.addView(view);
		return true;
	}

	/** The index of the key whose translation is the label, or 0 (the first) if none is. */
	private static int indexOf(String[] keys, String label) {
		// A missing or unknown label matches nothing and yields 0, that is algebra or easy.
		for (int i = 0; i < keys.length; i++)
			if (Messages.translate(keys[i]).equals(label))
				return i;
		return 0;
	}

	/**
	 * The source text of a random problem of the given type and difficulty, in the syntax the
	 * keyboard writes: e.g. "3x+4=19", "tan(240°)", "lim(x_>3,(x^2-9)/(x-3))", "dif(x,x^3sinx)",
	 * "integral(2x^2+3x,x,1,3)".
	 */
	static String generate(int type, int level, Random r) {
		// All numbers are drawn before the switch: a is 2..9, b and c are ±1..9, n is 2..5, r1 and
		// r2 are ±1..6. A positive a keeps a leading term free of a sign.
		int a = pick(r, 2, 9), b = nonZero(r, 9), c = nonZero(r, 9), n = pick(r, 2, 5);
		int r1 = nonZero(r, 6), r2 = nonZero(r, 6);
		switch (type) {
		case TRIGONOMETRY: {
			String[] f = { "sin", "cos", "tan" };
			int[] basic = { 0, 30, 45, 60 };
			int[] other = { 120, 135, 150, 210, 225, 240, 300, 315, 330 };
			// Easy uses the basic angles, medium the angles in the other quadrants, advanced an
			// equation with a neat solution.
			if (level == EASY)
				return f[r.nextInt(3)] + "(" + basic[r.nextInt(basic.length)] + "\u00b0)";
			if (level == MEDIUM)
				return f[r.nextInt(3)] + "(" + other[r.nextInt(other.length)] + "\u00b0)";
			// sin x = 1/2, cos x = 1/2 or tan x = -1, scaled by a
			switch (r.nextInt(3)) {
			// With a = 3 this gives "6sin x-3=0"; the tan case gives "3tan x+3=0".
			case 0:
				return (2 * a) + "sin x-" + a + "=0";
			case 1:
				return (2 * a) + "cos x-" + a + "=0";
			default:
				return a + "tan x+" + a + "=0";
			}
		}
		// Easy is ax^2+cx at the point b, found by substitution: a = 3, c = 1, b = -2 gives
		// "lim(x_>_2,3x^2+x)".
		case LIMIT: {
			// The function starts with a positive term: no sign may follow the comma.
			if (level == EASY)
				return "lim(x_>" + point(b) + "," + poly(new int[] { a, c, 0 }) + ")";
			// For example r1 = 2 and r2 = -3 give "lim(x_>2,(x^2+x-6)/(x-2))", whose limit is 5.
			if (level == MEDIUM)
				// (x-r1)(x-r2)/(x-r1), a removable 0/0 at r1: the limit is r1-r2
				return "lim(x_>" + point(r1) + ",(" + poly(new int[] { 1, -(r1 + r2), r1 * r2 }) + ")/("
						+ poly(new int[] { 1, -r1 }) + "))";
			if (r.nextBoolean())
				// equal degrees at infinity: the limit is a/c
				return "lim(x_>inf,(" + poly(new int[] { a, b, 0 }) + ")/(" + poly(new int[] { pick(r, 1, 9), 0, c }) + "))";
			// The degree is lower on top than below, so this limit is 0.
			return "lim(x_>inf,(" + poly(new int[] { a, b }) + ")/(" + poly(new int[] { 1, 0, pick(r, 1, 9) }) + "))";
		}
		// Easy is a polynomial by the power rule: n = 4, a = 3, b = 2, c = -1 gives
		// "dif(x,3x^4+2x-1)". Medium needs the product or chain rule, advanced the quotient or
		// chain rule.
		case DIFFERENTIATION: {
			if (level == EASY)
				return "dif(x," + poly(withTerms(n, a, b, c)) + ")";
			if (level == MEDIUM)
				return r.nextBoolean() ? "dif(x,x^" + n + "sinx)"
						: "dif(x,(" + poly(new int[] { a, b }) + ")^" + n + ")";
			return r.nextBoolean() ? "dif(x,(" + poly(new int[] { a, b }) + ")/(" + poly(new int[] { 1, 0, pick(r, 1, 9) }) + "))"
					: "dif(x,sin(" + a + "x^2))";
		}
		// Easy is an indefinite ax^n+b. Medium is definite, from a lower bound of 0..2 to 1..3
		// above it. Advanced has 2ax over x^2+k, which is a times the derivative of the
		// denominator, or ax·e^x, solved by parts.
		case INTEGRAL: {
			if (level == EASY)
				return "integral(" + poly(withTerms(n, a, b)) + ",x)";
			if (level == MEDIUM) {
				int lower = pick(r, 0, 2);
				return "integral(" + poly(new int[] { a, b, 0 }) + ",x," + lower + "," + (lower + pick(r, 1, 3)) + ")";
			}
			return r.nextBoolean() ? "integral((" + (2 * a) + "x)/(x^2+" + pick(r, 1, 9) + "),x)"
					: "integral(" + a + "xe^x,x)";
		}
		default: { // ALGEBRA
			// a = 3, b = 4, r1 = 5 gives "3x+4=19".
			if (level == EASY) {
				// a x + b = c with the whole-number root r1
				return poly(new int[] { a, b }) + "=" + (a * r1 + b);
			}
			if (level == MEDIUM) {
				switch (r.nextInt(3)) {
				// r1 = 2 and r2 = -3 give "x^2+x-6=0".
				case 0:
					// roots r1 and r2
					return poly(new int[] { 1, -(r1 + r2), r1 * r2 }) + "=0";
				case 1:
					// The sign is drawn at random, and the boundary (c-b)/a need not be a whole
					// number.
					return poly(new int[] { a, b }) + (r.nextBoolean() ? "<" : ">") + c;
				// r1 = -2 gives "(x^2-4)/(x+2)".
				default:
					// simplifies to x+r1
					return "(x^2-" + (r1 * r1) + ")/(" + poly(new int[] { 1, -r1 }) + ")";
				}
			}
			// a = 2, r1 = 1, r2 = 3 give "2x^2-8x+6=0".
			if (r.nextBoolean()) {
				// a(x-r1)(x-r2) = 0
				return poly(new int[] { a, -a * (r1 + r2), a * r1 * r2 }) + "=0";
			}
			// a range whose solution is the interval between two whole numbers
			int low = Math.min(r1, r2), high = low + pick(r, 1, 5);
			// Because a > 0, the order is kept: a = 2, b = -3, low = -1, high = 2 gives
			// "-5<2x-3<1", solved by -1 < x < 2.
			return (a * low + b) + "<" + poly(new int[] { a, b }) + "<" + (a * high + b);
		}
		}
	}

	/** A whole number from min to max, both included. */
	private static int pick(Random r, int min, int max) {
		// max - min + 1 is the number of values; nextInt needs it positive, so max may not be
		// below min.
		return min + r.nextInt(max - min + 1);
	}

	/** A whole number from -max to max, other than 0. */
	private static int nonZero(Random r, int max) {
		int v = pick(r, 1, max);
		// The sign is drawn separately from the size, so both signs are equally likely and 0 never
		// comes up.
		return r.nextBoolean() ? v : -v;
	}

	/** A limit point as the keyboard writes it: a leading minus sign is written "_". */
	private static String point(int v) {
		return v < 0 ? "_" + (-v) : "" + v;
	}

	/**
	 * Coefficients for poly of degree n: first the one of x^n, then the last ones given (the
	 * lowest powers), zeros in between. withTerms(4, 3, 2, 1) is {3, 0, 0, 2, 1}, i.e. 3x^4+2x+1.
	 */
	private static int[] withTerms(int n, int leading, int... lowest) {
		// Length n+1 holds the powers n down to 0. lowest may have at most n entries; with n+1
		// entries the first write lands on k[0] and replaces the leading coefficient.
		int[] k = new int[n + 1];
		k[0] = leading;
		for (int i = 0; i < lowest.length; i++)
			k[n + 1 - lowest.length + i] = lowest[i];
		return k;
	}

	/**
	 * A polynomial in x from its coefficients, the highest power first: {2, -3, 0, 1} gives
	 * "2x^3-3x^2+1". Zero terms are left out, and coefficients of 1 and -1 are not written.
	 */
	static String poly(int[] coefficients) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < coefficients.length; i++) {
			// power counts down from length-1 to 0, so index 0 holds the highest power.
			int k = coefficients[i], power = coefficients.length - 1 - i;
			if (k == 0)
				continue;
			// A minus is always written; a plus only between terms, so the first positive term has
			// no sign.
			if (k < 0)
				s.append('-');
			else if (s.length() > 0)
				s.append('+');
			// The 1 of ±1 is dropped before x but kept for a constant, so {1, -1} gives "x-1".
			if (Math.abs(k) != 1 || power == 0)
				s.append(Math.abs(k));
			if (power > 0)
				s.append('x');
			if (power > 1)
				s.append('^').append(power);
		}
		// All zero coefficients give "0" rather than an empty string.
		return s.length() == 0 ? "0" : s.toString();
	}
}
