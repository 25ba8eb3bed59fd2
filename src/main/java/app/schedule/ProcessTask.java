/*
 * Shows a basic step by queueing its operands as secondary items, rendering the result and
 * queueing it as an overlay, then flushing and closing.
 */
package app.schedule;

import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.StepException;
import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;

public class ProcessTask extends LoadHandler {
	/**
	 * Shared by all handlers: SequenceLoader sets it around its own render, and ChainLoader saves
	 * it and clears it for its sub-steps.
	 */
	public static boolean suppressOutput = false;
	
	private final BaseStep source;
	
	public ProcessTask(BaseStep step) {
		super(step);
		this.source = step;
	}
	
	@Override
	public Expression execute(ExpressionRenderer renderer) throws StepException {
		Expression[] operands = source.getOperands();
		StatementText text = source.getText();
		
		if (operands != null) {
			(new BatchClearTask(operands)).submit();
		}
		
		Expression result = source.getResult();
		
		renderer.renderWithBounds(result);
		
		(new RemoveTask(result)).submit();
		
		// A carry-down step writes no prompt and closes with hasOutput false. Otherwise hasOutput
		// equals whether a prompt was written, so the level raised by PrepareTask is lowered
		// again.
		if (source instanceof CarryDownStep) {
			(new FlushTask()).submit();
			(new CompleteTask(this, operands, false)).run();
		} else {
			if (notifier.getLastText().length() > 8) {
				notifier.addGroup(null);
			}
			
			if (text != null) {
				(new PrepareTask(this, text)).run();
			}
			
			(new FlushTask()).submit();
			(new CompleteTask(this, operands, text != null)).run();
		}
		
		return result;
	}
	
	@Override
	public void cleanup() {
		for (Expression item : source.getOperands()) {
			notifier.addSecondaryItem(item);
		}
		
		try {
			notifier.addOverlayItem(source.getResult());
		} catch (StepException ex) {}
	}
}
