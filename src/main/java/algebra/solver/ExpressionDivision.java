package algebra.solver;

import math.expr.IntegerConstant;
import math.expr.Expression;

/**
 * Expression division helpers.
 */
public class ExpressionDivision  {

	/**
	 * Divides one expression by another.
	 * @param a        the dividend
	 * @param b        the divisor
	 * @return         a copy of the dividend with the divisor's sign applied if
	 *                 the divisor is structurally equal to 1, otherwise the
	 *                 result of dividing by the divisor
	 */
	public static Expression divideExpressions (Expression a, Expression b) {
		//A divisor of 1 or -1 only affects the sign.
		if (ExpressionCompare.isStructurallyEqual(b, new IntegerConstant(1))) {
			// isStructurallyEqual ignores the top-level sign, so -1 also takes this path and only
			// flips the dividend's sign.
			return a.copy().applySign(b.isNegative());
		}
		// Any other divisor is handled by a Divider walking the dividend.
		Divider divider = new Divider(b);
		Expression result = (Expression)a.accept(divider);

		return result;
	}

	/**
	 * Finds the quotient of two structurally equal expressions, which is 1
	 * or -1 depending on their signs.
	 * @param a        the dividend
	 * @param b        the divisor
	 * @return         the quotient (+/- 1) or null if the expressions differ
	 */
	static IntegerConstant signedUnitRatio(Expression a, Expression b) {
		IntegerConstant quotient;
		if (ExpressionCompare.isStructurallyEqual(a,b)) {
			// The result is negative exactly when the signs differ, so -x divided by x gives -1.
			boolean opposite = a.isNegative() ^ b.isNegative();
			quotient = new IntegerConstant(1).withNegative(opposite);
		} else {
			quotient = null;
		}
		return quotient;
	}

}
