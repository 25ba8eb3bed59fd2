/*
 * Strips a pair of parentheses by carrying the inner expression down as its own step.
 */
package app.model;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.Parentheses;

/**
 * Represents step to remove unnecessary parentheses.
 *
 */
public class RemoveParenthesesStep extends BaseStep {
	public RemoveParenthesesStep(Parentheses parens) {
		super(parens);
	}

	@Override
	public Expression computeResult() throws StepException {
		CarryDownStep carry = new CarryDownStep(operands[0].getOperand(0));
		// The carry step is marked hidden when the parentheses are negated, and its advance result
		// becomes this step's result.
		carry.setHidden(operands[0].isNegated());
		return carry.advance();
	}

	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		st.appendTranslated("Remove the unnecessary parentheses for", false, true);
		st.appendExpression(operands[0]);
		return st;
	}
}
