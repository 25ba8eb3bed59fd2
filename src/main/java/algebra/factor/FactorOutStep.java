package algebra.factor;

import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.Product;

/**
 * Once the new factors are found, it completes the factoring of the common factors
 *
 */
class FactorOutStep extends BaseStep {
	/**
	 * The product of the found factors, which becomes this step's result.
	 */
	private final Product factorOut;
	
	FactorOutStep(Expression input, Product factor) {
		super(input);
		factorOut = factor;
	}

	@Override
	protected Expression computeResult() {
		// The stored product itself is returned, not a copy.
		return factorOut;
	}

	@Override
	public StatementText describe() {
		StatementText res = new StatementText();
		res.appendTranslated("Factor out", false, false);
		return res;
	}

}
