/*
 * Shows an equation step with every action run at once, none of them queued. It writes the prompt,
 * highlights the term, renders the result, overlays the copy and the negation, and closes on the
 * original equation.
 */
package app.schedule;

import algebra.steps.EquationStepBase;
import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;
import app.model.StepException;

public class WriteTask extends LoadHandler {
	private final EquationStepBase source;
	
	public WriteTask(EquationStepBase step) {
		super(step);
		this.source = step;
	}
	
	@Override
	public Expression execute(ExpressionRenderer renderer) throws StepException {
		StatementText text = source.getText();
		
		if (text != null) {
			(new PrepareTask(this, text)).run();
		}
		
		(new ClearTask(source.getTerm())).run();
		
		Expression result = source.getResult();
		
		renderer.renderWithBounds(result);
		
		(new RemoveTask(source.getCopy())).withPriority(Priority.NONE).run();
		(new RemoveTask(source.getNegation())).run();
		
		(new CompleteTask(this, source.getOriginalEquation(), text != null)).run();
		
		return result;
	}
	
	@Override
	public void cleanup() {
		notifier.addSecondaryItem(source.getOriginalEquation());
		notifier.addOverlayItem(source.getCopy());
		notifier.addOverlayItem(source.getNegation());
	}
}
