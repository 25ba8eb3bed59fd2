package algebra.solver;

import mm.app.schedule.Scheduled;
import math.base.StatementText;
import math.expr.Expression;
import mm.model.Step;
import mm.model.StepGroup;

/**
 * Wrapper class for using StepGroup as a scheduled step.
 *
 */
class FunctionWrapper extends StepGroup implements Scheduled {

	public FunctionWrapper(Expression input, Step[] steps) {
		super(input, steps);
	}

	@Override
	public StatementText describe() {
		// Returns null, so this group has no description text of its own.
		return null;
	}
	
}
