package math.base;

import app.schedule.DeferredTask;

/**
 * Base for render steps; the shared renderer's isInline flag decides whether submit runs at
 * once or defers.
 */
public abstract class RenderBuilder extends DeferredTask
{
	final ExpressionRenderer renderer;

	public RenderBuilder(ExpressionRenderer state)
	{
		super();
		this.renderer = state;
	}

	// Runs at once when the renderer asks for it, otherwise defers the task.
	@Override
	public void submit()
	{
		if (renderer.isInline)
			run();

		else
			super.submit();
	}

}
