/*
 * Shows a composite step by writing its prompt unless a single term carries the step, then either
 * solving its negation or rendering its result. It then solves inline each term whose handler
 * reports Stage.FIRST, and closes with CompleteTask on the step's copy.
 */
package app.schedule;

import app.model.CarryDownStep;
import app.model.CompositeStep;
import app.model.ExpressionStep;
import app.model.Step;
import app.model.StepException;
import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;

public class SequenceLoader extends LoadHandler {
	private final CompositeStep source;
	
	public SequenceLoader(CompositeStep step) {
		super(step);
		this.source = step;
	}
	
	/**
	 * True for one term, or for several terms where exactly one is not a CarryDownStep. For
	 * example, [CarryDown, X, CarryDown] counts 1 and returns true, and null returns false.
	 */
	private boolean isSingleTarget(Step[] terms) {
		if (terms == null) {
			return false;
		}
		
		if (terms.length == 1) {
			return true;
		} else {
			int count = 0;
			
			for (int i = 0; i < terms.length; i++) {
				if (!(terms[i] instanceof CarryDownStep)) {
					count++;
				}
			}
			
			return count == 1;
		}
	}
	
	@Override
	public Expression execute(ExpressionRenderer renderer) throws StepException {
		StatementText text = source.getText();
		Step[] terms = source.getTerm();
		boolean hasText = false;
		
		if (text != null) {
			Expression original = source.getCopy();
			
			// The ClearTask runs at once here, but the flush is only queued.
			if (original != null) {
				(new ClearTask(original)).run();
				(new FlushTask()).submit();
			}
			
			if (notifier.getLastText().length() > 8) {
				notifier.addGroup(null);
			}
			
			if (!isSingleTarget(terms)) {
				(new PrepareTask(this, text)).run();
				hasText = true;
			}
		}
		
		Expression result = null;
		
		// A negation step solves itself with the same renderer. Otherwise the result is rendered
		// with suppressOutput set, and the flag is then set to false, not back to its earlier
		// value.
		if (source.getNegation() != null) {
			result = source.getNegation().solve(renderer);
		} else {
			result = source.getResult();
			
			ProcessTask.suppressOutput = true;
			renderer.renderWithBounds(result);
			ProcessTask.suppressOutput = false;
		}
		
		if (terms != null) {
			for (int i = 0; i < terms.length; i++) {
				if (terms[i].getSolver().getStage() == Stage.FIRST) {
					if (terms[i] instanceof ExpressionStep && notifier.getLastText().length() > 8) { 
						notifier.addGroup(null);
					}
					terms[i].solve(renderer);
				}
			}
		}
		
		(new CompleteTask(this, source.getCopy(), hasText)).run();
		
		return result;
	}
	
	@Override
	public void cleanup() {
		notifier.addSecondaryItem(source.getCopy());
		try {
			notifier.addOverlayItem(source.getResult());
		} catch (StepException ex) {}
	}
}
