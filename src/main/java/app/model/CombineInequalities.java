/*
 * Merges a conjunction of bounds on the solving variable, such as x > 1 and x < 5, into one Range
 * reading 1 < x < 5. fromConjunction returns null at the first operand that is not an equation
 * with the variable on its left, or whose relation is not <, <=, > or >=. The Range is stored in a
 * field and returned as is by computeResult.
 */
package app.model;

import algebra.solver.ExpressionCompare;
import math.base.StatementText;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.expr.Conjunction;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Range;
import math.expr.Relation;
import math.expr.Variable;

public class CombineInequalities extends BaseStep implements StepFactory {
	private Range range;

	public CombineInequalities() {}

	private CombineInequalities(Conjunction c, Range r) {
		super(c);
		range = r;
	}

	public static CombineInequalities fromConjunction(Conjunction c, Variable var) {
		CombineInequalities cmb = null;
		int numOps = c.getOperandCount();
		Relation lower = null, upper = null;
		Expression lowerBound = null, upperBound = null;

		for (int i = 0; i < numOps; i++) {
			if (c.getOperand(i).getType() != ExpressionType.EQUATION) return null;
			Equation eq = (Equation) c.getOperand(i);
			if (!ExpressionCompare.isEquivalent(eq.getOperand(0), var)) return null;
			Relation rel = eq.getRelation();
			Expression exp = eq.getOperand(1).copy();
			switch (rel) {
				case LT:
				case LTE:
					// When several operands bound the same side, the later one overwrites the
					// earlier.
					upper = eq.getRelation();
					upperBound = exp;
					break;
				case GT:
				case GTE:
					// Equation.flip turns a lower bound round for its place left of the variable
					// in the Range, so x > 1 supplies the bound 1 with the flipped relation.
					lower = Equation.flip(eq.getRelation());
					lowerBound = exp;
					break;
				default:
					return null;
			}
		}
		// An empty conjunction, or one bounded on a single side only, yields null.
		if (lowerBound == null || upperBound == null) return null;
		Range r = new Range(lowerBound, lower, var.copy(), upper, upperBound);
		cmb = new CombineInequalities(c, r);
		return cmb;
	}

	@Override
	protected Expression computeResult() {
		return range;
	}

	public CombineInequalities tryApply(StepContext context) throws InvalidInputException {
		Expression exp = context.getExpression();
		return exp.getType() != ExpressionType.CONJUNCTION ? null
				: fromConjunction((Conjunction) exp, context.getVariable());
	}

	@Override
	public Step apply(StepContext context) throws InvalidInputException {
		return tryApply(context);
	}

	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		st.appendTranslated("Combine the two inequalities", false, true);
		st.appendExpression(operands[0]);
		st.appendTranslated("into a single range", true, false);
		return st;
	}
}
