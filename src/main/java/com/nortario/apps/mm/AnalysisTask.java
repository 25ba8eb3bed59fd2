/*
 * Runs a FunctionAnalysis of one expression on a background thread for the analysis screen,
 * storing it in view.analysis and calling view.showAnalysis when it succeeds. onPreExecute shows a
 * progress dialog that cannot be cancelled, doInBackground delegates to analyse, and onPostExecute
 * delegates to showResult, which closes the dialog.
 */
package com.nortario.apps.mm;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.entertainment.nortario.apps.mm.R;

import algebra.solver.FunctionAnalysis;
import math.base.Logger;
import math.base.Messages;
import math.expr.Expression;

public class AnalysisTask extends AsyncTask<String, Void, Boolean> {

	public AnalysisTask(GraphAnalysisView v, Expression e) {
		super();
		this.view = v;
		progressDialog = new ProgressDialog(v);
		this.expression = e;
	}

	final GraphAnalysisView view;

	private ProgressDialog progressDialog;

	private Expression expression;

	/**
	 * Set on the background thread and read in showResult, which decides by this flag and not by
	 * the Boolean result.
	 */
	boolean failed = false;

	protected Boolean analyse(String... params) {
		view.analysis = new FunctionAnalysis();

		try {
			view.analysis.analyze(expression);
		} catch (Exception e) {
			failed = true;
			return false;
		}
		view.showAnalysis();
		return true;
	}

	protected void showResult(Boolean result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// On failure the user sees a short error toast, the expression is logged under the graph
		// analysis tag, and the screen closes.
		if (failed) {
			Toast.makeText(view.getApplicationContext(),
					Messages.get("Error")
							+ " :(", Toast.LENGTH_SHORT)
					.show();
			Logger.logError(view.getString(R.string.graph_analysis_log),
					expression.toDisplayString());
			view.finish();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return analyse(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.setMessage(Messages.get("analysing") + "...");
		this.progressDialog.show();
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);
	}
}
