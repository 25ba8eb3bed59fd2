/*
 * Render step whose run adds no view and no text.
 */
package math.base;

class EmptyBuilder extends RenderBuilder
{
	final ExpressionRenderer renderer;

	EmptyBuilder(ExpressionRenderer state)
	{
		super(state);
		this.renderer = state;
	}

	@Override
	public void run()
	{
	}
}
