/*
 * Builds a RootView for a Root node, showing the index text, and when run puts a "-" before a
 * negative node.
 */
package math.base;

import mm.component.RootView;
import math.expr.Expression;
import math.expr.Root;

class OperatorBuilder extends ExpressionNodeView
{
	final ExpressionRenderer renderer;

	OperatorBuilder(ExpressionRenderer state, Root expression)
	{
		super(state, expression);
		this.renderer = state;
		Expression index = expression.getIndex();
		// Index "2" is a square root, so two spaces are passed instead of a visible index; for
		// example index "3" is shown as "3".
		if (!index.toString().equals("2"))
			view = new RootView(state.context, state.container, index.toString());
		else
			view = new RootView(state.context, state.container, "  ");
	}

	@Override
	public void run()
	{
		if (node.isNegative())
			new TextBuilder(renderer, "-").run();

		super.run();
	}
}
