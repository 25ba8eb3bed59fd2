/*
 * Wraps an ExpandProduct: the step's result is a copy of what that expansion's advance returns,
 * and its description is the expansion's own.
 */
package algebra.factor;

import app.model.BaseStep;
import app.model.StepException;
import app.rules.algebra.ExpandProduct;
import math.base.StatementText;
import math.expr.Expression;

class SubstitutionStep extends BaseStep {
	private final ExpandProduct derivation;
	
	SubstitutionStep(Expression input, ExpandProduct expand) {
		super(input);
		derivation = expand;
	}

	@Override
	protected Expression computeResult() throws StepException {
		return derivation.advance().copy();
	}

	@Override
	public StatementText describe() {
		return derivation.describe();
	}

}
