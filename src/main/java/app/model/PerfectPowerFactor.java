/*
 * Splits a perfect nth-power factor out of an integer or an integer-exponent power so that it can
 * later be taken out of an nth root. factorPerfectPower picks that factor, or returns null if
 * there is none, and computeResult rewrites the operand as that factor times the operand divided
 * by it.
 */
package app.model;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Power;
import math.expr.Product;
import algebra.solver.ExpressionDivision;

class PerfectPowerFactor extends BaseStep
{
	/**
	 * The perfect nth power found in the operand; computeResult and describe both use it.
	 */
	Expression perfectPart;
	
	private PerfectPowerFactor(Expression operand, Expression perfectPart)
	{
		super(new Expression[1]);

		operands[0] = operand;
		this.perfectPart = perfectPart;
	}
	
	/**
	 * Returns null for any other expression type, for a non-integer exponent, or when no perfect
	 * power above 1 divides the value.
	 */
	public static PerfectPowerFactor factorPerfectPower(Expression expr, int n)
	{
		switch (expr.getType())
		{
			case RAISEDEXPRESSION:
				Expression expo = expr.getOperand(1);
				
				// The exponent must be strictly greater than n, because an exact multiple equal to
				// n is a whole perfect root rather than a factor.
				if (expo.getType() == ExpressionType.INTEGER && expo.intValue() > n) 
				{
            			// Integer division rounds down to the largest multiple of n: for x^7 with
            			// n = 2, 7 / 2 * 2 = 6, so the perfect part is x^6.
            			int outsideExpo = expo.intValue() / n * n; 
            			
            			Expression result = expr.getOperand(0).copy();
            			
            			return new PerfectPowerFactor(expr, new Power(result, outsideExpo));
				}
				
				return null;
			case INTEGER:
				int k = expr.intValue();
				int factoredPerfectPower = 1;
				
				// see if there's a factor we can pull out
				// first try base 2
				int factor = (int) StrictMath.pow(2, n);
				
				// guard against a zero factor
				if (factor == 0) return null;
				
				// Keeps dividing by 2^n while k stays larger than it. For 72 with n = 2: 4 divides
				// 72, leaving 18, and 4 does not divide 18.
				while (k > factor && k % factor == 0)
				{
					factoredPerfectPower *= factor;
					k /= factor;
				}
				
				// now try odd numbers starting with 3
				factor = (int) StrictMath.pow(3, n);
				
				int primeCount = 3;
				
				// Tries 3^n, 5^n, 7^n and so on while the power is below k. Continuing 72: 9
				// divides 18 and leaves 2, so the perfect part is 4 * 9 = 36.
				while (factor < k)
				{
					while (k % factor == 0)
					{
						factoredPerfectPower *= factor;
						k /= factor;
					}
					
					// try next odd base
					primeCount += 2;
					
					factor = (int) StrictMath.pow(primeCount, n);
				}
				
				if (factoredPerfectPower > 1)
				{
					return new PerfectPowerFactor(expr, new IntegerConstant(factoredPerfectPower));
				}
				
				break;
		}
		
		
		return null;
	}
	
	@Override
	public Expression computeResult()
	{
		Expression result;
		
		// The quotient is the part that stays under the root, for example 72 / 36 = 2, giving 36 *
		// 2.
		Expression dividedPart = ExpressionDivision.divideExpressions(operands[0], perfectPart);
		
		result = new Product(perfectPart, dividedPart);
		
		return result;
	}
	
	@Override
	public StatementText describe()
	{
		StatementText s = new StatementText();
		
		s.appendTranslated("Factor out the perfect root", false, true);
		s.appendExpression(perfectPart);
		s.appendTranslated("from", true, true);
		s.appendExpression(operands[0]);
		
		return s;
	}
}
