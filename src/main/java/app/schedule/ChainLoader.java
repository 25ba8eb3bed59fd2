/*
 * Plays a composite step by running each sub-step's solver in order, choosing for each position
 * whether it draws into the caller's renderer or into a new view from ExpressionScreen. Around
 * that run it writes a prompt or raises the level, queues the inputs as highlights, and closes
 * with CompleteTask.
 */
package app.schedule;

import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import math.base.ExpressionRenderer;
import math.base.StatementText;
import math.expr.Expression;
import mm.ui.ExpressionScreen;

/*
 * 
 * Runs the sub-steps of a step in sequence.
 * 
 */

public class ChainLoader extends LoadHandler {
	private final CompositeStep2 source;
	
	public ChainLoader(CompositeStep2 step) {
		super(step);
		this.source = step;
	}
	
	@Override
	public Expression execute(ExpressionRenderer renderer) throws StepException {
		boolean hasText = false;
		// The shared ProcessTask.suppressOutput flag is cleared for the sub-steps and restored in
		// the finally block, so an exception from a solver still leaves it as the caller set it.
		boolean lastSuppress = ProcessTask.suppressOutput;
		ProcessTask.suppressOutput = false;
		try {
		
		Step[] substeps = source.getSubSteps();
		Expression[] seed = source.getInputs();
		
		if (!(source instanceof Chained)) {
			StatementText prompt = source.getText();
			
			if (prompt != null) {
				(new PrepareTask(this, prompt)).run();
				hasText = true;
			} else {
				notifier.incrementLevel();
			}
			
			// Only seed[0] is handed to NotifyTask, so a non-null seed array must have at least
			// one entry.
			if (seed != null) {
				(new BatchClearTask(seed)).submit();
				(new FlushTask()).submit();
				(new NotifyTask(this, seed[0])).submit();
			}
		}
		
		// A chained step renders its first sub-step with the given renderer, otherwise a new view is used.
		
		if (source instanceof Chained) {
			if (notifier.getLastText().length() > 8) {
				notifier.addGroup(null);
			}
			
			// At least one sub-step is needed. With exactly one, index 0 is also the last index,
			// so that solver is executed twice: once here and once for the result.
			substeps[0].getSolver().execute(renderer);
		} else {
			ExpressionRenderer subrenderer = ExpressionScreen.newExpressionView(notifier);
			substeps[0].getSolver().execute(subrenderer);
		}
		
		// Each middle sub-step renders into a new view.
		
		for (int i = 1; i < substeps.length - 1; i++) {
			ExpressionRenderer subrenderer = ExpressionScreen.newExpressionView(notifier);
			substeps[i].getSolver().execute(subrenderer);
		}
		
		(new NotifyTask(this, null)).submit();
		
		// The last sub-step uses a new view when chained, else the given renderer.
	
		Expression result;
		
		if (source instanceof Chained) {
			ExpressionRenderer subrenderer = ExpressionScreen.newExpressionView(notifier);
			result = substeps[substeps.length - 1].getSolver().execute(subrenderer);
		} else {
			result = substeps[substeps.length - 1].getSolver().execute(renderer);
		}
		
		(new CompleteTask(this, seed, false || hasText)).run();
		
		return result;
		} finally {
			ProcessTask.suppressOutput = lastSuppress;
		}
	}
	
	@Override
	public void cleanup() {
		Expression[] items = source.getInputs();
		
		for (Expression item : items) {
			notifier.addSecondaryItem(item);
		}
		
		try {
			// If getResult throws StepException, the overlay is skipped and cleanup ends quietly.
			notifier.addOverlayItem(source.getResult());
		} catch (StepException ex) {}
	}
}
