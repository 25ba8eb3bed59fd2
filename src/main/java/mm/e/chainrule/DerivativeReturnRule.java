/*
 * Turns an already simplified function back into a derivative step: the function is held in
 * operands[0] and the variable in v. The result is a new Differentiation built from copies of
 * both, at the stored order.
 */
package mm.e.chainrule;

import math.base.StatementText;
import math.expr.Differentiation;
import math.expr.Expression;
import app.model.BaseStep;

@SuppressWarnings("serial")
class DerivativeReturnRule extends BaseStep {

	private final Expression v;

	/**
	 * Stays 1 unless the three-argument constructor sets it.
	 */
	private int order = 1;

	public DerivativeReturnRule(Expression v, Expression diff, int order) {
		this(v, diff);
		this.order = order;
	}

	public DerivativeReturnRule(Expression v, Expression diff) {
		super(new Expression[1]);
		operands[0] = diff;
		this.v = v;
	}

	@Override
	protected Expression computeResult() {

	    Differentiation expr = new Differentiation(v.copy(), operands[0].copy());
	    expr.withOrder(order);
	    return expr;
			}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("ReturnDiff", false, true);
		text.appendExpression(operands[0]);
		return text;
	}
}
