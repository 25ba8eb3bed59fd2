/*
 * Base for steps whose own computeResult yields null, so advance returns null unless a subclass
 * overrides it; solving runs through a ListLoader over the step.
 */
package app.model;

import app.schedule.ListLoader;
import math.expr.Expression;
import app.schedule.LoadHandler;

public abstract class ExpressionStep extends BaseStep {
	public ExpressionStep(Expression exp) {
		super(exp);
	}

	public ExpressionStep(Expression[] operands) {
		super(operands);
	}

	@Override
	public Expression computeResult() {
		return null;
	}

	@Override
	public LoadHandler createSolver() {
		return new ListLoader(this);
	}
}
