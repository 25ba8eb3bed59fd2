/*
 * Rewraps a new integrand as an integral that keeps the variable, bounds and sign of an existing
 * one. fromIntegral picks the four-operand form when the source integral has bounds and the
 * two-operand form otherwise, and computeResult tells them apart by operand count.
 */
package app.integral.rules;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.Integral;
import math.expr.Variable;
import app.model.BaseStep;

public class ReturnIntegral extends BaseStep {

	/**
	 * Sign passed to withSign on the rebuilt integral; fromIntegral fills it from the source
	 * integral's isNegative.
	 */
	private final boolean flag;

	public ReturnIntegral(Expression expr, Expression variable, Expression lower, Expression upper, boolean flag) {
		super(new Expression[4]);
		operands[0] = expr;
		operands[1] = variable;
		operands[2] = lower;
		operands[3] = upper;
		this.flag = flag;
	}

	public ReturnIntegral(Expression expr, Expression variable, boolean flag) {
		super(new Expression[2]);
		operands[0] = expr;
		operands[1] = variable;
		this.flag = flag;
	}

	public static ReturnIntegral fromIntegral(Integral integral, Expression expr) {
		return integral.hasBounds()
				? new ReturnIntegral(expr, integral.getVariable(), integral.getLower(), integral.getUpper(),
						integral.isNegative())
				: new ReturnIntegral(expr, integral.getVariable(), integral.isNegative());
	}

	@Override
	protected Expression computeResult() {
		// Two operands mean an indefinite integral; four add the lower and upper bound in
		// positions 2 and 3.
		if (operands.length == 2)
			return new Integral((Variable) operands[1], operands[0]).copy().withSign(flag);
		else
			return new Integral((Variable) operands[1], operands[0], operands[2], operands[3]).copy()
					.withSign(flag);
	}

	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();

		statement.appendTranslated("ReturnIntegral", false, true);
		statement.appendExpression(operands[0]);
		statement.appendTranslated("and", true, true);
		statement.appendExpression(operands[1]);
		return statement;
	}
}
