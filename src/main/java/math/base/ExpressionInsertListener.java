/*
 * Inserts a structured math view, such as an exponent, fraction, root, log, limit, integral or
 * differential, at the focused statement pane of a container. On click, it notifies the supplied
 * listener, builds the view named by viewType, follows the focus chain down to the active
 * StatementPane, then either appends a new expression at the end of the container or splits the
 * active pane at the cursor around the new view. Each StatementPane points to its next pane, and
 * the code keeps that chain linked through the inserted view.
 */
package math.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import mm.component.DifferentialView;
import mm.component.ExponentView;
import mm.component.ExpressionView;
import mm.component.FractionView;
import mm.component.IntegralView;
import mm.component.LimitView;
import mm.component.LnView;
import mm.component.LogView;
import mm.component.RootView;

public class ExpressionInsertListener implements View.OnClickListener
{
	/**
	 * Key chosen at construction; createView matches it against a view's simple class name, some
	 * with a suffix such as "2" or "defined".
	 */
	private String viewType;
	private final LinearLayout container;
	private Context context;
	private View.OnClickListener clickListener = null;

	public ExpressionInsertListener(String viewType, Context context, LinearLayout container, View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
		this.context = context;
		this.container = container;
		this.viewType = viewType;
	}

	/**
	 * Maps viewType to a new view under the given parent; a "2" suffix picks a variant, such as
	 * the second ExponentView constructor or a RootView with a blank index. Any other key yields
	 * null.
	 */
	protected ExpressionView createView(ExpressionView parent)
	{
		if (viewType.equals(ExponentView.class.getSimpleName()))
			return new ExponentView(context, parent);
		else if (viewType.equals(ExponentView.class.getSimpleName() + "2"))
			return new ExponentView(context, parent, true);
		else if (viewType.equals(FractionView.class.getSimpleName()))
			return new FractionView(context, parent);
		else if (viewType.equals(LimitView.class.getSimpleName()))
			return new LimitView(context, parent);
		else if (viewType.equals(RootView.class.getSimpleName() + "2"))
			return new RootView(context, parent, " ");
		else if (viewType.equals(RootView.class.getSimpleName()))
			return new RootView(context, parent);
		else if (viewType.equals(LnView.class.getSimpleName()))
			return new LnView(context, parent);
		else if (viewType.equals(LogView.class.getSimpleName()))
			return new LogView(context, parent);
		else if (viewType.equals(IntegralView.class.getSimpleName()))
			return new IntegralView(context, parent, null, false);
		else if (viewType.equals(IntegralView.class.getSimpleName() + "defined"))
			return new IntegralView(context, parent, null, true);
		else if (viewType.equals(DifferentialView.class.getSimpleName()))
			return new DifferentialView(context, parent);
		else if (viewType.equals(DifferentialView.class.getSimpleName() + "2"))
			return new DifferentialView(context, parent, 2);
		return null;
	}

	@Override
	public void onClick(View view)
	{
		// The supplied listener is called first, with a null view, before anything is inserted.
		clickListener.onClick(null);

		// Passed only as the parent to createView; this view is not added to the layout here.
		ExpressionView expressionView = new ExpressionView(context);
		ExpressionView parent;
		ExpressionView internalExpressionView = createView(expressionView);
		// Links the inserted view's own statement panes before they are joined to the surrounding
		// chain.
		internalExpressionView.linkStatementPanes();

		View currentFocus = container.getFocusedChild();
		ExpressionView newExpression = new ExpressionView(context);

		newExpression.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		newExpression.setOrientation(LinearLayout.HORIZONTAL);
		newExpression.setGravity(Gravity.CENTER);
		// The wrapper's default pane leaves the layout, but the top-level branch still uses it as
		// the chain target and gives it tag 1.
		newExpression.removeView(newExpression.statementPane);

		parent = null;

		// Walks down through focused children until a StatementPane is reached; parent ends as the
		// deepest ExpressionView passed on the way, or null if none was passed.
		while (!(currentFocus instanceof StatementPane))
		{
			if (currentFocus == null) // No statement pane has focus.
				return;
			else if (currentFocus instanceof ExpressionView)
			{
				parent = (ExpressionView) currentFocus;
				currentFocus = parent.getFocusedChild();
			}
			else
			{
				currentFocus = ((ViewGroup) currentFocus).getFocusedChild();
			}
		}

		// No ExpressionView lies above the focused pane, so the new expression goes at the end of
		// the container and the chain runs: active pane, then the inserted view's panes, then the
		// wrapper's last pane.
		if (parent == null)
		{
			StatementPane activeStatementPane = (StatementPane) currentFocus;
			activeStatementPane.setNextPane(internalExpressionView.getFirstStatementPane());
			internalExpressionView.getLastStatementPane().setNextPane(newExpression.getLastStatementPane());
			newExpression.addView(internalExpressionView, 0);
			newExpression.statementPane.setTag(1);
			container.addView(newExpression);
		}
		else
		{
			// A pane inside a DifferentialView with no tag cannot be split, so the user gets a
			// translated message and nothing changes.
			if (parent instanceof DifferentialView && currentFocus.getTag() == null)
			{
				Toast.makeText(context, Messages.translate("Variable expected"), Toast.LENGTH_SHORT).show();
				return;
			}

			parent.removeView(currentFocus);
			// The removed pane's tag holds its index in the parent, so the wrapper can be put back
			// at the same place.
			int originalPosition = (int) currentFocus.getTag();

			// Instead of replacing all of the active pane, split the active pane at the cursor position.
			int positionStart = ((StatementPane) currentFocus).getSelectionStart();
			CharSequence currentContent = ((StatementPane) currentFocus).getText().toString();
			// Example: text "ab+c" with the cursor at 2 gives begin "ab" and end "+c"; with the
			// cursor at 0 the begin pane is empty.
			CharSequence beginContent = currentContent.subSequence(0, positionStart);
			CharSequence endContent = currentContent.subSequence(positionStart, currentContent.length());
			endContent = endContent.length() == 0 ? "" : endContent;

			StatementPane newPaneBegin = new StatementPane(context, new StatementText(beginContent));
			StatementPane newPaneEnd = new StatementPane(context, new StatementText(endContent));
			// Tags 0, 1 and 2 record each child's position inside the new wrapper, matching the
			// addView indexes below.
			newPaneBegin.setTag(0);
			internalExpressionView.setTag(1);
			newPaneEnd.setTag(2);

			// The two halves and the inserted view all use the parent's font size, so the split
			// reads as one line.
			newPaneBegin.setTextSize(TypedValue.COMPLEX_UNIT_SP, parent.getNewFontSize());
			internalExpressionView.setFontSize(parent.getNewFontSize());
			newPaneEnd.setTextSize(TypedValue.COMPLEX_UNIT_SP, parent.getNewFontSize());

			newExpression.addView(newPaneBegin, 0);
			newExpression.addView(internalExpressionView, 1);
			newExpression.addView(newPaneEnd, 2);
			parent.addView(newExpression, originalPosition);

			if (currentFocus instanceof ExpressionView)
				currentFocus = (((ExpressionView) currentFocus).statementPane);

			((StatementPane) currentFocus).getPreviousPane().setNextPane(newPaneBegin);
			newPaneBegin.setNextPane(internalExpressionView.getFirstStatementPane());
			internalExpressionView.getLastStatementPane().setNextPane(newPaneEnd);
			newPaneEnd.setNextPane(((StatementPane) currentFocus).getNextPane());

			// A squared exponent already has its content, so focus moves to the pane after it with
			// the cursor at its start.
			if (internalExpressionView instanceof ExponentView && internalExpressionView.toString().equals("^(2)"))
			{
				newPaneEnd.requestFocus();
				newPaneEnd.setSelection(0);
			}
		}
		// Asks for a redraw after the container's tree has changed.
		container.invalidate();
	}
}
