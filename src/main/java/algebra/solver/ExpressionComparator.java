/*
 * Orders expressions by running FactorOrder on each while field expr holds a copy of the other;
 * returns 0 on equal scores, otherwise the first score.
 */
package algebra.solver;

import java.util.Comparator;

import math.expr.Expression;

public class ExpressionComparator implements Comparator
{
	Expression expr;
	public int compareExpressions(Expression e1, Expression e2)
	{
		expr = e2.copy();
		int s1 = ((Integer)e1.accept(new FactorOrder(this))).intValue();
		expr = e1.copy();
		int s2 = ((Integer)e2.accept(new FactorOrder(this))).intValue();
		return s1 == s2 ? 0 : s1;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareExpressions((Expression)o1, (Expression)o2);
	}
}
