/*
 * Finds solution steps for the keyboard fragment's expression and variable on a background thread
 * and then shows them. onPreExecute shows a non-cancellable progress dialog, doInBackground calls
 * solve, which stores the list in solutions, and onPostExecute calls showSolutions, which closes
 * the dialog and either reports that nothing was found or opens an OperationChooserFragment with
 * the steps.
 */
package com.nortario.apps.mm;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.entertainment.nortario.apps.mm.R;

import java.util.List;

import math.base.Messages;
import math.base.OperationChooserFragment;
import mm.component.ExpressionView;
import math.expr.Variable;
import app.solve.StepSequence;

public class SolveTask extends AsyncTask<String, Void, Boolean> {

	public SolveTask(KeyboardFragment f, Variable variable) {
		super();
		this.fragment = f;
		progressDialog = new ProgressDialog(f.activity);
		this.variable = variable;
	}

	final KeyboardFragment fragment;

	private ProgressDialog progressDialog;

	private Variable variable;

	/**
	 * Stays null if findSteps throws; showSolutions treats null like an empty list.
	 */
	List solutions;

	protected Boolean solve(String... params) {
		try {
			solutions = StepSequence.findSteps(fragment.expression, this.variable,
					fragment.controller);
		} catch (Throwable e) {
			// A failure is only recorded as a tracking event carrying the expression text; solve
			// still returns true, and that result is not read later.
			MainActivity.trackEvent(MainActivity.getInstance(),
					"Log", "mm", fragment.expression.toString());
		}
		return true;
	}

	protected void showSolutions(Boolean result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// Missing or empty steps are tracked as No solution and shown in an info dialog with a
		// looked-up message.
		if (solutions == null || solutions.isEmpty()) {

			MainActivity.trackEvent(fragment.activity,
					"Inputs", "No solution", fragment.expression.toString());

			String message = Messages.lookup("Math cannot do anything with that input.", false, false);
			
			com.gc.materialdesign.b.a.a(fragment.activity, "Info",
					message, fragment.activity.getResources().getColor(R.color.myPrimaryColor));
		} else {
			// With steps, hints are turned off and the chooser gets the list. The controller's
			// rating resets to 0 before the chooser is shown.
			ExpressionView.showHints = false;
			OperationChooserFragment hintsFrag = new OperationChooserFragment();
			hintsFrag.configure(solutions, fragment.activity, fragment);
			fragment.controller.setRating(0);
			MainActivity.showFragment(hintsFrag, fragment.activity, 11);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return solve(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showSolutions(result);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.show();
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);
	}
}
