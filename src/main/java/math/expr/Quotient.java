/*
 * Expression node for operands[0] over operands[1], with a negative flag that applies to the whole
 * fraction. floatValue gives NaN for a nearly-zero denominator, except when that denominator is
 * infinitesimal and the numerator is nonzero; then it gives a signed infinity scaled by the
 * infinitesimal order. doubleValue gives NaN whenever the denominator is nearly zero, and it
 * records through setSign how the double result compares with the float one. isExact and
 * isSimplified also read global switches, ExpressionScreen.isExactMode and
 * InternalSubstitutionRule.simplified. isReduced and hasRationalDenominator test two forms that a
 * simplified fraction should meet.
 */
package math.expr;

import algebra.solver.ExpressionCompare;
import app.calc.limit.InternalSubstitutionRule;
import mm.ui.ExpressionScreen;

public class Quotient extends CompositeExpression {

	@Override
	public int intValue() {
		// An infinite value, or a finite one whose denominator truncates to a zero int, is cast
		// from the float value. Otherwise integer division truncates toward zero (7/2 gives 3,
		// -7/2 gives -3), and a zero int denominator throws ArithmeticException.
		float i = floatValue();
		if (Float.isInfinite(i) || (operands[1].intValue() == 0 && !Float.isNaN(i)))
			return (int)i;
		if (negative)
			return -(operands[0].intValue() / operands[1].intValue());
		return operands[0].intValue() / operands[1].intValue();
	}

	@Override
	public Object accept(ExpressionVisitor visitor) {
		
		return visitor.visit(this);
	}

	@Override
	public float floatValue() {
		// NaN is returned when either part is NaN, or when the denominator is nearly zero and the
		// infinitesimal case does not apply. For example, 0 over an infinitesimal stays NaN.
		float r = (0.0F / 0.0F);
		
		if (!(Float.isNaN(operands[0].floatValue())) && !(Float.isNaN(operands[1].floatValue()))) {
			if ((operands[1].isInfinitesimal()) &&(ExpressionCompare.nearlyEqual(operands[1].floatValue(), 0.0D)) && (!ExpressionCompare.nearlyEqual(operands[0].floatValue(), 0.0D))) {
				boolean negative1 = (negative);
				// XOR of the numerator's sign and negative picks +∞ or -∞. For example, 3 with
				// negative set gives -∞. An order of 0 turns this into NaN, and a negative order
				// flips it.
				if (operands[0].floatValue() >= 0.0F ^ negative1)
					r = ((1.0F / 0.0F) * operands[1].infinitesimalOrder());
				else
					r = ((-1.0F / 0.0F) * operands[1].infinitesimalOrder());
			} else if (!ExpressionCompare.nearlyEqual(operands[1].floatValue(), 0.0D))
				if (negative)
					r = -(operands[0].floatValue() / operands[1].floatValue());
				else
					r = operands[0].floatValue()	/ operands[1].floatValue();
		}

		return r;
	}

	@Override
	public int sign() {
		// Zero numerator sign over an exact zero or zero-sign denominator gives -1. Otherwise the
		// numerator's sign is returned, flipped by a minus on the denominator and by negative.
		if ((operands[0].sign() == 0) && (((operands[1].isExact()) && (operands[1].floatValue() == 0.0F)) || (operands[1].sign() == 0)))
			return -1;
		int s = operands[0].sign();
		return negative ^ operands[1].isNegative() && s != 12345 ? -s : s;
	}

	@Override
	public double doubleValue() {
		double r;
		if (ExpressionCompare.nearlyEqual(operands[1].doubleValue(), 0.0D)) {
			r = (0.0D / 0.0D);
		} else {
			double f;
			if (isInfinitesimal()) {
				if (negative) {
					// The numerator is shifted by infinitesimal times infinitesimalOrder before
					// dividing: subtracted under the minus, added otherwise.
					r = -((operands[0].doubleValue() - infinitesimal	* infinitesimalOrder()) / operands[1].doubleValue());
					f = -(operands[0].floatValue() / operands[1].floatValue());
				} else {
					r = (operands[0].doubleValue() + infinitesimal	* infinitesimalOrder()) / operands[1].doubleValue();
					f = operands[0].floatValue() / operands[1].floatValue();
				}

			} else if (negative) {
				r = -(operands[0].doubleValue() / operands[1].doubleValue());
				f = -(operands[0].floatValue() / operands[1].floatValue());
			} else {
				r = operands[0].doubleValue() / operands[1].doubleValue();
				f = operands[0].floatValue() / operands[1].floatValue();
			}

			// setSign gets 0 when the two results are equal, 1 when the double is above the float,
			// and -1 when it is below. For example, 1/3 gives -1, because the float 0.33333334 is
			// above the double 0.3333….
			if (r == f)
				setSign(0);
			else if (r > f)
				setSign(1);
			else
				setSign(-1);
		}
		return r;
	}

	@Override
	public int precedence() {
		// Numerator precedence minus denominator precedence: 3 over 1 gives 2.
		return operands[0].precedence() - operands[1].precedence();
	}

	@Override
	public ExpressionType getType() {
		
		return ExpressionType.QUOTIENT;
	}
	
	@Override
	public String format()  {
		String str = "";
		// Multi-operand parts are bracketed, as in (a+b)/c. The minus goes before the whole
		// fraction, and a signed numerator under it is bracketed: -(-1)/3, not --1/3.
		if (getNumerator().operandCount() > 1 || isNegative() && getNumerator().format().startsWith("-"))
			str = str + "(" + getNumerator().format() + ")";
		else
			str = str + getNumerator().format();
		str += "/";
		if (getDenominator().operandCount() > 1)
			str = str + "(" + getDenominator().format() + ")";
		else
			str = str + getDenominator().format();
		
		if (isNegative())
			str = "-" + str;
	
		return str;
	}
	
	@Override
	public String toString()  {
		String str = "";
		if (getNumerator().operandCount() > 1 || isNegative() && getNumerator().toString().startsWith("-"))
			str = str + "(" + getNumerator().toString() + ")";
		else
			str = str + getNumerator().toString();
		str += "/";
		if (getDenominator().operandCount() > 1)
			str = str + "(" + getDenominator().toString() + ")";
		else
			str = str + getDenominator().toString();
		
		if (isNegative())
			str = "-" + str;
	
		return str;
	}

	@Override
	public boolean isExact() {
		boolean r = true;
		// In exact mode, an exact nonzero numerator over an exact nearly-zero denominator skips
		// both checks and stays exact.
		if ((!ExpressionScreen.isExactMode()) || (!operands[1].isExact()) || (!operands[0].isExact()) || (!ExpressionCompare.nearlyEqual(operands[1].floatValue(), 0.0D)) || (ExpressionCompare.nearlyEqual(operands[0].floatValue(), 0.0D)))
			if ((operands[1].isExact()) && (ExpressionCompare.nearlyEqual(operands[1].floatValue(), 0.0D))) {
				r = false;
			} else if (!(((super.isExact()) && (operands[0].floatValue() % operands[1].floatValue() == 0.0F))|| ((containsType(ExpressionType.INFINITY)) &&(super.isExact()) && (!Float.isNaN(floatValue()))))) {
				r = false;
			}
		return r;
	}

	@Override
	public boolean isSimplified() {
		boolean r = true;
		// With the switch on, simplified parts, a nearly-zero denominator and a nonzero numerator
		// stay simplified. Otherwise a simplified zero denominator, or any unsimplified part,
		// gives false.
		if (!InternalSubstitutionRule.simplified || !operands[1].isSimplified() || !operands[0].isSimplified() || !ExpressionCompare.nearlyEqual(operands[1].floatValue(), 0.0D) || ExpressionCompare.nearlyEqual(operands[0].floatValue(), 0.0D))
			if ((operands[1].isSimplified()) && (ExpressionCompare.nearlyEqual(operands[1].floatValue(), 0.0D))) {
				r = false;
			} else if (!(operands[0].isSimplified()) || !(operands[1].isSimplified())) {
				r = false;
			}
		return r;
	}

	public Expression getDenominator() {
		return operands[1];
	}

	public Expression getNumerator() {
		return operands[0];
	}

	public Expression numerator() {
		return getNumerator();
	}

	public Expression denominator() {
		return getDenominator();
	}

	/** True when no root is left in the denominator. */
	public boolean hasRationalDenominator() {
		return !operands[1].containsType(ExpressionType.ROOT);
	}

	/**
	 * True when numerator and denominator share no factor: no equal factors (signs and brackets
	 * aside) and
	 * coprime products of their integer factors (so (2⋅2)/(2⋅1) is not reduced).
	 */
	public boolean isReduced() {
		// A Product contributes its factors, and anything else counts as a single factor.
		Expression[] num = operands[0].getType() == ExpressionType.PRODUCT ? operands[0].getOperands() : new Expression[]{operands[0]};
		Expression[] den = operands[1].getType() == ExpressionType.PRODUCT ? operands[1].getOperands() : new Expression[]{operands[1]};
		int n = 0, d = 0;
		for (Expression a : num) {
			if (a.getType() == ExpressionType.INTEGER) {
				// n is the product of the absolute integer factors, with 0 meaning none seen yet.
				// For example, 2⋅2 gives 4.
				n = n == 0 ? Math.abs(a.intValue()) : n * Math.abs(a.intValue());
				continue;
			}
			for (Expression b : den)
				if (b.getType() != ExpressionType.INTEGER && ExpressionCompare.isStructurallyEqual(a.unwrap(), b.unwrap()))
					return false;
		}
		for (Expression b : den)
			if (b.getType() == ExpressionType.INTEGER)
				d = d == 0 ? Math.abs(b.intValue()) : d * Math.abs(b.intValue());
		// When either side has no integer factor, only the equal-factor test decides. 3/2 gives
		// gcd 1 and is reduced, and 4/2 gives 2 and is not.
		return n == 0 || d == 0 || gcd(n, d) == 1;
	}

	private static int gcd(int a, int b) {
		// Euclid's algorithm: gcd(4, 2) calls gcd(2, 0), which returns 2.
		return b == 0 ? a : gcd(b, a % b);
	}
	protected Quotient() {
		
	}

	/**
	 * The first argument becomes the numerator and the second the denominator.
	 */
	public Quotient(Expression quotient, Expression divisor) {
		super(new Expression[2]);
		operands[0] = quotient;
		operands[1] = divisor;
		adoptOperands();
	}

}
