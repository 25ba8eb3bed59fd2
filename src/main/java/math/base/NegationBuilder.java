/*
 * Builds a LimitView for a LimitExpression node. When run, a negative node first gets a "-" text
 * piece, then the shared node rendering runs.
 */
package math.base;

import mm.component.LimitView;
import math.expr.LimitExpression;

class NegationBuilder extends ExpressionNodeView
{
	final ExpressionRenderer renderer;

	NegationBuilder(ExpressionRenderer state, LimitExpression expression)
	{
		super(state, expression);
		this.renderer = state;

		view = new LimitView(state.context, state.container);
	}

	@Override
	public void run()
	{
		if (node.isNegative())
			new TextBuilder(renderer, "-").run();

		super.run();
	}
}
