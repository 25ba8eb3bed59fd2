/*
 * At construction, gives the expression a TextRange starting at the renderer's current text
 * position with end -1, unless it already has a range. Running the step does nothing.
 */
package math.base;

import math.expr.Expression;

class RegisteringBuilder extends RenderBuilder
{
	final ExpressionRenderer renderer;
	private final Expression expression;

	RegisteringBuilder(ExpressionRenderer state, Expression expression)
	{
		super(state);
		this.renderer = state;
		this.expression = expression;

		if (!expression.hasRange())
			expression.setRange(new TextRange(state.text, state.position, -1));
	}

	@Override
	public void run()
	{
	}
}
