package algebra.steps;

import app.model.BaseStep;
import algebra.solver.ExpressionOps;
import java.util.ArrayList;
import java.util.List;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;

/**
 * Multiplies both sides by one combined denominator built from every quotient denominator found on
 * either side.
 */
class CombineFractions extends BaseStep {

	Expression combined;

	private CombineFractions(Equation input, Expression combined) {
		super(input);
		this.combined = combined;
	}

	public static CombineFractions create(Equation equation,
			Variable unknown) {
		// Find the denominators
		List<Expression> denominators = new ArrayList<Expression>();
		// Only two levels are scanned: a side that is a quotient, or the quotient terms of a side
		// that is a sum. Quotients nested deeper are not collected.
		for (int i = 0; i < 2; i++) {
			Expression side = equation.getOperand(i);
			if (side.getType() == ExpressionType.QUOTIENT)
				denominators.add(side.getOperand(1));
			else if (side.getType() == ExpressionType.SUM)
				// Collect the denominators of all quotients in the sum
				for (Expression term : ((Sum) side).getTerms())
					if (term.getType() == ExpressionType.QUOTIENT)
						denominators.add(term.getOperand(1));
		}

		// If neither side has a quotient there is nothing to clear, so no step is offered.
		if (denominators.isEmpty())
			return null;

		// Find the combined denominator
		Expression combined = denominators.get(0);
		for (int i = 1; i < denominators.size(); i++) {
			combined = ExpressionOps.combineTerms(combined,
					denominators.get(i));
			// If combineTerms cannot merge the next denominator, the whole step is abandoned.
			if (combined == null)
				return null;
		}

		// Inequalities need an extra check of the combined denominator
		if (equation.getRelation() != Relation.EQ)
			if (EquationStepBase.checkIgnoringSuppression(combined, unknown))
				return null;

		return new CombineFractions(equation, combined);
	}

	@Override
	public Expression computeResult() {
		// operands[0] is the equation given to the constructor.
		Equation input = (Equation) operands[0];
		Expression[] newSides = new Expression[2];

		for (int side = 0; side < 2; side++) {
			// Multiply both sides with combined denominator
			Expression input_side = input.getOperand(side).copy();
			if (input_side.getType() == ExpressionType.QUOTIENT) {
				// Expression is quotient, so just multiply numerator
				newSides[side] = new Quotient(
						new Product(combined.copy(), input_side.getOperand(0)),
						input_side.getOperand(1));
				// Keep the sign of the original side
				newSides[side].setNegative(input_side.isNegative());
			} else if (input_side.getType() == ExpressionType.SUM) {
				// Multiply all terms of the sum, quotients by their numerator
				Expression[] terms = new Expression[input_side.getOperandCount()];
				for (int i = 0; i < terms.length; i++) {
					if (input_side.getOperand(i).getType() == ExpressionType.QUOTIENT) {
						terms[i] = new Quotient(new Product(combined.copy(),
								input_side.getOperand(i).getOperand(0)),
								input_side.getOperand(i).getOperand(1));
						// Keep the sign of the original term
						terms[i].setNegative(input_side.getOperand(i).isNegative());
					} else {
						// Also multiply the none-quotient terms
						terms[i] = new Product(combined.copy(),
								input_side.getOperand(i));
					}
				}
				newSides[side] = new Sum(terms);
			} else {
				newSides[side] = new Product(combined.copy(), input_side);
			}
		}

		Equation result = new Equation(newSides[0], newSides[1],
				input.getRelation());
		// The relation is flipped whenever the combined denominator carries a negative sign,
		// whatever the relation is.
		if (combined.isNegative())
			result.flip();
		return result;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Multiply both sides of", false, true);
		text.appendExpression(operands[0]);
		text.appendTranslated("by", true, true);
		text.appendExpression(combined);
		return text;
	}
}
