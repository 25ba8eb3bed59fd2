/*
 * Rewrites a factor so it can cross the fraction bar. computeResult turns a quotient into its
 * denominator raised to -1. Any other operand is cast to Power and copied with its exponent
 * negated.
 */
package algebra.fractions;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Power;
import app.model.BaseStep;

public class MoveExponent extends BaseStep {
	public MoveExponent(Expression base) {
		super(base);
	}

	@Override
	public Expression computeResult() {
		Power r;
		// The numerator of a quotient is dropped, so 1/x becomes x^-1.
		if (this.operands[0].getType() == ExpressionType.QUOTIENT) {
			r = new Power(this.operands[0].getChild(1), new IntegerConstant(-1));
		} else {
			r = (Power)this.operands[0].copy();
			Expression exp = r.getExponent();
			// The negation acts in place on the copy's exponent, so x^-2 becomes x^2 and the
			// operand is left untouched.
			exp.negate();
		}

		return r;
	}

	@Override
	public StatementText describe() {
        StatementText msg = new StatementText();
        msg.appendTranslated("Move", false, true);
        msg.appendExpression(this.operands[0]);
        msg.appendTranslated("to the other side of the division and change the sign of the exponent", true, false);
		return msg;
	}
}
