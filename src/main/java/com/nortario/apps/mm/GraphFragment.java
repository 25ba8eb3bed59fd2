/*
 * Plots an expression, plus an optional pending expression, as line charts and lets the user zoom,
 * save, share, add a function or open an analysis of it. Setting an expression rebuilds the
 * renderer and then the dataset; both read shared x and y range fields, which fillSeries and
 * buildDataset widen as they go. Equations plot each side as its own series, integrals plot their
 * integrand and derivatives plot their first solution step. The current expression is static, so
 * it outlives any one instance, and onCreateView rebuilds the renderer and dataset when this
 * instance has none.
 */
package com.nortario.apps.mm;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entertainment.nortario.apps.mm.R;

import java.util.List;

import math.base.Messages;
import math.base.SaveFileTask;
import math.base.VariableSolver;
import math.base.WorksheetFragment;
import math.expr.Constant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Symbol;
import math.expr.Variable;
import app.model.StepException;
import algebra.steps.Substitute;
import app.solve.Step;
import app.solve.StepSequence;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphFragment extends Fragment {

	/**
	 * Shared by every instance; onCreateView and the menu test it for null to choose between the
	 * placeholder and the chart.
	 */
	private static Expression expression;

	/**
	 * Optional second function, added to the chart before the main expression and drawn in blue,
	 * with its area filled when it is an integral.
	 */
	private Expression pendingExpression;

	private static GraphFragment instance;

	private XYMultipleSeriesDataset dataset;

	private XYMultipleSeriesRenderer renderer;

	/**
	 * Clamp values used for off-chart points at asymptotes, for the ends of the y axis line and as
	 * the fallback y range.
	 */
	private int lowerBound = -10000;
	private int upperBound = 10000;

	/**
	 * Sampling range for x; fine sampling divides it by 5 and buildDataset widens it by 10, and
	 * both changes stay in the fields for later calls.
	 */
	private int minX = -100;
	private int maxX = 100;

	/**
	 * Start inverted, with min above max, so the first sample sets both; buildRenderer treats a
	 * still-inverted range as empty and uses the clamp values.
	 */
	private int minY = upperBound;
	private int maxY = lowerBound;

	/**
	 * Creates the shared instance lazily on first use and returns the same one afterwards.
	 */
	public static GraphFragment getInstance() {
		if (instance == null)
			instance = new GraphFragment();
		return instance;
	}

	final void launchDetails() {
		Intent intent = new Intent(getActivity(), GraphAnalysisView.class);
		// String concatenation turns a null expression into the text null rather than failing.
		intent.putExtra("input", expression + "");
		getActivity().startActivity(intent);
	}

	/**
	 * Applies fixed styling to the renderer built by buildRenderer; text sizes are given in sp and
	 * margins in dp and converted to pixels for the current activity. It must run after any
	 * rebuild, since a rebuild replaces the renderer.
	 */
	private void configureRenderer() {
		renderer.a(true);
		renderer.b(Color.WHITE);
		renderer.v(Color.WHITE);
		renderer.a("x");
		renderer.b("y");
		renderer.b(false);
		renderer.e(true);
		renderer.b(Align.LEFT);
		renderer.a(Align.LEFT);
		renderer.e((float) (MainActivity.spToPx(15, getActivity())));
		renderer.a((float) (MainActivity.spToPx(20, getActivity())));
		renderer.b((float) (MainActivity.spToPx(15, getActivity())));
		renderer.c((float) (MainActivity.spToPx(15, getActivity())));
		renderer.g(MainActivity.dpToPx(40, getActivity()));
		renderer.a(new int[] { 0, 0, MainActivity.dpToPx(30, getActivity()), 0 });
		renderer.f(false);
		renderer.g(true);
		renderer.f(1.0f);

		renderer.a(-1.0 * 4);
		renderer.b(1.0 * 4);
		renderer.b(1.0 * 4);
		renderer.c(-1.0 * 4);
		renderer.d(1.0 * 4);

		renderer.u(10);
		renderer.s(10);
	}

	/**
	 * Series are added in the order buildRenderer adds its series renderers: pending first, then
	 * the main expression, then the two origin lines.
	 */
	private XYMultipleSeriesDataset buildDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		if (pendingExpression != null)
			addFunctionSeries(dataset, pendingExpression);

		addFunctionSeries(dataset, expression);

		// Pads the sampled ranges by 10 each way; the fields are not reset first, so each rebuild
		// pads again. Example: maxY 40 and minX -100 become 50 and -110.
		maxY += 10;
		maxX += 10;

		minY -= 10;
		minX -= 10;

		// draw the origin x and y
		XYSeries originX = new XYSeries("Origin x");
		originX.a(minX, 0.0002);

		originX.a(-50, 0);
		originX.a(-10, 0.0001);
		originX.a(-3, 0);
		originX.a(-0.5, 0);
		originX.a(0, 0);
		originX.a(0.5, 0);
		originX.a(3, 0);
		originX.a(10, -0.0001);
		originX.a(50, 0);

		originX.a(maxX, -0.0002);
		dataset.a(originX);

		XYSeries originY = new XYSeries("Origin y");

		// The y axis line runs from 10 below minY to 10 above maxY unless those exceed twice the
		// clamp. Example: minY -60 starts it at -70, while minY -30000 starts it at -10000.
		if (Math.abs(minY) < -2 * lowerBound)
			originY.a(0.0001, minY - 10);
		else
			originY.a(0.0001, lowerBound);

		originY.a(0, 0);
		if (Math.abs(maxY) < 2 * upperBound)
			originY.a(0.0002, maxY + 10);
		else
			originY.a(0.0002, upperBound);
		dataset.a(originY);

		return dataset;
	}

	/**
	 * An equation gets a magenta series renderer at index 0 of the shared renderer, and each side
	 * is then plotted as its own series after substituteConstants; any other expression becomes
	 * one series sampled by fillSeries.
	 */
	private void addFunctionSeries(
			XYMultipleSeriesDataset dataset,
			Expression e) {

		if (e.getType() == ExpressionType.EQUATION) {
			XYSeriesRenderer renderer = new XYSeriesRenderer();
			renderer.a(Color.MAGENTA);
			this.renderer.a(0, renderer);
			addFunctionSeries(dataset,
					substituteConstants(e.getChild(0)));
			addFunctionSeries(dataset,
					substituteConstants(e.getChild(1)));
		} else {
			XYSeries series = new XYSeries(
					"Sample series Two");
			fillSeries(series, e);
			dataset.a(series);
		}
	}

	/**
	 * Samples e over minX to maxX into series and records y extremes in minY and maxY. It works on
	 * the first variable found; with none, e is evaluated once and drawn flat.
	 */
	private void fillSeries(
			XYSeries series,
			Expression e) {
		// get first variable
		Variable v = null;
		if (e.contains(ExpressionType.VARIABLE))
			v = (Variable) e
					.findFirst(ExpressionType.VARIABLE);

		series.a(e.toDisplayString());

		float interval = 0.1f;

		// Integrals are drawn by their integrand and derivatives by their first solution step; the
		// equation branch leaves e as it is.
		if (e.getType() == ExpressionType.INTEGRAL)
			e = ((Integral) e).getIntegrand();
		else if (e.getType() == ExpressionType.DIFFERENTATION)
			e = firstSolution(e);
		else if (e.getType() == ExpressionType.EQUATION) {
		}

		// Fine sampling uses a tenth of the step and shrinks the range by integer division, which
		// truncates toward zero: -110 and 110 become -22 and 22.
		if (e.needsFineSampling()) {
			interval = 0.01f;
			minX = minX / 5;
			maxX = maxX / 5;
		}

		// Without a variable the value is constant, so one evaluation is repeated at every step.
		if (v == null) {
			float y = e.evaluate();
			for (float i = minX; i <= maxX; i += interval)
				series.a(i, y);
			return;
		}

		// Kept so a definite integral's bounds narrow the range only for this sampling.
		int saveMinX = minX;
		int saveMaxX = maxX;

		// restrict graph boundaries for limits
		if (expression.getType() == ExpressionType.INTEGRAL
				&& ((Integral) expression).isDefinite()) {

			// The test reads the static main expression, not e, so any series sampled while it is
			// a definite integral gets these bounds. Numeric bounds are truncated to int: bounds
			// 0.5 and 2.9 sample from 0 to 2.
			if (((Integral) expression).getLowerBound().isNumber())
				minX = (int) ((Integral) expression).getLowerBound()
						.evaluate();
			if (((Integral) expression).getUpperBound().isNumber())
				maxX = (int) ((Integral) expression).getUpperBound()
						.evaluate();
		}

		// Holds the previous plotted y; starting at 0 means the first sample never counts as a
		// jump.
		double _y1 = 0;
		// Half a step of slack: summed float steps overshoot (0.1 twenty times is 2.0000002), and
		// without it the last sample, such as an integral's upper bound, is skipped.
		for (float i = minX; i <= maxX + interval / 2; i += interval) {
			// Each x builds a fresh substitution of a constant for the variable and evaluates one
			// advance of it.
			Substitute subs2 = new Substitute(e, v,
					new Constant(i));
			float i2 = i, j2 = 0;
			try {
				j2 = subs2.advance().evaluate();
			} catch (Exception ex) {
				// If evaluation fails, e is replaced by its first solution step and, when that
				// gives a different expression, sampling restarts into the same series; either way
				// this call stops there and the points already added remain.
				Expression next = firstSolution(e);
				if (next != e && !next.equals(e))
					fillSeries(series, next);

				return;
			}

			// asymptotes..
			if (j2 * _y1 < 0 && (Math.abs(j2) + Math.abs(_y1)) > 5) {
				// A sign change whose sizes add up to more than 5 is taken as an asymptote: one
				// clamp point just past the previous x on the previous y's side, a
				// Double.MAX_VALUE point just before the current x, and a clamp point on the other
				// side at the current x. Example: 12 then -12 gives product -144 and sum 24, a
				// jump; 3 then -1 sums to 4 and is joined normally.
				series.a(i2 - interval + 0.001,
						_y1 < 0 ? lowerBound : upperBound);
				series.a(i2 - 0.001, Double.MAX_VALUE);
				series.a(i2, _y1 > 0 ? lowerBound : upperBound);
				// Resetting to 0 makes the next product 0, so two jumps are never drawn in a row;
				// the current sample is neither plotted nor counted in the extremes.
				_y1 = 0;
			} else {
				_y1 = j2;
				// Extremes are tracked as truncated ints, so a y of 4.9 raises maxY only to 4.
				if ((int) j2 > maxY)
					maxY = (int) j2;
				if ((int) j2 < minY)
					minY = (int) j2;
				series.a(i2, j2);
			}
		}

		// restore the original boundaries
		if (expression.getType() == ExpressionType.INTEGRAL
				&& ((Integral) expression).isDefinite()) {
			// Restored only under the same definite-integral test that narrowed the range.
			minX = saveMinX;
			maxX = saveMaxX;
		}
	}

	/**
	 * Always replaces the shared instance, unlike getInstance.
	 */
	public static GraphFragment newInstance() {
		instance = new GraphFragment();
		return instance;
	}

	/**
	 * The renderer is built before the dataset, so its axis ranges come from the min and max
	 * fields as they stood before this sampling.
	 */
	public void setExpression(Expression e) {
		expression = e;
		renderer = buildRenderer();
		dataset = buildDataset();

	}

	public void setPendingExpression(Expression e, boolean drawInferedValues) {
		pendingExpression = e;
		renderer = buildRenderer();
		dataset = buildDataset();
	}

	/**
	 * Adds one series renderer per series in buildDataset's order: blue for the pending function,
	 * filled when it is an integral, red for the main one, filled for integrals, then two black
	 * origin lines.
	 */
	private XYMultipleSeriesRenderer buildRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		if (pendingExpression != null) {
			XYSeriesRenderer pendingRenderer = new XYSeriesRenderer();
			pendingRenderer.a(Color.BLUE);

			if (pendingExpression.getType() == ExpressionType.INTEGRAL) {
				pendingRenderer.b(true);
				XYSeriesRenderer.FillOutsideLine fillRange = new XYSeriesRenderer.FillOutsideLine(
						XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
				fillRange.a(Color
						.parseColor("#CC4CAF50"));
				pendingRenderer.a(fillRange);
			}

			renderer.a(pendingRenderer);

		}
		XYSeriesRenderer r = new XYSeriesRenderer();
		if (expression.getType() == ExpressionType.INTEGRAL) {
			XYSeriesRenderer.FillOutsideLine fillRange = new XYSeriesRenderer.FillOutsideLine(
					XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
			fillRange.a(Color
					.parseColor("#8033B5E5"));
			r.a(fillRange);
		}
		r.a(Color.RED);
		renderer.a(r);
		XYSeriesRenderer rx = new XYSeriesRenderer();
		rx.a(Color.BLACK);
		rx.a(false);
		renderer.a(rx);

		XYSeriesRenderer ry = new XYSeriesRenderer();
		ry.a(Color.BLACK);
		ry.a(false);
		renderer.a(ry);

		renderer.c(Color.BLACK);
		renderer.A(Color.BLACK);
		renderer.a(0, Color.BLACK);

		// Still inverted means no sample has widened the range yet, as on the first build: minY
		// 10000 and maxY -10000 become -10000 and 10000.
		if (minY > maxY) {
			maxY = upperBound;
			minY = lowerBound;
		}

		renderer.a(new double[] { minX, maxX, minY, maxY });
		// The second range is symmetric about zero and uses the larger of minY and maxY: minY -60
		// and maxY 30 give -30 to 30.
		renderer.b(new double[] { minX, maxX, -Math.max(minY, maxY),
				Math.max(minY, maxY) });
		renderer.a(true, true);

		return renderer;
	}

	/**
	 * Set in onCreateView and left null while no expression is shown, which captureChart and the
	 * grid menu item check for.
	 */
	GraphicalView chartView;

	/**
	 * Returns null when there is no chart, building the drawing cache throws, or the cache is
	 * null; otherwise it draws the watermark straight onto the view's cached bitmap and returns
	 * that bitmap.
	 */
	private Bitmap captureChart() {
		Bitmap bitmap = null;
		if (chartView == null)
			return bitmap;
		chartView.setDrawingCacheEnabled(true);
		chartView.setBackgroundColor(Color.WHITE);
		try {
			chartView.buildDrawingCache();
		} catch (RuntimeException e) {
			return bitmap;
		}

		bitmap = chartView.getDrawingCache();

		if (bitmap == null)
			return bitmap;

		Canvas bitmapCanvas = new Canvas(bitmap);
		WorksheetFragment.drawWatermark(bitmapCanvas,
				getActivity());

		return bitmap;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// The main menu is inflated fresh each time; items that need an expression stay hidden
		// until one is set.
		menu.clear();

		inflater.inflate(R.menu.main, menu);

		menu.findItem(R.id.menu_camera).setVisible(
				false);
		menu.findItem(R.id.menu_ic_chart)
				.setVisible(
						false);
		menu.findItem(R.id.menu_ic_add_function)
				.setVisible(
						expression != null);
		menu.findItem(R.id.menu_ic_save).setVisible(
				expression != null);
		menu.findItem(R.id.menu_ic_grid).setVisible(
				expression != null);
		menu.findItem(R.id.menu_share).setVisible(
				expression != null);

		MainActivity.prepareMenu(menu);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.dashboard_chart,
						container, false);

		setHasOptionsMenu(true);

		((TextView) view.findViewById(R.id.nothing_to_show))
				.setText(Messages.lookup("Please_enter", false, false));

		// With no expression only the placeholder is shown; the chart, the button listeners and
		// the drawer selection are all skipped.
		if (expression == null)
			view.findViewById(R.id.nothing_to_show).setVisibility(View.VISIBLE);
		else {
			if (expression.isAnalysisUnsupported())
				view.findViewById(R.id.graph_details).setVisibility(View.INVISIBLE);
			else
				view.findViewById(R.id.graph_details).setVisibility(View.VISIBLE);

			// Keeps drawer item 2 selected while the graph shows; the drawer fragment is used
			// without a null check, so it must be present.
			NavigationDrawerFragment drawer = (NavigationDrawerFragment) getFragmentManager().findFragmentById(
					R.id.fragment_drawer);
			if (drawer.getSelectedPosition() != 2)
				drawer.selectItem(2);

			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					Messages.lookup("Graph", false, false));

			// parameters
			if (renderer == null) {
				// The static expression survives while a new instance has no renderer, so both are
				// rebuilt here; a pending expression this instance already holds is applied as
				// well.
				setExpression(expression);
				if(pendingExpression != null)
					setPendingExpression(pendingExpression, true);
			}

			// Styling comes after any rebuild, since a rebuild replaces the renderer.
			configureRenderer();

			chartView = null;
			if (chartView == null) {
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.dashboard_chart_layout);
				// The chart goes in at index 0 of the layout, ahead of any views the layout
				// already holds.
				chartView = ChartFactory
						.a(getActivity(), dataset, renderer);
				renderer.f(100);
				layout.addView(chartView, 0,
						new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
			} else {
				chartView.d();
			}

			// One listener serves all four buttons and tells them apart by view id.
			final GraphControlsListener l = new GraphControlsListener(this);
			((ImageButton) view.findViewById(R.id.graph_zoom_in))
					.setOnClickListener(l);
			((ImageButton) view.findViewById(R.id.graph_zoom_out))
					.setOnClickListener(l);
			((ImageButton) view.findViewById(R.id.graph_zoom_normal))
					.setOnClickListener(l);
			((ImageButton) view.findViewById(R.id.graph_details))
					.setOnClickListener(l);

			MainActivity.trackScreen(getActivity(), "GraphFragment");
		}

		return view;
	}

	/**
	 * Replaces an expression by the result of its first solution step, or by
	 * the equation's result when no step is available.
	 * 
	 * @param e
	 *            Expression to be replaced.
	 * @return Resulting expression.
	 */
	private Expression firstSolution(Expression e) {
		// For equations the steps are sought for the first variable; other expressions pass no
		// variable.
		List<Step> solutions = StepSequence.findSteps(
				e,
				e.getType() == ExpressionType.EQUATION ? (Variable) e.findFirst(ExpressionType.VARIABLE)
						: null,
				null);

		// With no steps, only an Equation is replaced by its result. If the first step throws
		// StepException, e is returned unchanged.
		if (solutions.size() > 0) {
			try {
				return solutions.get(0).advance();
			} catch (StepException ex) {
			}
		} else if (e.getType() == ExpressionType.EQUATION)
			e = ((Equation) e).getResult();

		return e;
	}

	/**
	 * Only a variable-free expression is changed: the first constant found is replaced by name
	 * through VariableSolver, and otherwise e is returned as given.
	 */
	private Expression substituteConstants(Expression e) {
		if (e.findFirst(ExpressionType.VARIABLE) == null) {
			Symbol c = (Symbol) e.findFirst(ExpressionType.CONSTANT);
			if (c != null)
				e = VariableSolver.replaceMatchingConstant(e, c.getName());
		}
		return e;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return false after their action; any other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_ic_add_function:
			MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar",
					"Graph_add_function");
			showAddFunction();

			break;
		case R.id.menu_share:
			MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar", "Graph_share");

			WorksheetFragment.shareBitmap(captureChart(), getActivity());
			break;
		case R.id.menu_ic_save:
			MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar", "Graph_save");

			saveBitmap((Context) null);
			break;
		case R.id.menu_ic_grid:
			MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar", "Graph_grid");
			// Grid toggling needs a chart to redraw; without one the item does nothing.
			if (chartView != null) {
				if (renderer.m())
					renderer.e(false);
				else
					renderer.e(true);
				chartView.d();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;

	}

	/**
	 * The context argument only picks the toast's context; the menu passes null, so the activity
	 * is used.
	 */
	private void saveBitmap(Context c) {
		Bitmap bitmap = captureChart();
		
		if (bitmap == null) {
			Toast.makeText(
					c != null ? c : getActivity(),
					Messages.lookup("Failed_to_save_the_file", false, false),
					Toast.LENGTH_LONG).show();
		} else {
			new SaveFileTask(bitmap, getActivity()).execute();
		}
	}

	/**
	 * Opens a new keyboard fragment with a boolean argument set to true under a fixed key, passing
	 * 13 to showFragment.
	 */
	private void showAddFunction() {
		KeyboardFragment inputPane = new KeyboardFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("2131493224", true);

		inputPane.setArguments(bundle);
		MainActivity
				.showFragment(inputPane,
						getActivity(), 13);
	}
}
