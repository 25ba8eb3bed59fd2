/*
 * Builds a FractionView for a Quotient node. When run, a negative node first gets "- " with a
 * trailing space, then the shared node rendering runs.
 */
package math.base;

import mm.component.FractionView;
import math.expr.Quotient;

class SpacedNegationBuilder extends ExpressionNodeView
{
	final ExpressionRenderer renderer;

	SpacedNegationBuilder(ExpressionRenderer state, Quotient expression)
	{
		super(state, expression);
		this.renderer = state;

		view = new FractionView(state.context, state.container);
	}

	@Override
	public void run()
	{
		if (node.isNegative())
			new TextBuilder(renderer, "- ").run();
		super.run();
	}
}
