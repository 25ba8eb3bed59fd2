/*
 * Shows a substitution step by rendering its result and then, for each replacement, queueing the
 * steps below before it closes. The queued steps are highlights of the replaced term and of the
 * matched part, an overlay of the replacement, a medium pause and a flush.
 */
package app.schedule;

import algebra.steps.Substitute;
import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;
import app.model.StepException;

public class LoopTask extends LoadHandler {
	private final Substitute source;
	
	public LoopTask(Substitute step) {
		super(step);
		this.source = step;
	}
	
	@Override
	public Expression execute(ExpressionRenderer renderer) throws StepException {
		StatementText text = source.getText();
		boolean hasText = false;
		
		if (text != null) {
			(new PrepareTask(this, text)).run();
			hasText = true;
		}
		
		Expression result = source.getResult();
		
		renderer.renderWithBounds(result);
		
		Expression originalTerm = source.getReplacement();
		Expression[] replacements = source.getReplacements();
		Expression[] originalMatches = source.getMatches();
		
		// replacements and the array from getMatches are read at the same index, so the matches
		// must have at least as many entries as the replacements.
		for (int i = 0; i < replacements.length; i++) {
			if (originalTerm != null) {
				(new ClearTask(originalTerm)).submit();
			}
			(new ClearTask(originalMatches[i])).submit();
			(new RemoveTask(replacements[i])).submit();
			
			(new SimpleTask(Priority.MEDIUM)).submit();
			(new FlushTask()).submit();
		}
		
		(new CompleteTask(this, (Expression[])null, hasText)).run();
		
		return result;
	}
	
	@Override
	public void cleanup() {
		Expression originalTerm = source.getReplacement();
		// A non-empty replacement term is overwritten with a copy of the first match before it is
		// shown, which needs at least one match.
		if (!originalTerm.isEmpty()) {
			originalTerm.replaceWith(source.getMatches()[0].copy());
		}
		
		notifier.addSecondaryItem(originalTerm);
		
		for (Expression replacement : source.getReplacements()) {
			notifier.addOverlayItem(replacement);
		}
	}
}
