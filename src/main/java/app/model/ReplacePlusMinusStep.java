package app.model;

import math.base.StatementText;
import app.solve.StepContext;
import math.expr.Conjunction;
import math.expr.Disjunction;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Negation;
import math.expr.Relation;
import math.expr.Constant;
/**
 * Represents step to replace plus-minus sign with two branches into conjunction (for example, x=+-2 becomes x=2 or x=-2)
 *
 */
public class ReplacePlusMinusStep extends BaseStep implements StepFactory {
	/**
	 * A copy of the first plus-minus node met by extractBranch. describe reads it, so it stays
	 * null until buildBranches has run.
	 */
	private Negation plusMinus;

	public ReplacePlusMinusStep() {}
	
	private ReplacePlusMinusStep(Expression exp) {
		super(exp);
	}
	
	/**
	 * Part of replace plus minus logic -- removes the plus-minus sign from the expression and replaces it with its positive (or negative) branch.
	 * 
	 * @param exp expression to search for the plus-minus sign
	 * @param negative whether the branch is negated
	 * @return the changed expression, or null if no plus-minus sign was found
	 */
	private Expression extractBranch(Expression exp, boolean negative) {
		// Constant leaves cannot hold a plus-minus sign, so they report null.
		if (exp instanceof Constant) exp = null;
		else if (exp.getType() == ExpressionType.PLUSMINUS) {
			// Only the first plus-minus met is recorded, and both branch calls meet the same one.
			if (plusMinus == null) plusMinus = (Negation) exp.copy();
			// The plus-minus node is replaced by its operand, negated for the negative branch.
			exp = exp.getOperand(0);
			if (negative) exp.negate();
		} else {
			int len = exp.getOperandCount();
			// Only the first subtree holding a plus-minus is rewritten, so each call replaces a
			// single plus-minus sign.
			for (int i = 0; i < len; i++) {
				Expression branch = extractBranch(exp.getOperand(i), negative);
				if (branch != null) {
					// Changes exp in place, which is why buildBranches passes a fresh copy to each
					// call.
					exp.setOperand(i, branch);
					return exp;
				}
			}
			exp = null;
		}
		return exp;
	}
	
	public static ReplacePlusMinusStep create(Expression input) {
		return containsPlusMinus(input) ? new ReplacePlusMinusStep(input) : null;
	}
	
	private static boolean containsPlusMinus(Expression exp) {
		if (exp instanceof Constant) return false;
		if (exp.getType() == ExpressionType.PLUSMINUS) return true;
		for (int i = 0, len = exp.getOperandCount(); i < len; i++) if (containsPlusMinus(exp.getOperand(i))) return true;
		return false;
	}

	@Override
	protected Expression computeResult() {
		return buildBranches();
	}

	public ReplacePlusMinusStep tryApply(StepContext context) {
		return create(context.getExpression());
	}
	
	@Override
	public Step apply(StepContext context) {
		return tryApply(context);
	}

	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		st.appendTranslated("Replace", false, true);
		st.appendExpression(plusMinus);
		st.appendTranslated("of equation", true, true);
		st.appendExpression(operands[0]);
		st.appendTranslated("with", true, true);
		st.appendExpression(plusMinus.getBranch());
		st.appendTranslated("or", true, true);
		st.appendExpression(plusMinus.getBranch().copy().negate());
		return st;
	}
	
	/**
	 * Returns two branches based on plus-minus sign -- x=+-2 becomes x=2 or x=-2, which is returned.
	 * An inequality x&lt;a+-b stands for |x-a|&lt;b: the negative branch turns the relation round, and
	 * the branches of &lt; or &le; must both hold -- x&lt;+-2 becomes x&lt;2 and x&gt;-2, x&gt;+-2 becomes x&gt;2 or x&lt;-2.
	 */
	protected Expression buildBranches() {
		// Each branch works on its own copy of the input. For example, x=+-2 gives x=2 and x=-2.
		Expression plus = extractBranch(operands[0].copy(), false), minus = extractBranch(operands[0].copy(), true);
		if (minus instanceof Equation && ((Equation) minus).getRelation() != Relation.EQ) {
			Relation relation = ((Equation) minus).flipRelation().getRelation();
			if (relation == Relation.GT || relation == Relation.GTE) return new Conjunction(plus, minus);
		}
		return new Disjunction(plus, minus);
	}
}
