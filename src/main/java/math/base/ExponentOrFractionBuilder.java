/*
 * Picks the view for a Logarithm node: an LnView when the base has type E, otherwise a LogView.
 * When run, a negative node first gets a "-" text piece, then the shared node rendering runs.
 */
package math.base;

import mm.component.LnView;
import mm.component.LogView;
import math.expr.ExpressionType;
import math.expr.Logarithm;

class ExponentOrFractionBuilder extends ExpressionNodeView
{
	final ExpressionRenderer renderer;

	ExponentOrFractionBuilder(ExpressionRenderer state, Logarithm expression)
	{
		super(state, expression);
		this.renderer = state;
		if (expression.getBase().getType() == ExpressionType.E)
			view = new LnView(state.context, state.container);
		else
			view = new LogView(state.context, state.container);
	}

	@Override
	public void run()
	{
		if (node.isNegative())
			new TextBuilder(renderer, "-").run();

		super.run();
	}
}
