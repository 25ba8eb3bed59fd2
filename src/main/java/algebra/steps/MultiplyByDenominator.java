/*
 * Builds a step that multiplies both sides of an equation by a denominator taken from one side's
 * quotient. create tries the left quotient first, then the right one. It stores the new equation
 * and the term in EquationStepBase fields and writes the explanation text at the same time.
 * computeResult and describe only hand back what create stored.
 */
package algebra.steps;

import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Variable;

class MultiplyByDenominator extends EquationStepBase {

	StatementText explanation = new StatementText();

	private MultiplyByDenominator(Equation input) {
		super(input);
	}

	public static MultiplyByDenominator create(Equation input,
			Variable unknown) {
		MultiplyByDenominator step = new MultiplyByDenominator(input);
		Expression left = input.getLeft();
		Expression right = input.getRight();

		// The left side is tested on its denominator, and the right side below on its denominator.
		if (left.getType() == ExpressionType.QUOTIENT
				&& isInsideAbsOrRoot(left.getOperand(1), unknown)) {
			// The whole left denominator is the multiplier. The quotient side becomes
			// term·numerator over the unchanged denominator, keeping its sign, and the other side
			// becomes term·right.
			step.term = left.getOperand(1);
			step.copy = step.term.copy();
			step.negation = step.copy.copy();

			Product numerator = new Product(step.copy, left.getOperand(0).copy());
			Expression result = new Quotient(numerator, left.getOperand(1).copy());
			result.setNegative(left.isNegative());

			step.newEquation = new Equation(result, new Product(
					step.negation, right.copy()), input.getRelation());

			step.explanation.appendTranslated("Multiply both sides of", false,
					true);
			step.explanation.appendExpression(input);
			step.explanation.appendTranslated("by", true, true);
			step.explanation.appendExpression(step.term);
		} else if (right.getType() == ExpressionType.QUOTIENT
				&& isInsideAbsOrRoot(right.getOperand(1), unknown)) {
			Expression denominator = right.getOperand(1);
			// For 3 = 5/(x·y) with x the first factor that passes the test, the new equation is
			// x·3 = (x·5)/(x·y).
			if (denominator.getType() != ExpressionType.PRODUCT) {
				step.term = denominator;
			} else {
				// Multiply with the first matching factor in the denominator
				int nu = denominator.getOperandCount();
				for (int i = 0; i < nu; i++) {
					Expression factor = denominator.getOperand(i);
					if (isInsideAbsOrRoot(factor, unknown)) {
						step.term = factor;
						break;
					}
				}
			}

			step.copy = step.term.copy();
			// negation is a second copy, so the two sides of the new equation share no node.
			step.negation = step.copy.copy();

			Product numerator = new Product(step.copy, right.getOperand(0).copy());
			Expression result = new Quotient(numerator, right.getOperand(1).copy());
			result.setNegative(right.isNegative());

			step.newEquation = new Equation(new Product(step.negation,
					left.copy()), result, input.getRelation());

			step.explanation.appendTranslated("Multiply both sides of", false,
					true);
			step.explanation.appendExpression(input);
			step.explanation.appendTranslated("by", true, true);
			step.explanation.appendExpression(step.term);
		} else {
			return null;
		}

		// For an inequality, a multiplier rejected by checkIgnoringSuppression drops the step. A
		// negative multiplier flips the relation and adds a note to the explanation.
		if (input.getRelation() != Relation.EQ
				&& checkIgnoringSuppression(step.copy, unknown))
			return null;
		 else if (input.getRelation() != Relation.EQ) {
			if (step.copy.isNegative()) {
				step.newEquation.flip();
				step.explanation.appendText("\n - ");
				step.explanation.appendTranslated(
						"Also flip inequality because we are multiplying by a "
								+ "negative", true, false);
			}
		}

		return step;
	}

	@Override
	public Expression computeResult() {
		return newEquation;
	}

	@Override
	public StatementText describe() {
		return explanation;
	}
}
