/*
 * Shows a side swap by rendering the result and then queueing the steps below in order. It
 * highlights the right side, overlays the new right side and flushes, then does the same for the
 * left side.
 */
package app.schedule;

import algebra.steps.SwapSides;
import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;
import app.model.StepException;

public class ReadTask extends LoadHandler {
	private final SwapSides source;
	
	public ReadTask(SwapSides step) {
		super(step);
		this.source = step;
	}
	
	@Override
	public Expression execute(ExpressionRenderer renderer) throws StepException {
		StatementText text = source.getText();
		
		// The prompt and the CompleteTask are both submitted rather than run. While the animation
		// manager is inactive neither one runs, so the level is left unchanged.
		if (text != null) {
			(new PrepareTask(this, text)).submit();
		}
		
		Expression result = source.getResult();
		
		renderer.renderWithBounds(result);
		
		(new ClearTask(source.getRight())).submit();
		(new RemoveTask(source.getNewRight())).submit();
		(new FlushTask()).submit();
		(new ClearTask(source.getLeft())).submit();
		(new RemoveTask(source.getNewLeft())).submit();
		(new CompleteTask(this, source.getLeft(), text != null)).submit();
		
		return result;
	}
	
	@Override
	public void cleanup() {
		notifier.addSecondaryItem(source.getEquation());
		try {
			notifier.addOverlayItem(source.getResult());
		} catch (StepException ex) {}
	}
}
