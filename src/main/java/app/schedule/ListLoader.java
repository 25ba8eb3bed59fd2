/*
 * Shows an expression step by writing its prompt and queueing its operands as primary items behind
 * a long pause, then closing with CompleteTask. It returns null, not a result.
 */
package app.schedule;

import app.model.ExpressionStep;
import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;

public class ListLoader extends LoadHandler {
	private final ExpressionStep source;
	
	public ListLoader(ExpressionStep step) {
		super(step);
		this.source = step;
	}
	
	@Override
	public Expression execute(ExpressionRenderer renderer) {
		StatementText text = source.getText();
		boolean hasText = false;
		
		if (text != null) {
			(new PrepareTask(this, text)).run();
			hasText = true;
		}
		
		Expression[] equations = source.getOperands();
		
		if (equations != null) {
			(new ReleaseTask(this, equations)).submit();
		}
		
		(new CompleteTask(this, equations, hasText)).run();

		return null;
	}
	
	@Override
	public void cleanup() {
		for (Expression item : source.getOperands()) {
			notifier.addPrimaryItem(item);
		}
	}
	
	@Override
	public Stage getStage() {
		return Stage.FIRST;
	}
}
