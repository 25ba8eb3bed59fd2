/*
 * Builds a step that raises both sides of an equation to a fixed integer exponent and keeps the
 * relation unchanged.
 */
package algebra.steps;

import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.Power;

class RaiseToPower extends BaseStep {

	private final int exponent;

	public RaiseToPower(Equation equation, int exponent) {
		super(equation);
		this.exponent = exponent;
	}

	@Override
	protected Expression computeResult() {
		return buildPower();
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Raise both sides of", false, true);
		text.appendExpression(operands[0]);
		text.appendTranslated("to the power of", true, true);
		// The exponent is written as plain digits, not as an expression.
		text.appendText(Integer.toString(exponent));
		return text;
	}

	protected Equation buildPower() {
		// Each side is copied before wrapping, so the result shares no node with the input
		// equation.
		Power pleft = new Power(operands[0].getOperand(0).copy(), exponent);
		Power pright = new Power(operands[0].getOperand(1).copy(), exponent);
		return new Equation(pleft, pright, ((Equation) operands[0]).getRelation());
	}
}
