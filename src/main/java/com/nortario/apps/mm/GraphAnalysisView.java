/*
 * Parses the graphed function, hands it to AnalysisTask and shows the resulting FunctionAnalysis
 * as a two-level list beside a detail pane. onCreate builds the list, an ItemList with a
 * ResultsAdapter, and the DetailView in code, then starts the task. The task sets analysis and
 * calls showAnalysis, which builds the TextItems off the UI thread and posts them to the adapter.
 * ItemList.toggle and DetailView.showItem both take an adapter position and ignore one out of
 * range.
 */
package com.nortario.apps.mm;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.a.ResultsAdapter;
import com.e.a.tree.TreeAdapter;
import com.entertainment.nortario.apps.mm.R;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.FunctionAnalysis;
import math.base.Messages;
import math.expr.Expression;

/**
 * Shows the analysis of the graphed function (the "input" extra): domain, zeros, parity,
 * discontinuities, limits, inverse, the derivatives with the critical and inflection points and
 * the intervals of growth and curvature. AnalysisTask runs the analysis in the background; the
 * results are a tree of TextItems, where tapping a heading hides or shows its rows and shows the
 * heading's details below the list.
 */
public class GraphAnalysisView extends ActionBarActivity {

	/** Set by AnalysisTask before it calls showAnalysis. */
	FunctionAnalysis analysis;
	ItemList itemList;
	DetailView detailView;
	private ResultsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.setAppContext(this);
		setContentView(R.layout.activity_graph_analysis_view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(Messages.translate("Function analysis"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new AnalysisFinishListener(this));

		// The list and detail views are created here and added to the layout's two containers, not
		// inflated.
		itemList = new ItemList(this);
		itemList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ResultsAdapter(this, new AnalysisItemClickListener(this));
		itemList.setAdapter(adapter);
		((ViewGroup) findViewById(R.id.analysis_list)).addView(itemList);
		detailView = new DetailView(this);
		((ViewGroup) findViewById(R.id.analysis_detail)).addView(detailView);

		// A missing or unparsable input shows an error toast and closes the screen before any task
		// is started.
		String input = getIntent().getStringExtra("input");
		Expression function = input == null ? null : KeyboardFragment.parseExpression(input);
		if (function == null) {
			Toast.makeText(getApplicationContext(), Messages.get("Error") + " :(",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((TextView) findViewById(R.id.analysis_function)).setText("f = " + function.toDisplayString());
		new AnalysisTask(this, function).execute();
	}

	/**
	 * Builds the result rows from analysis and hands them to the list on the UI thread (AnalysisTask
	 * calls this from its background thread).
	 */
	void showAnalysis() {
		// items is built on the calling background thread; only the adapter calls below run on the
		// UI thread.
		final List<TextItem> items = new ArrayList<TextItem>();
		items.add(heading("Domain", analysis.getIntervalText()));
		String zeros = analysis.describeZeros();
		// An empty zeros text becomes the translated "none"; otherwise surrounding spaces are
		// trimmed.
		items.add(heading("Zeros", zeros.length() == 0 ? Messages.translate("none") : zeros.trim()));
		items.add(heading("Parity", analysis.getParityText()));
		items.add(heading("Discontinuities", analysis.describeDiscontinuities()));
		items.add(heading("Limits", analysis.describeLimits()));
		items.add(heading("Inverse", analysis.describeInverse()));

		// Under this heading come the f' line, then the critical points, then one row per
		// interval.
		TextItem first = heading("First derivative", "f' = "
				+ analysis.getFirstDerivative().toDisplayString());
		first.addChild(new TextItem(Messages.translate("Critical points") + ": "
				+ analysis.describeCriticalPoints()));
		addIntervals(first, analysis.getDerivativeIntervals(), analysis.getDerivativeSigns(),
				"increasing", "decreasing");
		items.add(first);

		TextItem second = heading("Second derivative", "f'' = "
				+ analysis.getSecondDerivative().toDisplayString());
		second.addChild(new TextItem(Messages.translate("Inflection points") + ": "
				+ analysis.describeInflectionPoints()));
		addIntervals(second, analysis.getSecondDerivativeIntervals(),
				analysis.getSecondDerivativeSigns(), "concave up", "concave down");
		items.add(second);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cleared first, so a second call replaces the rows instead of adding to them.
				adapter.clear();
				// The rows of a heading follow it, depth first, as the tree adapter lists them.
				List rows = new ArrayList();
				// Only one level is flattened, which is enough because the children built above
				// have no children of their own.
				for (TextItem item : items) {
					rows.add(item);
					rows.addAll(item.getChildren());
				}
				adapter.addAll(rows);
			}
		});
	}

	/** A top-level row with one row of text under it. */
	private static TextItem heading(String key, String text) {
		// Only the heading key is translated; the text is shown as the analysis gave it.
		TextItem item = new TextItem(Messages.translate(key));
		item.addChild(new TextItem(text));
		return item;
	}

	/**
	 * One row per interval, telling whether the function rises (falls, curves up, curves down)
	 * there: nonNegative[i] is the sign of the derivative on interval i.
	 */
	private static void addIntervals(TextItem parent, List intervals, boolean[] nonNegative,
			String positiveKey, String negativeKey) {
		// Missing data adds no rows.
		if (intervals == null || nonNegative == null)
			return;
		// Bounded by the shorter of the two, so extra entries on either side are dropped. Two
		// intervals with signs {false, true} give a "decreasing" row, then an "increasing" row.
		for (int i = 0; i < intervals.size() && i < nonNegative.length; i++) {
			parent.addChild(new TextItem(intervals.get(i) + ": "
					+ Messages.translate(nonNegative[i] ? positiveKey : negativeKey)));
		}
	}

	/**
	 * The list of result rows.
	 */
	static class ItemList extends RecyclerView {

		ItemList(Context context) {
			super(context);
		}

		/** The adapter position of a row view, or -1 if it is not a row of this list. */
		int indexOf(View row) {
			return getChildAdapterPosition(row);
		}

		/** Hides the rows under the row at this position, or shows them again. */
		void toggle(int position) {
			// Positions outside the adapter are ignored; the cast requires the list's adapter to
			// be a TreeAdapter.
			if (position >= 0 && position < getAdapter().getItemCount())
				((TreeAdapter) getAdapter()).toggle(position);
		}
	}

	/**
	 * Shows the full text of the row tapped last, with the rows under it, even while they are
	 * hidden in the list.
	 */
	class DetailView extends TextView {

		DetailView(Context context) {
			super(context);
			// 16 dp at the sides and half that above and below.
			int pad = MainActivity.dpToPx(16, context);
			setPadding(pad, pad / 2, pad, pad / 2);
			setTextColor(getResources().getColor(R.color.myTextPrimaryColorDark));
		}

		void showItem(int position) {
			// Positions outside the adapter are ignored; the casts need every node to be a
			// TextItem, as showAnalysis makes them.
			if (position < 0 || position >= adapter.getItemCount())
				return;
			TextItem item = (TextItem) adapter.getNode(position);
			StringBuilder text = new StringBuilder(item.text);
			for (Object child : item.getChildren())
				text.append('\n').append(((TextItem) child).text);
			setText(text.toString());
		}
	}
}
