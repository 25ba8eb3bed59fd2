package algebra.solver;

import app.schedule.Chained;
import math.base.StatementText;
import math.expr.Expression;
import app.model.Step;
import app.model.CompositeStep2;

/**
 * Wrapper class for using a CompositeStep2 as a chained step.
 *
 */
class FunctionWrapper extends CompositeStep2 implements Chained {

	public FunctionWrapper(Expression input, Step[] steps) {
		super(input, steps);
	}

	@Override
	public StatementText describe() {
		// Returns null, so this group has no description text of its own.
		return null;
	}
	
}
