/*
 * Builds an IntegralView for an Integral node. When run, a negative node first gets a "-" text
 * piece.
 */
package math.base;

import mm.component.IntegralView;
import math.expr.ExpressionType;
import math.expr.Integral;

class ParenthesizedBuilder extends ExpressionNodeView
{
	final ExpressionRenderer renderer;

	ParenthesizedBuilder(ExpressionRenderer state, Integral expression)
	{
		super(state, expression);
		this.renderer = state;

		view = new IntegralView(state.context, state.container, expression, false);
	}

	@Override
	public void run()
	{
		if (node.isNegative())
			new TextBuilder(renderer, "-").run();

		// A sum as the integrand is wrapped in parentheses, as in "(x+1)"; the same test before
		// and after keeps the pair balanced.
		if (((Integral)node).getIntegrand().getType() == ExpressionType.SUM)
			new TextBuilder(renderer, "(").run();

		super.run();

		if (((Integral)node).getIntegrand().getType() == ExpressionType.SUM)
			new TextBuilder(renderer, ")").run();
	}
}
