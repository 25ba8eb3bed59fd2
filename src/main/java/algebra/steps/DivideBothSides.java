/*
 * Builds a step that divides both sides of an equation by the left-hand product's factors that
 * fail isInsideAbsOrRoot, leaving the one factor that passes. create does all the work and stores
 * the new equation, the divisor and the kept factor in EquationStepBase fields. computeResult and
 * describe only read those fields.
 */
package algebra.steps;

import java.util.ArrayList;
import java.util.List;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Variable;

class DivideBothSides extends EquationStepBase {

	private boolean flipInequality = false;

	private DivideBothSides(Equation input) {
		super(input);
	}

	public static DivideBothSides create(Equation equation,
			Variable unknown) {
		DivideBothSides step = new DivideBothSides(equation);
		Expression left = equation.getLeft();
		Expression right = equation.getRight();

		// A left product with an integer 0 operand is refused outright.
		if (left.getType() == ExpressionType.PRODUCT
				&& !left.hasOperand(ExpressionType.INTEGER,
				new IntegerConstant(0))) {
			int nu = left.getOperandCount();
			List<Expression> factors = new ArrayList<Expression>();

			for (int i = 0; i < nu; i++) {
				Expression factor = left.getOperand(i).copy();
				// Factors that fail the test make up the divisor, and at most one factor may pass
				// and become the kept term. For 2·x = 6 with only x passing, the divisor is 2 and
				// the result is 2·x/2 = 6/2.
				if (!isInsideAbsOrRoot(factor, unknown)) {
					factors.add(factor);
				} else if (step.term != null) {
					// More than one matching factor
					return null;
				} else {
					step.term = factor;
				}
			}
			// With nothing left to divide by there is no step.
			if (factors.size() < 1)
				return null;

			// Divisor made of the remaining factors
			if (factors.size() > 1) {
				step.copy = new Product(
						(Expression[]) factors.toArray(new Expression[0]));
			} else {
				step.copy = (Expression) factors.get(0);
			}
			// Carry the sign of the product over to the divisor
			if (left.isNegative())
				step.copy.setNegative(true);
			// Dividing by 1 changes nothing (1⋅x = 7 is left to simplifying)
			if (step.copy.isNumber() && step.copy.floatValue() == 1)
				return null;

			Quotient leftSide = new Quotient(left.copy(), step.copy);
			// The right side gets its own copy of the divisor, so the two quotients share no node.
			step.negation = step.copy.copy();
			Quotient rightSide = new Quotient(right.copy(), step.negation);
			step.newEquation = new Equation(leftSide, rightSide,
					equation.getRelation());

			// For an inequality, a divisor rejected by checkIgnoringSuppression stops the step. A
			// negative divisor flips the relation and sets the flag that describe reports.
			if (equation.getRelation() != Relation.EQ) {
				if (checkIgnoringSuppression(step.copy, unknown))
					return null;
				else if (step.copy.isNegative()) {
					step.flipInequality = true;
					step.newEquation.flip();
				}
			}

			return step;
		} else {
			return null;
		}
	}

	@Override
	public Expression computeResult() {
		return newEquation;
	}

	@Override
	public StatementText describe() {
		StatementText explanation = new StatementText();
		explanation.appendTranslated("Divide both sides of equation", false,
				true);
		explanation.appendExpression(originalEquation);
		explanation.appendTranslated("by", true, true);
		explanation.appendExpression(copy);

		if (flipInequality) {
			explanation.appendTranslated(
					"and flip the inequality because we divided by a " + "negative",
							true, false);
		}
		return explanation;
	}
}
