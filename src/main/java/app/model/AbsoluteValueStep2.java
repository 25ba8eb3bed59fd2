/*
 * Recognises an absolute value whose argument can never be negative and replaces |a| by a, keeping
 * the outer sign. The factory path runs from apply to tryApply to create. create builds a step
 * only for an unnegated argument that isPositiveDefiniteQuadratic or isAbsRedundant admits, and
 * returns null otherwise. isAbsRedundant is recursive: sums and products pass when each operand
 * passes, and sums can also pass the quadratic and trigonometric tests. computeResult and describe
 * read the wrapped AbsoluteValue held in operands[0].
 */
package app.model;

import algebra.solver.ExpressionUtil;
import math.base.Messages;
import math.base.StatementText;
import app.solve.StepContext;
import math.expr.AbsoluteValue;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Root;
import math.expr.Sum;

/**
 * Step to resolve absolute value expression.  For example, remove absolute value expression around (x+3)^2 because (x+3)^2 is always positive.
 */
public class AbsoluteValueStep2 extends BaseStep implements StepFactory {

	/**
	 * Factory instance with no operands; steps that carry an expression come only from the private
	 * constructor via create.
	 */
	public AbsoluteValueStep2()  {}
	
	private AbsoluteValueStep2 (AbsoluteValue absvalue) {
		super(absvalue);
	}

	public static AbsoluteValueStep2 create(AbsoluteValue absvalue) {
		AbsoluteValueStep2 step = null;
		// A negated argument, as in |-(x^2)|, is never accepted, so no step is built for it.
		Expression arg = absvalue.getArgument().copy();
		if (!arg.isNegated()) {
			Expression coreExp = arg.stripParentheses();
			if (isPositiveDefiniteQuadratic(coreExp)) step = new AbsoluteValueStep2(absvalue);
			else if (coreExp.getOperandCount() >= 1 || isAbsRedundant(coreExp)) {
				// For any argument that is not such a quadratic, the decision rests on
				// isAbsRedundant alone; for example |x^2| passes through its even exponent.
				if (isAbsRedundant(coreExp)) step = new AbsoluteValueStep2(absvalue);
			}
		}
		return step;
	}
	
	/**
	 * True when the first term is a constant of at least 1 and the second is a sine or cosine, as
	 * in 1 + sin x. Since sine and cosine lie in [-1, 1], such a sum stays >= 0. Any further
	 * operands must themselves pass isAbsRedundant.
	 */
	private static boolean isSignedTrigPair(Sum product) {
		for (int i = 2; i < product.getOperandCount(); i++) if (!isAbsRedundant(product.getOperand(i))) return false;
		return (product.getOperand(0).isConstant() && product.getOperand(0).getValue() >= 1) && 
			(product.getOperand(1).getType() == ExpressionType.SINUS || product.getOperand(1).getType() == ExpressionType.COSINUS);
	}
	
	public static boolean isAbsRedundant(Expression exp) {
		boolean absredundant = false;
		// A negated expression is always reported as possibly negative.
		if (!exp.isNegated()) {
			Expression core = (exp.stripParentheses());
			if (core.isNumber() && core.getValue() >= 0) absredundant = true;
			else {
				if (core.getType() == ExpressionType.RAISEDEXPRESSION) {
					// An even numeric exponent makes the power non-negative, e.g. (x+3)^2 with 2 %
					// 2 == 0, and a positive numeric base, as in 2^x, does the same; powers
					// failing both tests still reach the checks below.
					if (((Power)core).getExponent().isNumber() && (((Power)core).getExponent().getValue() % 2 == 0)) return true;
					else if (((Power)core).getBase().isNumber() && (((Power)core).getBase().getValue() > 0)) return true;
				}
				// Absolute values, logarithms whose constant base and argument are both at least
				// 1, and roots with an even numeric index such as a square root are accepted.
				if (core.getType() == ExpressionType.ABSOLUTEVALUE) absredundant = true;
				else if (core.getType() == ExpressionType.LOGARITHM && ((Logarithm)core).getBase().isConstant() && ((Logarithm)core).getBase().getValue() >= 1 && 
					((Logarithm)core).getArgument().isConstant() && ((Logarithm)core).getArgument().getValue() >= 1)
					absredundant = true;
				else if (core.getType() == ExpressionType.ROOT && ((Root)core).getIndex().isNumber() && ((Root)core).getIndex().getValue() % 2 == 0) absredundant = true;
				else if (core.getType() == ExpressionType.PRODUCT || core.getType() == ExpressionType.SUM) {
					boolean all = true;
					// The scan stops at the first operand that fails; a product or sum of
					// non-negative terms such as x^2 + |y| is accepted as a whole.
					for (int i = 0; i < core.getOperandCount(); i++) if (!isAbsRedundant(core.getOperand(i))) { all = false; break; }
					if (all) return true;
				}
				// A sum whose terms are not each non-negative can still qualify, e.g. x^2 + 2x + 1
				// or 1 + sin x.
				if (core.getType() == ExpressionType.SUM && (isPositiveDefiniteQuadratic(core) || isSignedTrigPair((Sum) core))) return true;
			}
		}
		return absredundant;
	}
	
	private static boolean isPositiveDefiniteQuadratic(Expression exp) {
		boolean isPDQuad = false;
		// Only sums of degree 2 are tested, and a null coefficient array counts as not qualifying.
		if (exp.getType() == ExpressionType.SUM && ExpressionUtil.getDegree(exp) == 2) {
			float[] coeffs = ExpressionUtil.getQuadraticCoefficients(exp);
			if (coeffs != null) {
				// discriminant is kept as a float for the sign test
				float discPostSimpl = coeffs[1] * coeffs[1] - 4 * coeffs[0] * coeffs[2];
				// A zero discriminant counts too: for x^2 + 2x + 1 the coefficients are 1, 2, 1,
				// giving 4 - 4 = 0, and with coeffs[0] = 1 > 0 the quadratic never drops below
				// zero.
				boolean noRoots = discPostSimpl == 0 || discPostSimpl < 0;
				if (noRoots && coeffs[0] > 0) isPDQuad = true;					
			}
		}
		return isPDQuad;
	}

	@Override
	public Expression computeResult() {
		// The argument is copied and given the sign outer XOR inner negation, so -|x^2| yields
		// -(x^2).
		return operands[0].getOperand(0).copy().setNegated( operands[0].isNegated() ^ operands[0].getOperand(0).isNegated() );
	}
	
	public AbsoluteValueStep2 tryApply(StepContext context){
		Expression exp = context.getExpression();
		return exp.getType() != ExpressionType.ABSOLUTEVALUE ? null : create((AbsoluteValue) exp);
	}
	
	@Override
	public Step apply(StepContext context){
		return tryApply(context);
	}
	
	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		st.appendTranslated("Since", false, true);
		st.appendExpression(operands[0].getOperand(0));
		// After the argument, fixed text states the rule |a| = a for a >= 0.
		st.appendText(" >= 0, " + Messages.translate("then", true, true) + " |a| = a " + Messages.translate("if", true, true) + " a \u2265 0");
		return st;
	}
}
