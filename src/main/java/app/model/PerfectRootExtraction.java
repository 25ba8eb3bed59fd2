package app.model;

import math.base.StatementText;
import math.expr.Expression;

/**
 * Replaces a factor by its exact nth root, computed once at creation.
 */
public class PerfectRootExtraction extends BaseStep
{
	Expression extractedRoot;
	
	private PerfectRootExtraction(Expression operand, Expression extractedRoot)
	{
		super(new Expression[1]);

		operands[0] = operand;
		this.extractedRoot = extractedRoot;
	}
	
	public static PerfectRootExtraction createExtraction(Expression expr, int n)
	{
		// RootSimplifier as caller turns on absolute-value handling for even roots. Null means no
		// exact root exists, so no step is made.
		Expression result = RootSimplifier.simplifyNthRoot(expr, n, RootSimplifier.class.toString());
		
		return result == null ? null : new PerfectRootExtraction(expr, result);
	}
	
	@Override
	public Expression computeResult()
	{
		return extractedRoot;
	}
	
	@Override
	public StatementText describe()
	{
		StatementText s = new StatementText();
		
		s.appendTranslated("Pull the perfect root of", false, true);
		s.appendExpression(operands[0]);
		s.appendTranslated("outside the radical", true, false);
		
		return s;
	}
}
